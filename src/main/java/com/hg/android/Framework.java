/*
 * Keeps one lazily created instance that hides an activity's system bars.
 */
package com.hg.android;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Process-wide helpers shared by the host and its screens.
 */
public class Framework {

    private static Framework instance;

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized Framework getInstance() {
        if (instance == null) {
            instance = new Framework();
        }
        return instance;
    }

    /** Hides the status and navigation bars: immersive sticky from API 19, fullscreen before. */
    public void hideSystemUI(Activity activity) {
        // Older versions lack the immersive flags and get only window fullscreen, which leaves the
        // navigation bar shown.
        if (Build.VERSION.SDK_INT >= 19) {
            // The layout flags keep content sized as if the bars were gone, so it does not jump
            // when a swipe reveals them for a moment.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
