/*
 * Forwards an error message to Android's log under the given tag.
 */
package com.hg.android.CoreGraphics;

import android.util.Log;

public class DebugLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
