/*
 * Sets the actionsBlocked flag of each hunger pig among the map's characters to the opposite of
 * allow on activate, remembering each former flag by character index; deactivate writes those
 * flags back by the same index. Nothing is saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.objects.HungerPig;
import com.hg.aporkalypse.game.objects.MovingFigure;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectAllowActions implements Effect {
	private final boolean allow;
	/**
	 * Former flags by character index; empty until the first activate, so a deactivate before then
	 * changes nothing.
	 */
	private boolean[] previous = new boolean[0];

	public EffectAllowActions(boolean allow) {
		this.allow = allow;
	}

	/**
	 * Allows or blocks the actions of every hunger pig; deactivate gives each its former state.
	 */
	public void activate() {
		previous = new boolean[GameData.currentMap.characters.size()];
		for (int i = 0; i < previous.length; i++) {
			MovingFigure figure = GameData.currentMap.characters.elementAt(i);
			if (figure instanceof HungerPig) {
				previous[i] = ((HungerPig) figure).actionsBlocked;
				((HungerPig) figure).actionsBlocked = !allow;
			}
		}
	}

	public void deactivate() {
		// Bound by both lengths, so a characters list that shrank since activate is not read past
		// its end.
		for (int i = 0; i < previous.length && i < GameData.currentMap.characters.size(); i++) {
			MovingFigure figure = GameData.currentMap.characters.elementAt(i);
			if (figure instanceof HungerPig) {
				((HungerPig) figure).actionsBlocked = previous[i];
			}
		}
	}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
