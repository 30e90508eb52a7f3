package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Lever;
import com.hg.aporkalypse.game.objects.MapObject;

public class ConditionLever implements Condition {
	private boolean searched = false;
	private Lever lever = null;

	/**
	 * Satisfied while the lever at the position is switched on. The lever is looked up once.
	 */
	@Override
	public boolean check(Position position) {
		if (!searched) {
			for (int i = GameData.currentMap.objects.size() - 1; i >= 0; i--) {
				MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
				if (mo instanceof Lever && position.equals(mo.getPosition())) {
					lever = (Lever) mo;
				}
			}
			searched = true;
		}
		return lever != null && lever.isOn();
	}
}
