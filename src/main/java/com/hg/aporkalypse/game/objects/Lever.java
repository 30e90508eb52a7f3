package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A lever that blocks its tile; walking or pushing into it switches it on and off.
 */
public class Lever extends Placeable {

	/** A held key retries every 400 units; one switch per 500 units. */
	private static final int SWITCH_TIME = 500;

	private boolean on;
	private int switchTime = -SWITCH_TIME;

	public Lever(Position pos, int imageId) {
		super(pos.z, pos.y, pos.x, imageId);
		pushType = 1;
	}

	public boolean isOn() {
		return on;
	}

	@Override
	public void onBlock(MapObject blocked) {
		if (GameData.TIME - switchTime >= SWITCH_TIME) {
			on = !on;
			switchTime = GameData.TIME;
		}
	}

	@Override
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY, imageId, on ? 1 : 0, 33);
	}

	@Override
	public void store(DataOutputStream stream) throws IOException {
		stream.writeBoolean(on);
	}

	@Override
	public void restore(DataInputStream inStream) throws IOException {
		on = inStream.readBoolean();
	}
}
