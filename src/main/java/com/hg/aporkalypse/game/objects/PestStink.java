package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * The pest pig's stink: an enemy on its tile is taken over and steered until it lets go;
 * without one the stink fades after a while.
 */
public class PestStink implements MapObject, Tickable {

	private static final int LIFE_TIME = 2000;
	private static final int IMAGE = 174;

	private final Position position;
	private final int spawnTime;
	private Enemy host;

	public PestStink(Position pos) {
		position = new Position(pos);
		spawnTime = GameData.TIME;
	}

	public void tick() {
		if (host != null) {
			return;
		}
		Movable movable = GameData.currentMap.getMovableAt(position);
		if (movable instanceof Enemy && !((Enemy) movable).isDead() && !((Enemy) movable).isControllable()) {
			host = (Enemy) movable;
			GameData.currentMap.remove(this);
			host.control(this);
			GameData.camera = new CharacterCamera(host, GameData.camera);
		} else if (GameData.TIME - spawnTime >= LIFE_TIME) {
			die();
		}
	}

	/** Fades at its host's tile, or where it stands. */
	public void die() {
		if (host != null) {
			position.set(host.position);
		}
		GameData.currentMap.add(new SpecialFX(position, 86));
		GameData.currentMap.remove(this);
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		int frame = GameData.TIME / 100 % Gfx.getImageProperty(IMAGE, Gfx.IMAGE_PROPERTY_FRAMES_X);
		Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY - Map.TILE_HEIGHT / 2, IMAGE, frame, 3);
	}

	public boolean drawAt(Position pos) {
		return position.equals(pos);
	}

	public Position getPosition() {
		return position;
	}

	public int getTileOrder() {
		return 3;
	}
}
