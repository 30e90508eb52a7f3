package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.DrawFunctions;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Movement;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A balance scale of two plates: the plate carrying more weight sinks one layer and the other
 * rises, at most range layers from where they started. Each step slides through Map.zOffset.
 */
public class BalanceBlocks implements Tickable {

	private static final int STEP_TIME = 300;

	private final String id;
	private final Position key;
	private final Position plate1;
	private final Position plate2;
	private final int range;
	/** Layers plate 1 has sunk (plate 2 has risen as many). */
	private int offset;
	private int stepStart = -1;
	private int stepDirection;

	public BalanceBlocks(String id, Position plate1, Position plate2, int range) {
		this.id = id;
		this.key = new Position(plate1);
		this.plate1 = new Position(plate1);
		this.plate2 = plate2 != null ? new Position(plate2) : null;
		this.range = range > 0 ? range : 1;
	}

	public Position getKey() {
		return key;
	}

	public void tick() {
		Map map = GameData.currentMap;
		if (plate2 == null) {
			return;
		}
		if (stepStart >= 0) {
			int t = GameData.TIME - stepStart;
			int shift = t >= STEP_TIME ? 0 : Map.TILE_DEPTH * (STEP_TIME - t) / STEP_TIME;
			map.zOffset[plate1.y][plate1.x] = stepDirection * shift;
			map.zOffset[plate2.y][plate2.x] = -stepDirection * shift;
			if (t >= STEP_TIME) {
				stepStart = -1;
			}
			return;
		}
		int weight1 = map.getWeight(new Position(plate1.z + 1, plate1.y, plate1.x));
		int weight2 = map.getWeight(new Position(plate2.z + 1, plate2.y, plate2.x));
		int direction = weight1 > weight2 ? 1 : weight2 > weight1 ? -1 : 0;
		if (direction != 0 && Math.abs(offset + direction) <= range
				&& (direction > 0 ? plate1.z > 0 && plate2.z + 2 < map.RESOLUTION_Z : plate2.z > 0 && plate1.z + 2 < map.RESOLUTION_Z)) {
			step(direction);
			stepStart = GameData.TIME;
			stepDirection = direction;
		}
	}

	/** Plate 1 goes down one layer for direction 1, up for -1; plate 2 the other way. */
	private void step(int direction) {
		offset += direction;
		shiftColumn(plate1, direction < 0);
		shiftColumn(plate2, direction > 0);
		plate1.z -= direction;
		plate2.z += direction;
	}

	/**
	 * Lifts or lowers the column at tile.x, tile.y by one layer, with its objects, and renews the
	 * walk mesh, hidden flags, sort order and the footing of what stands there.
	 */
	public static void shiftColumn(Position tile, boolean up) {
		Map map = GameData.currentMap;
		if (up) {
			map.liftTile(tile);
		} else {
			map.lowerTile(tile);
		}
		for (int z = 0; z < map.RESOLUTION_Z; z++) {
			map.updateWalkmesh(z, tile.y, tile.x);
			DrawFunctions.checkHiddenFlag(z, tile.y, tile.x);
			if (tile.y > 0) {
				DrawFunctions.checkHiddenFlag(z, tile.y - 1, tile.x);
			}
		}
		for (int i = map.objects.size() - 1; i >= 0; i--) {
			MapObject mo = (MapObject) map.objects.elementAt(i);
			if (mo.getPosition().inTile(tile.x, tile.y)) {
				map.moveObjectTo(mo.getPosition(), mo);
				if (mo instanceof Movable) {
					map.add(new Movement((Movable) mo));
				}
			}
		}
	}

	public void store(DataOutputStream out) throws IOException {
		out.writeByte(offset);
	}

	/** Shifts the freshly loaded plates as far as they had moved. */
	public void read(DataInputStream in) throws IOException {
		int saved = in.readByte();
		while (offset != saved) {
			step(saved > offset ? 1 : -1);
		}
	}
}
