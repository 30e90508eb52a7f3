/*
 * Stand-in for the maker's service framework helpers (com.hg.framework.FrameworkWrapper):
 * reads the build's game-data properties and writes debug log lines.
 */
package com.hg.framework;

import android.util.Log;

import java.util.Map;

public final class FrameworkWrapper {

    private FrameworkWrapper() {
    }

    /** The entry read as "true"/"false"; the default when there is no game data or no entry. */
    public static boolean getBooleanProperty(String key, Map<String, String> gameData, boolean defaultValue) {
        if (gameData == null || gameData.get(key) == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(gameData.get(key).trim());
    }

    public static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return thread.getName() + " (" + thread.getId() + ")";
    }

    public static void logDebug(String message) {
        Log.d("Framework", message);
    }
}
