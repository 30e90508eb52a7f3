/*
 * Sets GameData.levelWon on every activate; deactivate does not clear it and nothing is saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectLevelWin implements Effect {

	/**
	 * Wins a level whose end condition (1-3) waits for levelWon.
	 */
	public void activate() {
		GameData.levelWon = true;
	}

	public void deactivate() {}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
