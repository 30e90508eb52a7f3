/*
 * Jump-moves a movable object from a source position to a target position when activated. A
 * Movable found on the source cell at construction is used first. If none was found, activate
 * searches the source cell again at that moment, following a MovementClone back to its original.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.MovementClone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectTeleport implements Effect {
	Position source;
	Position target;
	Movable victim;
	
	public EffectTeleport (Position origin, Position target) {
		this.target = target;
		source = origin;
		victim = null;
		
		/* search for victim: */
		for (int n = GameData.currentMap.objects.size()-1; n >= 0; n--) {
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(n);
			// The backward scan reassigns on each match, so the lowest-index Movable on the source
			// cell becomes the victim.
			if (mo.getPosition().equals(origin) && mo instanceof Movable) {
				victim = (Movable) mo;
			}
		}
	}
	
	public void activate() {
		Movable teleportee = null;
		if (victim != null) {
			if (victim instanceof Enemy) {
				// A dead Enemy victim cancels the teleport outright, with no fallback search of
				// the cell.
				if (((Enemy)victim).isDead()) {
					return;
				}
			}
			teleportee = victim;
		}
		else {
			int tileInfo = GameData.currentMap.getTileInfo(source);
			/* only search the objects if the tile holds something movable: */
			if ((tileInfo & Map.BIT_OBJECT) != 0) {
				int startIndex = GameData.currentMap.getPlaceableIndexFor(source);
				MapObject mo;
				int olen = GameData.currentMap.objects.size();
				// The walk starts at the index getPlaceableIndexFor returns and ends at the first
				// object on another cell; the first Movable found, directly or through a clone, is
				// used.
				for (int i = startIndex; i < olen; i++) {
					mo = (MapObject) GameData.currentMap.objects.elementAt(i);
					if (!mo.getPosition().equals(source)) {
						break;
					}
					if (mo instanceof MovementClone) {
						mo = ((MovementClone)mo).original;
					}
					if (mo instanceof Movable) {
						teleportee = (Movable)mo;
						break;
					}
				}
			}
		}
		// Nothing moves when no movable is found. No played flag is kept, so every activation
		// teleports again.
		if (teleportee != null) {
			teleportee.startJumpMove(target);
		}
	}

	public void deactivate() {}
	public void store(DataOutputStream stream) throws IOException {}
	public void restore(boolean active, DataInputStream inStream) throws IOException {}

}
