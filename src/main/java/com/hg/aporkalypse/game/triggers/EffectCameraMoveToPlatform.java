/*
 * Swaps the game camera for a ChaseCamera aimed at a named platform, at most once per instance,
 * using durations parsed from the action string. The named-position table is accepted but not
 * read. Store, restore and deactivate do nothing, so played is not saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Platform;
import com.hg.aporkalypse.game.view.ChaseCamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class EffectCameraMoveToPlatform implements Effect {
	private boolean played = false;
	private Platform platform;
	private int[] duration;
	
	private static final char DURATION_SEPERATOR = '|';
	
	public EffectCameraMoveToPlatform (Hashtable<String, Position> named, String platformName, String durations) {
		platform = Platform.get (platformName);
		
		duration = new int[3];
		int curIndex;
		int lastIndex = 0;
		// Reads up to three '|'-separated integers: "200|500|300" gives {200, 500, 300}, "200|500"
		// leaves the third at 0, and anything after a third '|' is ignored; a non-numeric part
		// throws NumberFormatException.
		for (int i = 0; i < duration.length; i++) {
			curIndex = durations.indexOf (DURATION_SEPERATOR, lastIndex);
			if (curIndex == -1) {
				duration[i] = Integer.parseInt (durations.substring (lastIndex));
				break;
			}
			else {
				duration[i] = Integer.parseInt (durations.substring (lastIndex, curIndex));
				lastIndex = curIndex + 1;
			}
		}
	}
	
	public void activate() {
		if (!played) {
			played = true;
			ChaseCamera cam = new ChaseCamera(GameData.camera, platform.position, duration);
			// cameraTime is reset only when no chase is already running, so starting a chase while
			// another runs keeps the earlier start time.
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
