/*
 * Builds an Effect from a type code, a target name and an action string whose meaning depends on
 * the type. Most effects take the position that target names in the named table, and a name
 * missing from the table gives them a null position. TELEPORT also resolves action as a second
 * name. CAMERA_MOVE_TO_PLATFORM receives the table and both raw strings.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;

import java.util.Hashtable;

public class EffectFactory {
	public static final int UNDEFINED = 0;
	public static final int TOGGLE    = 2;
	public static final int PLATFORM_MOVE = 3;
	public static final int PLATFORM_ACTIVATE = 4;
	public static final int TILE_LIFT = 5;
	public static final int CAMERA_MOVE = 6;
	public static final int TEXT      = 7;
	public static final int LASTLEVEL_INTRO = 8;
	public static final int LEVEL_WIN = 9;
	public static final int DELAY     = 10;
	public static final int SPAWN     = 11;
	public static final int BLOCK_ACTIONS = 12;
	public static final int TELEPORT = 13;
	public static final int CAMERA_MOVE_TO_PLATFORM = 14;
	
	/**
	 * A one-letter prefix on a TEXT action selects the speaker: no prefix gives 0, SPEAKER_ANGEL
	 * 1, SPEAKER_DEVIL 2, SPEAKER_PIGTATOR 3.
	 */
	public static final String SPEAKER_ANGEL   = "A";
	public static final String SPEAKER_DEVIL   = "D";
	public static final String SPEAKER_PIGTATOR = "P";
	

	
	public static Effect create (int type, Hashtable<String, Position> named, String target, String action) {
		Effect effect;
	
		switch (type) {
			case TOGGLE:
				effect = new EffectToggle(named.get(target));
				break;
				
			case PLATFORM_MOVE:
				// PLATFORM_MOVE has a code but is rejected with an exception every time.
				throw new IllegalArgumentException();
				
			case PLATFORM_ACTIVATE:
				effect = new EffectPlatform(named.get(target));
				break;
				
			case TILE_LIFT:
				effect = new EffectTileLift(named.get(target));
				break;			
			
			case CAMERA_MOVE:
				effect = new EffectCameraMove(named.get(target), action);
				break;
				
			case LASTLEVEL_INTRO:
				effect = new EffectLastLevelIntro(named.get(target));
				break;
			
			case TEXT:
				// For example "A12" gives speaker 1 and text code 12; a prefix followed by
				// non-digits, or no digits at all, leaves text code 0.
				int speaker = 0;
				if (action.startsWith (SPEAKER_ANGEL)) {
					speaker = 1;
					action = action.substring (SPEAKER_ANGEL.length());
				}
				else if (action.startsWith(SPEAKER_DEVIL)) {
					speaker = 2;
					action = action.substring (SPEAKER_DEVIL.length());
				}
				else if (action.startsWith(SPEAKER_PIGTATOR)) {
					speaker = 3;
					action = action.substring (SPEAKER_DEVIL.length());
				}
				
				int textCode = 0;
				try {
					textCode = Integer.parseInt (action);
				}
				catch (NumberFormatException nfe) {}
				effect = new EffectText (named.get(target), textCode, speaker);
				break;

			case LEVEL_WIN:
				effect = new EffectLevelWin ();
				break;
				
			case DELAY:
				// The delay falls back to 100 when the action is not a number.
				int delay = 100;
				try {
					delay = Integer.parseInt (action);
				}
				catch (NumberFormatException nfe) {}
				effect = new EffectDelay (delay);
				break;
			
			case SPAWN:
				effect = new EffectSpawn (named.get(target), action);
				break;
				
			case BLOCK_ACTIONS:
				// An empty action builds EffectAllowActions(false); any non-empty action, whatever
				// its content, builds it with true.
				if (action.length() <= 0) {
					effect = new EffectAllowActions (false);
				}
				else {
					effect = new EffectAllowActions (true);
				}
				break;
				
			case TELEPORT:
				effect = new EffectTeleport (named.get(target), named.get(action));
				break;
				
			case CAMERA_MOVE_TO_PLATFORM:
				effect = new EffectCameraMoveToPlatform (named, target, action);
				break;
				
			default:
				// UNDEFINED and any code not listed above, such as 1, throw
				// IllegalArgumentException.
				throw new IllegalArgumentException();
		}
	
		return effect;
	}	
}
