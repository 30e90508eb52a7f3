/*
 * Stand-in for the maker's dialog module (its default dialog, e.g. a rating prompt): requests are
 * fire and forget and show nothing. Safe on the game thread.
 */
package com.hg.framework.manager;

public final class DialogManager {

    private DialogManager() {
    }

    public static void init(String moduleIdentifier) {
    }

    public static void requestDialog(String moduleIdentifier, int requestType) {
    }
}
