/*
 * Stand-in for the maker's plug-in registry: no framework plug-in is registered here, so
 * activity results go nowhere.
 */
package com.hg.framework;

import android.content.Intent;

public final class PluginRegistry {

    private PluginRegistry() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
