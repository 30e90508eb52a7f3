package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.SpecialGate;

/**
 * A win trigger of the last level: once the watched figure has left the map (it died), its gate
 * opens, or without a gate the level is won. Then the watch ends.
 */
public class LifeWatch implements Tickable {
	private final SpecialGate gate;
	private final Movable watched;
	private boolean seen = false;

	public LifeWatch(SpecialGate gate, Movable watched) {
		this.gate = gate;
		this.watched = watched;
	}

	public void tick() {
		boolean onMap = GameData.currentMap.objects.contains(watched);
		if (onMap) {
			seen = true;
		} else if (seen) {
			if (gate != null) {
				gate.open();
			} else {
				GameData.levelWon = true;
			}
			GameData.currentMap.remove(this);
		}
	}
}
