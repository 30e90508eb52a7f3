/*
 * Plays a tile animation when a character stands on one fixed map cell. check() rescans the
 * current map's characters on every call and compares the result with the stored active flag, so
 * the animation is added only when the cell goes from empty to occupied.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.AnimatedTile;
import com.hg.aporkalypse.game.objects.MovingFigure;

import java.util.Vector;

public class BaseTrigger {
	private boolean isSwitch = false;
	private boolean active = false;
	private final Position position;
	
	
	public BaseTrigger (int z, int y, int x, boolean isSwitch) {
		position = new Position (z, y, x);
		this.isSwitch = isSwitch;
	}
	
	public BaseTrigger (int z, int y, int x) {
		this (z, y, x, false);
	}
	
	public boolean check () {
		boolean cond = checkCondition();
		if (cond != active) {
			if (cond) {
				activate();
			}
			else {
				// A non-switch trigger returns before clearing active, so it stays latched after
				// the first activation and never fires again; a switch resets and can fire on
				// every new entry.
				if (!isSwitch) return cond;
				deactivate();
			}
			active = cond;
		}
		return cond;
	}
	
	private boolean checkCondition () {
		Vector<MovingFigure> chars = GameData.currentMap.characters;
		for (int i = chars.size()-1; i >= 0 ; i--) {
			MovingFigure mf = chars.elementAt(i);
			if (mf.position.equals (position)) {
				return true;
			}
		}
		return false;
	}

	private void activate () {
		AnimatedTile anim = new AnimatedTile(2, 2, 6, 15);
		GameData.currentMap.add (anim);
		anim.init();
	}
	
	private void deactivate () {}
}
