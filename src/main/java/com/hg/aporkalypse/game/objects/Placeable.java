package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object standing on a tile. Push types (getPushType): 0 passable, 1 blocks, 2 pushable,
 * 3 enterable, 5 lethal from above. A save game finds it again by its spawn point.
 */
public class Placeable implements MapObject {

	public final Position position;
	public int imageId;
	public int pushType = 1;
	public int weight = 1;
	public boolean storeMe = true;

	private final Position spawnPoint;

	public Placeable(int z, int y, int x, int imageId) {
		this.position = new Position(z, y, x);
		this.spawnPoint = new Position(z, y, x);
		this.imageId = imageId;
	}

	public Position getSpawnPoint() {
		return spawnPoint;
	}

	public Position getPosition() {
		return position;
	}

	public boolean drawAt(Position pos) {
		return position.equals(pos);
	}

	public int getTileOrder() {
		return 2;
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY, imageId, 0, 33);
	}

	/** How entree may enter or stand on this object. */
	public int getPushType(MapObject entree) {
		return pushType;
	}

	/** blocked was stopped by this object. */
	public void onBlock(MapObject blocked) {
	}

	/** Called each time the object enters the map's objects. */
	public void onSpawn() {
	}

	public boolean isStorable() {
		return storeMe;
	}

	public void store(DataOutputStream out) throws IOException {
	}

	public void restore(DataInputStream in) throws IOException {
	}
}
