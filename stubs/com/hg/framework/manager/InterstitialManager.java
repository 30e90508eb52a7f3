/*
 * Stand-in for the maker's interstitial ad module: no ad network is reached, so an interstitial
 * is never ready and none is shown.
 */
package com.hg.framework.manager;

import java.util.HashMap;
import java.util.Map;

public final class InterstitialManager {

    /** The weight of each ad network, as the game hands them on. */
    private static final Map<String, Integer> weights = new HashMap<String, Integer>();

    private InterstitialManager() {
    }

    public static synchronized void init(String moduleIdentifier, Map<String, Integer> backendWeights) {
        weights.clear();
        weights.putAll(backendWeights);
    }

    public static void requestInterstitial(String moduleIdentifier) {
    }

    public static boolean isInterstitialReady(String moduleIdentifier) {
        return false;
    }

    public static void showInterstitial(String moduleIdentifier) {
    }
}
