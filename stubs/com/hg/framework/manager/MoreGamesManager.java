/*
 * Stand-in for the maker's more-games (cross promotion) screen: it shows nothing and reports the
 * play button once, on the UI thread, so that the game goes on to its own screens.
 */
package com.hg.framework.manager;

import android.os.Handler;
import android.os.Looper;

import com.hg.framework.listener.IMoreGamesBackendListener;

public final class MoreGamesManager {

    /** The listener registered last: a new registration replaces the one before. */
    private static volatile IMoreGamesBackendListener listener;

    private MoreGamesManager() {
    }

    public static void registerBackendListener(IMoreGamesBackendListener listener) {
        MoreGamesManager.listener = listener;
    }

    public static void init(String moduleIdentifier) {
    }

    public static void displayMoreGames(final String moduleIdentifier) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPlayButtonClicked(moduleIdentifier);
                }
            }
        });
    }
}
