/*
 * Moves a pixel view point over time from the view of the camera it replaces to a target tile,
 * holds it there and moves it back, each phase chosen by the time passed since construction, then
 * makes the previous camera GameData.camera again. Each tick recomputes viewX and viewY from
 * GameData.TIME. The getters split that point into a rounded tile and a remainder, so this camera
 * and the previous one share the same pixel coordinates.
 */
package com.hg.aporkalypse.game.view;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;

/**
 * A cut-scene camera: it glides from the previous camera's view to a position, holds there, and
 * glides back, then hands the view back to the previous camera. Times are in GameData.TIME.
 */
public class ChaseCamera implements Camera {

	private static final int STAY_GLIDE_TIME = 500;

	private final Camera previous;
	private final Position target;
	private final int[] durations = new int[3];
	private final boolean stay;
	private final int startTime;
	private final int fromX;
	private final int fromY;
	private int viewX;
	private int viewY;

	/** durations: glide to the target, hold, glide back; missing ones are 0. */
	public ChaseCamera(Camera previous, Position target, int[] durations) {
		this(previous, target, durations, false);
	}

	/** With stay, the camera glides to the target and stays there. */
	public ChaseCamera(Camera previous, Position target, boolean stay) {
		this(previous, target, new int[] { STAY_GLIDE_TIME }, stay);
	}

	private ChaseCamera(Camera previous, Position target, int[] durations, boolean stay) {
		this.previous = previous;
		this.target = target;
		// Only the first three durations are copied and a shorter array leaves the rest 0. A phase
		// of length 0 is skipped, since t is then never below its end.
		System.arraycopy(durations, 0, this.durations, 0, Math.min(durations.length, 3));
		this.stay = stay;
		this.startTime = GameData.TIME;
		// Without a previous camera the glide starts at the target, so the view jumps there and
		// nothing is handed back later.
		if (previous != null) {
			fromX = viewX(previous);
			fromY = viewY(previous);
		} else {
			fromX = targetX();
			fromY = targetY();
		}
		viewX = fromX;
		viewY = fromY;
	}

	private static int viewX(Camera camera) {
		return camera.getCenterX() * Map.TILE_WIDTH + camera.getSubX();
	}

	private static int viewY(Camera camera) {
		return camera.getCenterY() * Map.TILE_HEIGHT + camera.getSubY();
	}

	private int targetX() {
		return target != null ? target.x * Map.TILE_WIDTH : fromX;
	}

	private int targetY() {
		// Subtracts the lift of layer z - 1 so the view meets the block where it is drawn; z = 1
		// gives no lift.
		return target != null ? target.y * Map.TILE_HEIGHT - (target.z - 1) * Map.TILE_DEPTH : fromY;
	}

	public void tick() {
		int t = GameData.TIME - startTime;
		int in = durations[0], hold = durations[1], out = durations[2];
		// Linear glide: from 0 to 640 with in = 1000, t = 250 gives 0 + 640 * 250 / 1000 = 160.
		// The division by in is reached only when t < in, so in is above 0 here.
		if (t < in) {
			viewX = fromX + (targetX() - fromX) * t / in;
			viewY = fromY + (targetY() - fromY) * t / in;
		} else if (stay || t < in + hold) {
			viewX = targetX();
			viewY = targetY();
		} else if (t < in + hold + out && previous != null) {
			// The way back aims at the previous camera's current view, read on every tick, so it
			// follows that view if it moves.
			int backX = viewX(previous), backY = viewY(previous);
			viewX = targetX() + (backX - targetX()) * (t - in - hold) / out;
			viewY = targetY() + (backY - targetY()) * (t - in - hold) / out;
		} else if (previous != null) {
			GameData.camera = previous;
			GameData.cameraTime = GameData.TIME;
		}
	}

	public int getCenterX() {
		// Rounding leaves the remainder in getSubX between about minus and plus half a tile: with
		// a tile width of 32, viewX 50 gives centre 2 and sub -14.
		return Math.round((float) viewX / Map.TILE_WIDTH);
	}

	public int getCenterY() {
		return Math.round((float) viewY / Map.TILE_HEIGHT);
	}

	public int getCenterZ() {
		// Gives -1 without a target, which the interface reads as the highest block of the centre
		// column.
		return target != null ? target.z - 1 : -1;
	}

	public int getSubX() {
		return viewX - getCenterX() * Map.TILE_WIDTH;
	}

	public int getSubY() {
		return viewY - getCenterY() * Map.TILE_HEIGHT;
	}

	public int getSubZ() {
		return 0;
	}

	public boolean drawSelector() {
		return false;
	}

	public void updateOptions() {
		if (previous != null) {
			previous.updateOptions();
		}
	}

	/** Input waits for the cut scene to end; only the option menu key works. */
	public void onKeyPressed(int vkeyCode, boolean repeat) {
		if (vkeyCode == 21) {
			GameData.viewMode = 2;
			GameData.viewTime = HG.NOW;
		}
	}

	public void onKeyReleased(int vkeyCode) {}

	public void onPointerClick(int x, int y) {}

	public void onPointerPress(int x, int y) {}

	public void onPointerRelease(int x, int y) {}

	public void onPointerDrag(int x, int y, int oldX, int oldY) {}

	public void onPointerHold(int x, int y) {}

	public void onJoystickMove(int padId, float x, float y, float oldX, float oldY) {}

	public void onJoystickPress(int padId, float x, float y) {}

	public void onJoystickRelease(int padId, float x, float y) {}
}
