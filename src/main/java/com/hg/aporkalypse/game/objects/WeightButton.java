package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * A floor switch: figures and items stand on its tile, and its trigger's weight condition presses
 * it. It weighs nothing itself.
 */
public class WeightButton extends Placeable {

	private boolean pressed;

	public WeightButton(Position pos, int imageId) {
		super(pos.z, pos.y, pos.x, imageId);
		weight = 0;
		pushType = 0;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	@Override
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY, imageId, pressed ? 1 : 0, 33);
	}
}
