package com.hg.aporkalypse.game.map;

/**
 * An object whose moves Map finishes after the tickables ran (Map.tagForMove).
 */
public interface MovingObject {

	void moveFinish();
}
