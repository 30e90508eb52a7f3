package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.game.objects.Movable;

/**
 * A record that movee left the tile start: Map checks the footing of the mover and of what
 * stands on that tile and above it.
 */
public class Movement {

	public final Movable movee;
	public final Position start;

	public Movement(Movable movee) {
		this(movee, movee.position);
	}

	public Movement(Movable movee, Position start) {
		this.movee = movee;
		this.start = new Position(start);
	}
}
