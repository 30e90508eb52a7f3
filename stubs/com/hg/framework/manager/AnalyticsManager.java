/*
 * Stand-in for the maker's analytics module: nothing is sent anywhere; events and views are
 * written to the debug log.
 */
package com.hg.framework.manager;

import android.util.Log;

public final class AnalyticsManager {

    private static final String TAG = "Analytics";

    private AnalyticsManager() {
    }

    public static void init(String moduleIdentifier) {
    }

    public static void logEventWithParametersAndValue(String moduleIdentifier, String category,
            String action, String label, int value) {
        Log.d(TAG, category + " / " + action + " / " + label + " / " + value);
    }

    public static void enterView(String moduleIdentifier, String viewName) {
        Log.d(TAG, "view " + viewName);
    }

    public static void dispose(String moduleIdentifier) {
    }
}
