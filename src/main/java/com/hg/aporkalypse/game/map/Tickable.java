package com.hg.aporkalypse.game.map;

/**
 * An object that Map.tick advances once per frame.
 */
public interface Tickable {

	void tick();
}
