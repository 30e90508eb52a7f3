package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Platform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectPlatform implements Effect {
	private final Platform platform;

	/**
	 * The platform spawned at pos; its type-1 entry comes earlier in the level table.
	 */
	public EffectPlatform(Position pos) {
		platform = Platform.get(pos);
	}

	public void activate() {
		platform.activate();
	}

	public void deactivate() {
		platform.deactivate();
	}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
