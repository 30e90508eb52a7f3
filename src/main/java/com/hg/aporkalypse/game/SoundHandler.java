package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;

/**
 * Class to wrap certain sound events in a game-specific way.
 * For example, only sounds are played that are close enough to the camera.
 * 
 */
public class SoundHandler {

	/**
	 * Loop delays are in the same units as HG.NOW.
	 */
	private static final int maxLoopDelay = 1500;
	private static final int minLoopDelay = 500;

	private static Position currentTriggerPos = null;
	
	public static int lastPlayedLoop = -1;
	private static int nextLoop = -1;
	private static int nextLoopTime = 0;

	public static void queueSound(Position position, int soundId) {
		int dist;
		if (position != null) {
			dist = position.distanceTo(GameData.camera.getCenterZ(),
					GameData.camera.getCenterY(), GameData.camera.getCenterX());
		} else {
			// position is null: sound event is global, no distance used in calculation
			dist = 0;
		}
		// Example: if the screen fits 15 tiles across and 20 down, maxDist is 16 and a sound is
		// queued when dist is below 64. The threshold is never below 2.
		final int maxDist = Math.min(
				Gfx.canvasWidth / Map.TILE_WIDTH + 1,
				Gfx.canvasHeight / Map.TILE_HEIGHT + 1);

		if (dist < Math.max(maxDist * maxDist / 4, 2)) {
			Sound.queueSound(soundId);
		}
	}

	/**
	 * Store the position of the currently active trigger.
	 * It is used by queueTriggerSound() and cleared at the end of each frame.
	 * @param pos position of the active trigger
	 */
	public static void setCurrentTrigger(Position pos) {
		currentTriggerPos = pos;
	}

	/**
	 * Without an active trigger the sound is dropped, not played globally.
	 */
	public static void queueTriggerSound(int soundId) {
		if (currentTriggerPos != null) {
			// there is an active trigger, use its position to filter the sound event.
			queueSound(currentTriggerPos, soundId);
		}
	}

	public static void startFrame() {

	}

	/**
	 * Starts a pending loop once its time has come and updates the sound queue.
	 */
	public static void endFrame() {
		// The trigger is cleared every frame, so it must be set again in each frame that queues
		// trigger sounds.
		currentTriggerPos = null;

		// -1 means no loop is pending; the loop starts on the first frame after nextLoopTime.
		if (nextLoop != -1 && HG.NOW > nextLoopTime) {
			Sound.play(nextLoop);
			lastPlayedLoop = nextLoop;
			nextLoop = -1;
		}

		Sound.updateQueue();

	}

	/**
	 * Used to get a valid, randomly selected loop.
	 * 
	 * @return a loop for this level
	 */
	public static int getValidGameLoop() {
		int loop;

		if (GameData.level == 0) {
			loop = 2;
			
		} else if (GameData.level == 11 ||
				(GameData.level >= 17 && GameData.level <= 24) ||
				(GameData.level >= 31 && GameData.level <= 34) ||
				(GameData.level >= 48 && GameData.level <= 49)) {
			loop = 6;
			switch (Util.random(4)) {
			case 0:
			case 1:
				if (lastPlayedLoop != 6) {
					return 6;
				}
				// fall through
			case 2:
				if (lastPlayedLoop != 7) {
					return 7;
				}
				break;
			case 3:
				break;
			}
			if (lastPlayedLoop != 4) {
				loop = 4;
			}

		} else if ((GameData.level >= 35 && GameData.level <= 47) ||
				(GameData.level >= 52 && GameData.level <= 59)) {
			// Even levels up to 46 and odd levels from 53 use the 9/6 set; the other levels in
			// these ranges use 8, 4 and 7.
			if ((GameData.level % 2 == 0 && GameData.level <= 47) ||
					(GameData.level % 2 == 1 && GameData.level >= 52)) {
				loop = 9;
				switch (Util.random(3)) {
				case 0:
				case 1:
					if (lastPlayedLoop != 9) {
						return 9;
					}
					break;
				case 2:
					break;
				}
				if (lastPlayedLoop != 6) {
					loop = 6;
				}
			} else {
				loop = 8;
				switch (Util.random(6)) {
				case 0:
				case 1:
				case 2:
				case 3:
					if (lastPlayedLoop != 8) {
						return 8;
					}
					// fall through
				case 4:
					if (lastPlayedLoop != 4) {
						return 4;
					}
					break;
				case 5:
					break;
				}
				if (lastPlayedLoop != 7) {
					loop = 7;
				}
			}
		
		} else if (GameData.level == 16 || GameData.level == 25) {
			loop = 6;


		} else if (GameData.level == 50 || GameData.level == 51) {
			loop = 10;


		} else {
			loop = 3;
			switch (Util.random(5)) {
			case 0:
				if (lastPlayedLoop != 3) {
					return 3;
				}
				// fall through
			case 1:
				if (lastPlayedLoop != 4) {
					return 4;
				}
				// fall through
			case 2:
				if (lastPlayedLoop != 5) {
					return 5;
				}
				break;
			case 3:
			case 4:
				break;
			}
			if (lastPlayedLoop != 7) {
				loop = 7;
			}
		}

		return loop;

	}
	
	/**
	 * Only group 2 is handled: it schedules a loop after a random delay for endFrame to start, and
	 * returns true. Other groups do nothing and return false.
	 */
	public static boolean playRandom(int group) {
		boolean queued = false;

		switch (group) {
		case 2:
			nextLoopTime = HG.NOW +
					Util.random(minLoopDelay, maxLoopDelay);
			nextLoop = getValidGameLoop();
			queued = true;
			break;

		default:
			break;
		}

		return queued;
	}

}
