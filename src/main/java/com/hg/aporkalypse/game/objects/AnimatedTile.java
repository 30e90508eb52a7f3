package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Position;

/**
 * Plays image id once on the tile z, y, x, then leaves the map.
 */
public class AnimatedTile extends SpecialFX {

	public AnimatedTile(int z, int y, int x, int id) {
		super(new Position(z, y, x), id);
	}

	/** The animation runs from its creation; nothing more to start. */
	public void init() {
	}
}
