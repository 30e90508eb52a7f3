/*
 * Hands the camera to a ChaseCamera built from the previous camera, a fixed position and up to
 * three parsed durations, at most once per effect; deactivate does nothing and nothing is saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.view.ChaseCamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectCameraMove implements Effect {
	private boolean played = false;
	private final Position position;
	private final int[] duration = new int[3];

	/**
	 * Like EffectCameraMoveToPlatform, to a fixed position: durations holds up to three integers
	 * split by '|' (to the position, hold, back).
	 */
	public EffectCameraMove(Position pos, String durations) {
		position = pos;
		int lastIndex = 0;
		// Example: "500|1000" gives 500 and 1000 and leaves the third 0; a fourth field is
		// ignored.
		for (int i = 0; i < duration.length; i++) {
			int curIndex = durations.indexOf('|', lastIndex);
			if (curIndex == -1) {
				duration[i] = Integer.parseInt(durations.substring(lastIndex));
				break;
			}
			duration[i] = Integer.parseInt(durations.substring(lastIndex, curIndex));
			lastIndex = curIndex + 1;
		}
	}

	public void activate() {
		if (!played) {
			played = true;
			ChaseCamera cam = new ChaseCamera(GameData.camera, position, duration);
			// cameraTime restarts only when no chase runs already, so a chase started over another
			// keeps the earlier start time.
			if (!(GameData.camera instanceof ChaseCamera)) {
				GameData.cameraTime = GameData.TIME;
			}
			GameData.camera = cam;
		}
	}

	public void deactivate() {}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
