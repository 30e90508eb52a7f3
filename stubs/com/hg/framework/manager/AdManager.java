/*
 * Stand-in for the maker's banner ad module: no ad network is reached, no banner is shown and no
 * listener is ever called. Every call is safe in any state and on any thread.
 */
package com.hg.framework.manager;

import com.hg.framework.listener.IAdBackendListener;

public final class AdManager {

    private AdManager() {
    }

    /** No banner: the ad area takes no height. */
    public static int getAdHeight(String moduleIdentifier) {
        return 0;
    }

    public static void init(String moduleIdentifier) {
    }

    public static void registerBackendListener(IAdBackendListener listener) {
    }

    public static void requestAd(String moduleIdentifier) {
    }

    public static void startRemoveAdButtonAnimation(String moduleIdentifier) {
    }

    public static void stopRemoveAdButtonAnimation(String moduleIdentifier, boolean flag) {
    }

    public static void dispose(String moduleIdentifier) {
    }

    public static void setAdVisibility(String moduleIdentifier, boolean visible) {
    }
}
