/*
 * Holds true while any character on the current map stands exactly on the checked position; it
 * keeps no state and rescans the character list on every call.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MovingFigure;

public class ConditionPigEnter implements Condition {

	@Override
	public boolean check(Position position) {
		for (int i = GameData.currentMap.characters.size()-1; i >= 0; i--) {
			MovingFigure cur = GameData.currentMap.characters.elementAt(i);
			if (cur.position.equals(position)) {
				return true;
			}
		}
		return false;
	}

}
