/*
 * Queues a description box with a fixed text code and speaker each time the trigger activates;
 * nothing is undone or saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectText implements Effect {
	private final int textCode;
	private final int speaker;

	/**
	 * Shows text textCode in a description box; speaker 0 neutral, 1 angel, 2 devil, 3 pigtator.
	 */
	public EffectText(Position pos, int textCode, int speaker) {
		// The position is not kept; only the text code and speaker are used.
		this.textCode = textCode;
		this.speaker = speaker;
	}

	public void activate() {
		GameData.box.addDescriptionBox(textCode, speaker);
	}

	public void deactivate() {}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
