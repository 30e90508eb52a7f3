package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Position;
import com.hg.j2me.lcdui.Graphics;

/**
 * Holds the tile a Movable moves to (or reserves) while it stands on its start tile: scans of
 * that tile find the original, and the original is drawn from there too.
 */
public class MovementClone implements MapObject {

	public final Movable original;
	public final Position position;

	public MovementClone(Movable original) {
		this.original = original;
		this.position = new Position(original.position);
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		original.drawClone(g, drawX, drawY, drawTilePos);
	}

	public boolean drawAt(Position pos) {
		return position.equals(pos);
	}

	public Position getPosition() {
		return position;
	}

	public int getTileOrder() {
		return original.getTileOrder();
	}
}
