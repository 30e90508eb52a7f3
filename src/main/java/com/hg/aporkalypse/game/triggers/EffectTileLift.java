package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.BalanceBlocks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EffectTileLift implements Effect {
	private final Position position;
	private boolean lifted = false;

	/**
	 * Lifts the column at pos one layer, with what stands on it; deactivate lowers it again.
	 */
	public EffectTileLift(Position pos) {
		position = new Position(pos);
	}

	public void activate() {
		if (!lifted) {
			lifted = true;
			BalanceBlocks.shiftColumn(position, true);
		}
	}

	public void deactivate() {
		if (lifted) {
			lifted = false;
			BalanceBlocks.shiftColumn(position, false);
		}
	}

	public void store(DataOutputStream stream) throws IOException {
		stream.writeBoolean(lifted);
	}

	/** The freshly loaded map gets the lift again if it was applied. */
	public void restore(boolean active, DataInputStream inStream) throws IOException {
		if (inStream.readBoolean()) {
			activate();
		}
	}
}
