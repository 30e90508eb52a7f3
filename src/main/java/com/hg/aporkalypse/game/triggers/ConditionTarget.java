package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Target;

public class ConditionTarget implements Condition {
	private boolean searched = false;
	private Target target = null;

	/**
	 * Satisfied while the target at the position is switched on by a hit. The target is looked up
	 * once.
	 */
	@Override
	public boolean check(Position position) {
		if (!searched) {
			for (int i = GameData.currentMap.objects.size() - 1; i >= 0; i--) {
				MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
				if (mo instanceof Target && position.equals(mo.getPosition())) {
					target = (Target) mo;
				}
			}
			searched = true;
		}
		return target != null && target.isOn();
	}
}
