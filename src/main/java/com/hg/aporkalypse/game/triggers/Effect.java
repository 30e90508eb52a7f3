package com.hg.aporkalypse.game.triggers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What a trigger does when it fires, and undoes when a switch trigger's condition turns false.
 */
public interface Effect {

	void activate();

	void deactivate();

	void store(DataOutputStream stream) throws IOException;

	/** Restores after a save game is loaded; active is the owning trigger's saved state. */
	void restore(boolean active, DataInputStream inStream) throws IOException;
}
