/*
 * Stand-in for the maker's interstitial ad module: no ad network is reached, so an interstitial
 * is never ready and none is shown.
 */
package com.hg.framework.manager;

public final class InterstitialManager {

    private InterstitialManager() {
    }

    public static void requestInterstitial(String moduleIdentifier) {
    }

    public static boolean isInterstitialReady(String moduleIdentifier) {
        return false;
    }

    public static void showInterstitial(String moduleIdentifier) {
    }
}
