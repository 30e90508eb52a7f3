/*
 * Holds a view as a tile centre plus pixel offsets and moves it by input without following any
 * figure. Keys, pointer drags and joystick 1 all go through scroll, which clamps the world pixel
 * to GameData's camera limits. Selection by key or click turns a screen point into a world point
 * and asks bestBetFor for the nearest controllable figure. selectPig then replaces GameData.camera
 * with a CharacterCamera. The figure remembered from a CharacterCamera lets the back action return
 * to it.
 */
package com.hg.aporkalypse.game.view;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.KeyHandler;

/**
 * A free view with no pig steered: keys and drags scroll it within the camera limits, and a pig
 * can be chosen from it.
 */
public class FreeCameraImpr implements Camera {

	private int centerX;
	private int centerY;
	private int centerZ = -1;
	private int subX;
	private int subY;
	private int subZ;
	private MovingFigure character;

	public FreeCameraImpr() {
	}

	/** Looks at pos. */
	public FreeCameraImpr(Position pos) {
		centerX = pos.x;
		centerY = pos.y;
		centerZ = pos.z - 1;
		// The sub offset carries the layer lift, as the Camera contract asks; z = 1 gives none.
		subY = -(pos.z - 1) * Map.TILE_DEPTH;
	}

	/** A saved view, returned as it is by the getters. */
	public FreeCameraImpr(int tileZ, int tileY, int tileX, int subZ, int subY, int subX) {
		centerZ = tileZ;
		centerY = tileY;
		centerX = tileX;
		this.subZ = subZ;
		this.subY = subY;
		this.subX = subX;
	}

	/** Takes over the view of from, and remembers its pig. */
	public FreeCameraImpr(CharacterCamera from) {
		centerX = from.getCenterX();
		centerY = from.getCenterY();
		centerZ = from.getCenterZ();
		subX = from.getSubX();
		subY = from.getSubY();
		subZ = from.getSubZ();
		character = from.getCharacter();
	}

	public MovingFigure getCharacter() {
		return character;
	}

	/**
	 * The controllable figure nearest to the world point, measured at its centre, if its squared
	 * distance is below maxSquaredDist; else null.
	 */
	public static MovingFigure bestBetFor(int worldX, int worldY, int maxSquaredDist, MovingFigure current) {
		MovingFigure best = null;
		int bestValue = maxSquaredDist;
		// Walks from the last figure down. With strict < a tie keeps the first one found, the one
		// with the higher index.
		for (int i = GameData.currentMap.characters.size() - 1; i >= 0; i--) {
			MovingFigure figure = GameData.currentMap.characters.elementAt(i);
			if (!figure.isControllable()) {
				continue;
			}
			// Figure centre in world pixels: tile origin plus half a tile, less its sub-pixel
			// offsets, and on y less the lift of its layer z.
			int distX = figure.position.x * Map.TILE_WIDTH + Map.TILE_WIDTH / 2 - figure.xSubpixels - worldX;
			int distY = Map.TILE_HEIGHT / 2 + figure.position.y * Map.TILE_HEIGHT - figure.position.z * Map.TILE_DEPTH
					- figure.ySubpixels + figure.zSubpixels - worldY;
			int value = distX * distX + distY * distY;
			if (value < bestValue) {
				bestValue = value;
				best = figure;
			}
		}
		return best;
	}

	/** Hands control to pig. */
	public static void selectPig(MovingFigure pig) {
		// The new CharacterCamera gets the camera that is current at the call, which need not be
		// this one.
		GameData.currentPigIndex = GameData.currentMap.characters.indexOf(pig);
		GameData.camera = new CharacterCamera(pig, GameData.camera);
		if (Sound.isSoundAvailable(28)) {
			SoundHandler.queueSound(null, 28);
		}
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getCenterZ() {
		return centerZ;
	}

	public int getSubX() {
		return subX;
	}

	public int getSubY() {
		return subY;
	}

	public int getSubZ() {
		return subZ;
	}

	public boolean drawSelector() {
		return KeyHandler.getControlMode() == KeyHandler.CTRL_MODE_KEYPAD;
	}

	public void tick() {
	}

	public void updateOptions() {
		GameData.showVirtualDpad = false;
	}

	/** Moves the view by pixels, kept within the camera limits (which leave out the layer's lift). */
	private void scroll(int dx, int dy) {
		// Scrolling changes only the sub offsets. centerX and centerY stay fixed, so subX and subY
		// may grow beyond a tile.
		int lift = centerZ > 0 ? centerZ * Map.TILE_DEPTH : 0;
		int x = Math.max(GameData.cameraLimitMinX, Math.min(GameData.cameraLimitMaxX, centerX * Map.TILE_WIDTH + subX + dx));
		// With centerZ 2 the lift 2 * TILE_DEPTH is added before clamping and taken off again in
		// subY, so the limits compare positions without the layer.
		int y = Math.max(GameData.cameraLimitMinY, Math.min(GameData.cameraLimitMaxY, centerY * Map.TILE_HEIGHT + subY + lift + dy));
		subX = x - centerX * Map.TILE_WIDTH;
		subY = y - lift - centerY * Map.TILE_HEIGHT;
	}

	/** Back to the remembered pig if it is still there (and no enemy), else to the current pig. */
	private void backToPig() {
		if (character != null && !(character instanceof Enemy) && GameData.currentMap.characters.contains(character)) {
			selectPig(character);
		} else {
			Game.onPigCurrent();
		}
	}

	private void selectAt(int worldX, int worldY) {
		// Accepts a figure only if its squared distance is below half a squared tile width, that
		// is closer than about 0.71 tile widths.
		MovingFigure bet = bestBetFor(worldX, worldY, Map.TILE_WIDTH * Map.TILE_WIDTH / 2, null);
		if (bet != null) {
			selectPig(bet);
		}
	}

	public void onKeyPressed(int vkeyCode, boolean repeat) {
		// Each press or repeat moves a quarter tile. Repeats are accepted for scrolling only; the
		// other actions ignore them.
		int step = Map.TILE_WIDTH / 4;
		switch (vkeyCode) {
		case 2:
			scroll(0, -step);
			break;
		case 3:
			scroll(-step, 0);
			break;
		case 4:
			scroll(step, 0);
			break;
		case 5:
			scroll(0, step);
			break;
		case 7:
		case 20:
			if (!repeat) {
				Game.onPigNext();
			}
			break;
		case 19:
			if (!repeat) {
				Game.onPigPrevious();
			}
			break;
		case 8:
		case 18:
			if (!repeat) {
				backToPig();
			}
			break;
		case 6:
			if (!repeat) {
				// The half tile turns the view's tile origin into the tile centre that bestBetFor
				// measures figures at, so a figure standing on the centre tile gives distance 0.
				selectAt(centerX * Map.TILE_WIDTH + subX + Map.TILE_WIDTH / 2, centerY * Map.TILE_HEIGHT + subY + Map.TILE_HEIGHT / 2);
			}
			break;
		case 21:
			GameData.viewMode = 2;
			GameData.viewTime = HG.NOW;
			break;
		}
	}

	public void onKeyReleased(int vkeyCode) {}

	public void onPointerClick(int x, int y) {
		switch (Game.pointerGetPressSoftkeyArea(x, y)) {
		case 1:
			Game.onShowOptionMenu(1);
			break;
		case 7:
			Game.onPigNext();
			break;
		case 8:
			backToPig();
			break;
		default:
			// Screen to world: the click's offset from the canvas centre is added to the view
			// point, plus the same half tile as the key select. A click at the canvas centre picks
			// as the select key does.
			selectAt(centerX * Map.TILE_WIDTH + subX + x - Gfx.canvasWidth / 2 + Map.TILE_WIDTH / 2,
					centerY * Map.TILE_HEIGHT + subY + y - Gfx.canvasHeight / 2 + Map.TILE_HEIGHT / 2);
			break;
		}
	}

	public void onPointerPress(int x, int y) {}

	public void onPointerRelease(int x, int y) {}

	public void onPointerDrag(int x, int y, int oldX, int oldY) {
		// Old minus new, so the map moves with the finger.
		scroll(oldX - x, oldY - y);
	}

	public void onPointerHold(int x, int y) {}

	public void onJoystickMove(int padId, float x, float y, float oldX, float oldY) {
		if (padId == 1) {
			// The step is HG.CURRENT_DELAY times the stick deflection; other pads are ignored.
			scroll(Math.round(HG.CURRENT_DELAY * x), Math.round(HG.CURRENT_DELAY * y));
		}
	}

	public void onJoystickPress(int padId, float x, float y) {}

	public void onJoystickRelease(int padId, float x, float y) {}
}
