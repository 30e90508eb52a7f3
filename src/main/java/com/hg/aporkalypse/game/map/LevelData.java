/*
 * Turns a level number into its file name and its table of special objects, and applies that table
 * to the map that is already loaded. prepareSpecials reads GameData.level, fetches the table
 * through getLevelData and walks it in order. It resolves each entry's id to a position through
 * the caller's name-to-position table. Each entry changes shared GameData state: it adds
 * platforms, balance plates, triggers and cages to GameData.currentMap, configures objects already
 * on the map, or sets the background, end condition and camera. Entries run in table order, so
 * later platform and trigger entries are looked up after the entries that create those objects
 * have run.
 */
package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.objects.BalanceBlocks;
import com.hg.aporkalypse.game.objects.Cage;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.Gargoyle;
import com.hg.aporkalypse.game.objects.HungerPig;
import com.hg.aporkalypse.game.objects.Lever;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.MapObjectInformation;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.PestiPig;
import com.hg.aporkalypse.game.objects.Placeable;
import com.hg.aporkalypse.game.objects.Platform;
import com.hg.aporkalypse.game.objects.PushItem;
import com.hg.aporkalypse.game.objects.Target;
import com.hg.aporkalypse.game.objects.WarPig;
import com.hg.aporkalypse.game.objects.WeightButton;
import com.hg.aporkalypse.game.triggers.Trigger;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.game.view.FreeCameraImpr;

import java.util.Hashtable;

public class LevelData extends Chapter {
	
	/** Indexed by level number. Each value is the ID of the level block used for that level. */
	public static short[] levelBlock = {32, 90, 90, 90, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 32, 5, 5, 5, 5, 5};

	/** Returns the filename for the level. For levels < 10 the appropriate leading 0 is added, level -1 is the test map.<br>
	 * @param level the level number
	 * @return the filename in a simple format (lvl_01.apm)
	 */
	public static String getLevelFileName(int level)
	{
		String result=null;
		// -1 is checked first because it would otherwise fall into the single-digit branch and get
		// a leading zero.
		if (level == -1) {
			result = "mytest.apm";
		} else
		if (level >= 10) {
			// Two-digit numbers are used as they are, so level 12 gives lvl_12.apm.
			result = "lvl_" + level + ".apm";
		} else {
			// Levels 0 to 9 get a leading zero, so level 5 gives lvl_05.apm.
			result = "lvl_0" + level + ".apm";
		}
		return result;
	}
		
	/**
	 * Maps a level ID to its object table. 0 is level0, 1-9 low, 10-15 mid, 16-25 high and 26-30
	 * bonus in Chapter1. 31-36, 37-45, 46-51 and 52-60 are the update tables in Chapter2. -1 and 61
	 * and above give null.
	 */
	private static final MapObjectInformation[] getLevelData(int levelID)
	{
		// Level 0 is handled on its own because the low-level table starts at level 1.
		if (levelID == 0) {
			return Chapter1.level0;
		}
		// the test map (-1) has no table
		if (levelID < 0) {
			return null;
		}
		
		// levels of the first update
		if (levelID < 61) {
			// bonus levels
			if (levelID >= 52) {
				// The update ranges are tested before the Chapter1 ranges below, because IDs 31 to
				// 60 would otherwise fall into the bonus branch. Within them the checks go from
				// high to low, so level 47 reaches update1HighLevels[1].
				return Chapter2.update1BonusLevels[levelID - 52];
			}
			
			// high levels
			if (levelID >= 46) {
				return Chapter2.update1HighLevels[levelID - 46];
			}
			
			// medium levels
			if (levelID >= 37) {
				return Chapter2.update1MidLevels[levelID - 37];
			}
			
			// easy levels
			if (levelID >= 31) {
				return Chapter2.update1LowLevels[levelID - 31];
			}
		}
		
		// easy levels
		if (levelID < 10) {
			// Only 1 to 9 arrive here, so the index is shifted by one: level 3 reads lowLevels[2].
			return Chapter1.lowLevels[levelID-1];
		}
		// medium level
		if (levelID < 16) {
			return Chapter1.midLevels[levelID-10];
		}
		// hard level
		if (levelID < 26) {
			return Chapter1.highLevels[levelID-16];
		}
		// extra levels
		if (levelID < 61 && levelID >= 26) {
			// Only 26 to 30 reach this point, since 31 to 60 returned above; level 28 reads
			// bonusLevels[2].
			return Chapter1.bonusLevels[levelID - 26];
		}
		
		// Only IDs of 61 and above get here.
		return null;
	}
	
	/**
	 * Several cases search GameData.currentMap for objects and characters at a position, so the
	 * map must already hold them. lut maps each name used in the table to a block position.
	 * Entries whose id is missing from it are logged and skipped, unless their type may come
	 * without a position.
	 */
	public static void prepareSpecials(Hashtable<String, Position> lut) {
		// load data
		int levelID = GameData.level;
		MapObjectInformation[] info = getLevelData(levelID);
		
		// Levels without a table (-1, 61 and above) get no specials.
		if (info == null)
			return;
		
		
		// loop through to prepare stuff
		for (int i = 0; i < info.length; i++) {
			MapObjectInformation current = info[i];
			String id = current.id;
			Position pos = lut.get(id);
			// the camera, background, end condition and triggers with their conditions and effects
			// may come without a position
			if (pos == null && current.type != START_CAMERA
					&& current.type != BACKGROUND_TYPE
					&& current.type != SPECIAL_END_CONDITION
					&& (current.type < TRIGGER || current.type > TRIGGER_EFFECT)) {
				// After this check, every case whose type is outside the exempt list has a
				// non-null pos.
				HG.logError("LevelData.prepareSpecials(..): couldn't find a position for '" + id + "'! Hashtable corrupted? Bad level design?");
			} else {
			switch(current.type) {
			case PLATFORM:
				// Only the low byte of the tile info names the block: 0x0103 gives 3, which then
				// indexes Block.info. A value of 0 means there is no block to turn into a
				// platform.
				short tileinfo = (short) (GameData.currentMap.getTileInfo(pos) & 0xFF);
					if (tileinfo != 0) {					
						// place platform in map
						GameData.currentMap.andTileInfo(pos, (short) 0);
						GameData.currentMap.updateWalkmesh(pos);
						GameData.currentMap.updateWalkmesh(pos.z+1, pos.y, pos.x);
						
						// A paramInt of 1 sets the boolean flag; any other value clears it.
						Platform platform = new Platform(pos, current.paramInt == 1, Block.info[tileinfo][1], id);
						GameData.currentMap.add(platform);
					} else {
						HG.logMessage("Platform " + current.paramStr + " not created! Block was none!");
					}
				
				break;
			case PLATFORM_WAYPOINT:
				// The waypoint, jump, stop, delay, duration, attack and option cases all work on
				// the platform at the entry's own position. They do nothing if no platform is
				// found there, and only this case logs that.
				Platform placer = Platform.get(pos);
				if (placer != null) {
					// paramStr names another lut entry whose position becomes the waypoint; an
					// unknown name drops the waypoint without a message.
					Position wpPos = lut.get(current.paramStr);
					if (wpPos != null) {
						placer.addWaypoint(wpPos);
					}
				} else {
					HG.logMessage("Platform waypoint failure!");
				}
			
				break;
			case PLATFORM_WAYPOINT_JUMP: // platform jump
				Platform placerJump = Platform.get(pos);
				if (placerJump != null) {
					Position wpPos = lut.get(current.paramStr);
					if (wpPos != null) {
						placerJump.addJump(wpPos);
					} else {
						HG.logError("PLATFORM_WAYPOINT_JUMP - no target position found! " + current.paramStr);
					}
				}
			
				break;
			case PLATFORM_WAYPOINT_STOP: // platform stop
				Platform placerStop = Platform.get(pos);
				if (placerStop != null) {
					Position wpPos = lut.get(current.paramStr);
					if (wpPos != null) {
						placerStop.addStoppoint(wpPos);
					} else {
						HG.logError("PLATFORM_WAYPOINT_STOP - no stop position found! " + current.paramStr);
					}
				}
			
				break;
			case PLATFORM_DURATION_WAYPOINT: // platform waypoint delay
				Platform placerDelay = Platform.get(pos);
				if (placerDelay != null) {
					placerDelay.setWaypointDelay(current.paramInt);
				}
			
				break;
			case PLATFORM_DURATION_MOVE: // platform move duration
				Platform placerDuration = Platform.get(pos);
				if (placerDuration != null) {
					placerDuration.setMoveDuration(current.paramInt);
				}
			
				break;
			case PLATFORM_WAYPOINT_ATTACK: // platform attack waypoint
				Platform placerAttack = Platform.get(pos);
				if (placerAttack != null) {
					Position wpPos = lut.get(current.paramStr);
					if (wpPos != null) {
						placerAttack.addAttackWaypoint(wpPos);
					} else {
						HG.logError("PLATFORM_WAYPOINT_ATTACK - no stop position found! " + current.paramStr);
					}
				}
			
				break;
			case PLATFORM_OPTIONS:
				Platform placerOptions = Platform.get(pos);
				if (placerOptions != null) {
					placerOptions.setOptions(current.paramInt);
				}
			break;
			
			case BALANCEBLOCK: // balance plates
				// paramStr names the second plate; the lookup result is passed on even when the
				// name is missing.
				Position pos2 = lut.get(current.paramStr);
				BalanceBlocks balbo = new BalanceBlocks(id, pos, pos2, current.paramInt);
				GameData.currentMap.add(balbo);
				
				break;
			case TRIGGER:
				if (pos == null) {
					// trigger without position
					Trigger created = new Trigger(id, new Position(-1, -1, -1), current.paramInt == 1);
					GameData.currentMap.add(created);	
				} else {
					Trigger created = new Trigger(id, pos, current.paramInt == 1);
					GameData.currentMap.add(created);
					
					// search the placeable at the trigger position
					Placeable placeable = null;
					// The scan runs from the end with no break, so the lowest-index match is kept.
					for (int n = GameData.currentMap.objects.size(); --n >= 0; ) {
						MapObject obj = (MapObject) GameData.currentMap.objects.elementAt(n);
						if (obj.getPosition().equals(pos) && obj instanceof Placeable) {
							placeable = (Placeable) obj;		
						}
					}
					// The default condition code follows what is found at the trigger position: 3
					// for a lever, 4 for a target, 1 for a weight button, and 6 otherwise,
					// including when nothing stands there.
					if (placeable instanceof Lever) {
						created.createCondition(3, "");
					} else
					if (placeable instanceof Target) {
						created.createCondition(4, "");
					} else
					if (placeable instanceof WeightButton) {
						created.createCondition(1, "");
					} else {
						created.createCondition(6, "");
					}
				}
				
				break;
			case TRIGGER_CONDITION:
				// A TRIGGER entry with this id must have run earlier; otherwise the exception ends
				// the whole setup.
				Trigger trig = Trigger.get(id);
					
				if (trig == null) {
					throw new RuntimeException();
				}
				trig.clearBaseConditions(); // remove the empty condition from trigger creation process
				trig.createCondition(current.paramInt, current.paramStr);
				
				break;
			case TRIGGER_EFFECT:
				Trigger trig1 = Trigger.get(id);
					
				if (trig1 == null) {
					throw new RuntimeException();
				}
				
				trig1.createEffect(current.paramInt, lut, current.paramStr, current.paramStr2);
				break;
			case ENEMY: // enemy entrance
				Movable entity2 = null;
			
				// This case only checks that an Enemy stands at pos. If the lowest-index Movable
				// there is not an Enemy, or there is none, setup stops with an exception.
				for (int n = GameData.currentMap.objects.size(); --n >= 0; ) {
					MapObject obj = (MapObject) GameData.currentMap.objects.elementAt(n);
					if (obj.getPosition().equals(pos) && obj instanceof Movable) {
						entity2 = (Movable) obj;		
					}
				}
				
				if (! (entity2 instanceof Enemy)) {
					throw new RuntimeException();
				}
				Enemy enemy2 = (Enemy) entity2;
				
				break;
			case ENEMY_WAYPOINT: // enemy route
				Movable entity = null;
			
				for (int n = GameData.currentMap.objects.size(); --n >= 0; ) {
					MapObject obj = (MapObject) GameData.currentMap.objects.elementAt(n);
					if (obj.getPosition().equals(pos) && obj instanceof Movable) {
						entity = (Movable) obj;		
					}
				}
				
				if (! (entity instanceof Enemy)) {
					throw new RuntimeException();
				}
				Enemy enemy = (Enemy) entity;
				
				// The waypoint is the lut position named by paramStr, passed on without a null
				// check.
				enemy.addWaypoint(lut.get(current.paramStr));
				
				break;
			case BACKGROUND_TYPE: // level background
				GameData.backgroundType = current.paramInt;
				Map.requestBackgroundImages(GameData.backgroundType);
				break;
			case SPECIAL_END_CONDITION: // level end condition
				GameData.levelEndCondition = current.paramInt;
				break;
			case START_CAMERA: // camera
				// search character
				MovingFigure character = null;
				for (int n = GameData.currentMap.characters.size(); --n >= 0; ) {
					MovingFigure figure = GameData.currentMap.characters.elementAt(n);
					// paramInt picks the pig to follow: 1 HungerPig, 2 DeathPig, 3 PestiPig, 4
					// WarPig. Any other value matches none. The backwards scan keeps the
					// lowest-index match.
					switch (current.paramInt) {
					case 1: if (figure instanceof HungerPig) {
						character = figure;
					   } break;
					case 2: if (figure instanceof DeathPig) {
						character = figure;
				    	   } break;
					case 3: if (figure instanceof PestiPig) {
						character = figure;
				    	   } break;
					case 4: if (figure instanceof WarPig) {
						character = figure;
				    	   } break;
					}
				}
				if (character != null) {
					GameData.camera = new CharacterCamera(character, null);
				} else {
					// With no matching character, a free camera is placed at the entry's position.
					// With neither a character nor a position, GameData.camera keeps its previous
					// value.
					if (pos != null) {
						GameData.camera = new FreeCameraImpr(pos);
					}
				}
				break;
			case CAGE:
				// pos cannot be null here, because the check at the top of the loop skips cage
				// entries without a position.
				Cage cage = new Cage(pos.z, pos.y, pos.x, 271);
				GameData.currentMap.add(cage);
				GameData.currentMap.runAdd();
				GameData.currentMap.sortRun();
				break;
			case REQUIRED: // essential item
				Placeable placeable2 = null;
			
				for (int n = GameData.currentMap.objects.size(); --n >= 0; ) {
					MapObject obj = (MapObject) GameData.currentMap.objects.elementAt(n);
					// Objects are matched on their spawn point rather than their current position,
					// and the lowest-index match wins. Only a PushItem is marked; any other
					// placeable is ignored.
					if (obj instanceof Placeable && ((Placeable)obj).getSpawnPoint().equals(pos)) {
						if ( obj instanceof Placeable) {
						placeable2 = (Placeable)obj;
						}
					}
				}
			
				if (placeable2 instanceof PushItem) {
					((PushItem)placeable2).markAsEssential();
				}
			
				break;
			case GARGOYLE:
				Gargoyle gargoyle = null;
				// Unlike the other scans, this one stops at the first hit, so the highest-index
				// gargoyle at pos is used. If none is found, setup throws.
				for (int n = GameData.currentMap.objects.size(); --n >= 0; ) {
					MapObject obj = (MapObject) GameData.currentMap.objects.elementAt(n);
					if (obj.getPosition().equals(pos) && obj instanceof Gargoyle) {
						gargoyle = (Gargoyle)obj;
						break;
					}
				}
				if (gargoyle == null) {
					throw new RuntimeException();
				}
				gargoyle.setDirection(current.paramInt);
				break;
			// Entry types without a case here are ignored.
			default:
				break;
			}
			}
		}
		
		
	}

}
