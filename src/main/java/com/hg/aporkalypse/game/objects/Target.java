package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A target switch that blocks its tile and stops bullets; each war-pig bullet that hits it
 * switches it on and off.
 */
public class Target extends Placeable {

	private boolean on;

	public Target(Position pos, int imageId) {
		super(pos.z, pos.y, pos.x, imageId);
		pushType = 1;
	}

	public boolean isOn() {
		return on;
	}

	public void hit(BulletWeapon bullet) {
		on = !on;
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
