/*
 * Carries only a delay value; activate, deactivate, store and restore do nothing, so any pause
 * comes from whoever reads getDelay.
 */
package com.hg.aporkalypse.game.triggers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectDelay implements Effect {
	private final int delay;

	/**
	 * Holds the trigger's remaining effects for delay units of GameData.TIME.
	 */
	public EffectDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	public void activate() {}

	public void deactivate() {}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
