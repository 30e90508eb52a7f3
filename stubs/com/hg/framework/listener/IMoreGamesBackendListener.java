/*
 * Stand-in for the maker's more-games listener interface (the cross-promotion screen's play button).
 */
package com.hg.framework.listener;

public interface IMoreGamesBackendListener {

    void onPlayButtonClicked(String moduleIdentifier);
}
