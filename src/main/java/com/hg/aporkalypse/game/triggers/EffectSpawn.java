/*
 * Spawns short-lived SpecialFX objects, sometimes with a queued sound, around a fixed position.
 * The constructor maps the parameter string to a type once. activate keeps no on/off state and can
 * fire repeatedly. deactivate, store and restore do nothing.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.SpecialFX;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectSpawn implements Effect {
	 public static final String LAVA_FLAME     = "lava";
	 public static final String DEVIL          = "devil";
	 public static final String ANGEL          = "angel";
	 public static final String WATER_SPLASH   = "water";
	 public static final String FUSION         = "fusion";
	 public static final String SUMMON         = "summon";
	 public static final String FIRE_EXPLOSION = "fire_explosion";
	 
	 private static final int TYPE_NONE = 0;
	 private static final int TYPE_LAVA = 1;
	 private static final int TYPE_DEVIL = 2;
	 private static final int TYPE_ANGEL = 3;
	 private static final int TYPE_WATER = 4;
	 private static final int TYPE_FUSION = 5;
	 private static final int TYPE_SUMMON = 6;
	 private static final int TYPE_FIRE_EXPLOSION = 7;
	 
	 private int type = TYPE_NONE;
	 /**
	  * A private copy of the target position. activate shifts it temporarily for multi-cell
	  * effects and must bring it back to the start before returning, or later activations would
	  * drift.
	  */
	 private final Position position = new Position(0, 0, 0);
	 
	 public EffectSpawn (Position pos, String parameter) {
		 // Unrecognised strings keep TYPE_NONE. TYPE_NONE, TYPE_DEVIL and TYPE_ANGEL have no case
		 // in activate, so activating them spawns nothing.
		 if (parameter.equals(LAVA_FLAME)) {
			 type = TYPE_LAVA;
		 }
		 else if (parameter.equals(DEVIL)) {
			 type = TYPE_DEVIL;
		 }
		 else if (parameter.equals(ANGEL)) {
			 type = TYPE_ANGEL;
		 }
		 else if (parameter.equals(WATER_SPLASH)) {
			 type = TYPE_WATER;
		 }
		 else if (parameter.equals(FUSION)) {
			 type = TYPE_FUSION;
		 }
		 else if (parameter.equals(SUMMON)) {
			 type = TYPE_SUMMON;
		 }
		 else if (parameter.equals(FIRE_EXPLOSION)) {
			 type = TYPE_FIRE_EXPLOSION;
		 }
		 
		 position.set(pos);
	}
	public void activate() {
		SpecialFX fx;
		
		switch (type) {
			case TYPE_LAVA:
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);
				break;
				
			case TYPE_WATER:
				fx = new SpecialFX (position, 91, 500, 3);
				GameData.currentMap.add (fx);
				SoundHandler.queueSound (position, 33);
				break;
				
			case TYPE_SUMMON:
				fx = new SpecialFX (position, 98, 300, 3);
				GameData.currentMap.add (fx);
				break;
				
			case TYPE_FUSION:
				fx = new SpecialFX (position, 86, 500, 3);
				GameData.currentMap.add (fx);
				SoundHandler.queueSound (position, 39);
				
				// Relative to the start, the following effects land at (0,1,0), (0,-1,0), (0,0,1),
				// (0,0,-1) and (1,0,0), because each add is applied to the previous offset.
				position.add(0, 1, 0);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);

				position.add(0, -2, 0);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);

				position.add(0, 1, 1);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);

				position.add(0, 0, -2);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);

				position.add(1, 0, 1);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);				
				// The net offset is now zero, so the next activation starts from the original
				// cell.
				position.add(-1, 0, 0);
				break;
			
			case TYPE_FIRE_EXPLOSION:
				fx = new SpecialFX (position, 86, 500, 3);
				GameData.currentMap.add (fx);
				SoundHandler.queueSound (position, 18);
				
				// A second effect goes one step along the first coordinate, and the step is undone
				// right after.
				position.add (1, 0, 0);
				fx = new SpecialFX (position, 90, 500, 3);
				GameData.currentMap.add (fx);
				position.add(-1, 0, 0);
				break;
		}
	}

	public void deactivate() {}
	public void restore(boolean active, DataInputStream inStream) throws IOException {}
	public void store(DataOutputStream stream) throws IOException {}

}
