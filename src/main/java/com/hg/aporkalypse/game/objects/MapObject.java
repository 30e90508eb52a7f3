package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Position;
import com.hg.j2me.lcdui.Graphics;

/**
 * An object on the map. Directions are 0 none, 1 up (-y), 2 right (+x), 3 down (+y), 4 left (-x).
 */
public interface MapObject {

	/** Draws the object for the tile drawTilePos, whose bottom centre is (drawX - TILE_WIDTH / 2, drawY). */
	void draw(Graphics g, int drawX, int drawY, Position drawTilePos);

	boolean drawAt(Position pos);

	Position getPosition();

	/** Objects on one tile are drawn in ascending order. */
	int getTileOrder();
}
