/*
 * Scripts the last level's opening: the Movable on the target cell is replaced by two smaller
 * figures that step apart, and then two LifeWatch objects pair each small figure with a gate. The
 * constructor finds the boss and both SpecialGates on the map. activate records the start time and
 * registers the effect as a Tickable. tick then steps through SETUP, BOSS_SPLIT, SMALL_MOVES and
 * ALL_READY using the elapsed GameData.TIME. restore skips the animation and rebuilds the end
 * state directly.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.PushItem;
import com.hg.aporkalypse.game.objects.SpecialFX;
import com.hg.aporkalypse.game.objects.SpecialGate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectLastLevelIntro implements Effect, Tickable {
	private final Position position;
	private SpecialGate gateHeaven;
	private SpecialGate gateHell;
	private Movable bigBoss;
	
	private Movable smallDevil;
	private Movable smallAngel;
	private Movable bossCloak;
	
	/**
	 * -1 means activate has not run; a tick in that state only removes the effect from the map.
	 */
	private int startTime = -1;
	private int stage = SETUP;
	
	private static final int SETUP      = 0;
	private static final int BOSS_SPLIT = 1;
	private static final int SMALL_MOVES= 2;
	private static final int ALL_READY  = 3;
	
	/**
	 * Stage delays are measured from startTime: with startTime 0, the FX appear at TIME 100, the
	 * boss dies at 200, the small figures appear on a later tick, and they start moving at 1000.
	 */
	private static final int INIT_TIME = 100;
	private static final int SPLIT_TIME = 100;
	private static final int MOVE_TIME = 400 * 2;
	
	public EffectLastLevelIntro (Position position) {
		this.position = position;
		
		for (int i = GameData.currentMap.objects.size()-1; i >= 0; i--) {
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
			// Every Movable on the target cell is assigned in turn, so the backward scan keeps the
			// lowest-index one as the boss; each has storeMe cleared.
			if ((mo instanceof Movable) && ((Movable)mo).position.equals(position)) {
				bigBoss = (Movable)mo;
				bigBoss.storeMe = false;
			}
			else if (mo instanceof SpecialGate) {
				// Special type 0 becomes gateHeaven and any other type becomes gateHell; with
				// several gates of one kind, the lowest-index one is kept.
				if (((SpecialGate)mo).getSpecialType() == 0) {
					gateHeaven = (SpecialGate)mo;
				}
				else {
					gateHell = (SpecialGate)mo;
				}
			}
		}
	}
	
	/* interface methods: */
	
	public void activate() {
		startTime = GameData.TIME;
		GameData.currentMap.add(this);
		
		/* prepare the smaller characters and their cloak: */
		smallAngel = new Movable(position, 175);
		Position devilPos = new Position (position);
		devilPos.add(1, 0, 0);
		smallDevil = new Movable(devilPos, 176);
		smallAngel.storeMe = false;
		smallDevil.storeMe = false;
		
		// The cloak is only created here; it is added to the map during BOSS_SPLIT.
		bossCloak = new PushItem(devilPos.z-1, devilPos.y, devilPos.x, 178);
		bossCloak.storeMe = false;
	}

	public void deactivate() {}
	public void store(DataOutputStream stream) throws IOException {}

	/**
	 * Rebuilds the finished intro without animation: it places the angel and devil one step either
	 * side of the boss cell, kills the boss if one was found and creates the LifeWatch objects.
	 * The stream and active flag are not read.
	 */
	public void restore(boolean active, DataInputStream inStream) throws IOException {
		/* create and position the small guys: */
		Position angelPos = new Position(position);
		angelPos.add(0, 0, -1);
		smallAngel = new Movable(angelPos, 175);
		Position devilPos = new Position(position);
		devilPos.add(0, 0, 1);
		smallDevil = new Movable(devilPos, 176);
		smallAngel.storeMe = false;
		smallDevil.storeMe = false;
		
		GameData.currentMap.add(smallAngel);
		GameData.currentMap.add(smallDevil);
		
		if (bigBoss != null) bigBoss.die();
		
		/* add win triggers: */
		generateLifeWatchTriggers();
	}

	public void tick() {
		if (startTime == -1) {
			/* literally purge this object: */
			GameData.currentMap.remove(this);
		}
		else {
			switch (stage) {
				case SETUP:
					if (GameData.TIME - startTime >= INIT_TIME) {
						/* smoke clouds where the little guys will appear: */
						SpecialFX cloudFx = new SpecialFX(smallAngel.position, 86, 500, 3);
						GameData.currentMap.add(cloudFx);
						
						SpecialFX cloudFx2 = new SpecialFX(smallDevil.position, 86, 500, 3);
						GameData.currentMap.add(cloudFx2);
						
						stage = BOSS_SPLIT;
					}
					break;
				case BOSS_SPLIT:
					// The first tick past the delay kills the boss and launches the cloak. The
					// next tick sees bigBoss as null, adds the small figures and advances. If no
					// boss was found, the figures appear at once with no cloak.
					if (GameData.TIME - startTime - INIT_TIME >= SPLIT_TIME) {
						if (bigBoss != null) {
							bigBoss.die();
							bigBoss = null;
							GameData.currentMap.add(bossCloak);
							bossCloak.moveInit (new Position (0, 1, -1), 750, true);
						}
						else {
							/* add small guys: */
							GameData.currentMap.add (smallAngel);
							GameData.currentMap.add (smallDevil);
							
							
							stage = SMALL_MOVES;
						}
					}
					break;
				case SMALL_MOVES:
					if (GameData.TIME - startTime - (INIT_TIME + SPLIT_TIME) >= MOVE_TIME) {
						smallAngel.moveInit(new Position(0, 0, -1), 500, true);
						smallDevil.moveInit(new Position(0, 0, 1), 500, true);
						stage = ALL_READY;
					}
					break;
				case ALL_READY:
					/* set up win triggers and remove this object: */
					GameData.currentMap.remove (this);
					generateLifeWatchTriggers();
					break;
			}
		}
	}
	
	private void generateLifeWatchTriggers () {
		// Pairs gateHeaven with the devil and gateHell with the angel; a gate stays null if the
		// map had none of that kind.
		LifeWatch watchEvil = new LifeWatch (gateHeaven, smallDevil);
		LifeWatch watchGood = new LifeWatch (gateHell, smallAngel);
		GameData.currentMap.add (watchEvil);
		GameData.currentMap.add (watchGood);
	}
}
