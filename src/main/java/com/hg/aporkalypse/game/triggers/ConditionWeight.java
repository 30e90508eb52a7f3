/*
 * Holds true when the accumulated weight on the checked position reaches the goal, and mirrors
 * that result onto a WeightButton on the same cell. The button lookup runs only on the first
 * check; searched then stops it from repeating, even when no button was found.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.WeightButton;

public class ConditionWeight implements Condition {
	public boolean searched = false;
	public WeightButton button = null;
	public final int goalWeight;
	
	public ConditionWeight (int goalWeight) {
		// Zero or negative goals, including the 0 the factory uses for unparsable input, become 1.
		if (goalWeight > 0) {
			this.goalWeight = goalWeight;
		}
		else {
			this.goalWeight = 1;
		}
	}
	
	public boolean check (Position position) {
		boolean satisfied = true;
		
		if (!searched) {
			int idx = GameData.currentMap.getPlaceableIndexFor (position);
			int olen = GameData.currentMap.objects.size();
			// The scan starts at the index getPlaceableIndexFor returns and stops at the first
			// object on a different cell, keeping the first WeightButton it meets.
			for (int i = idx; i < olen ; i++) {
				MapObject mo = (MapObject) GameData.currentMap.objects.elementAt (i);
				if (!position.equals (mo.getPosition())) {
					break;
				}
				
				if (mo instanceof WeightButton) {
					button = (WeightButton)mo;
					break;
				}
			}
			
			searched = true;
		}
		
		int accuWeight = GameData.currentMap.getWeight(position);
		if (accuWeight < goalWeight) {
			satisfied = false;
		}
		
		if (button != null) {
			button.setPressed (satisfied);
		}
		
		return satisfied;
	}
}
