/*
 * Spikes that, while active, cycle out and in every 3500 time units. While out they kill any
 * movable on their tile except a ghost DeathPig. toggle switches the cycle off, or restarts it
 * from step 0. spikeState is also the drawn frame and is saved with the active flag.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpikesTrap extends Placeable implements Tickable, Toggleable {

	private static final int OUT = 0;
	private static final int ANIM = 1;
	private static final int IN = 2;

	private int spikeState = OUT;

	private boolean active = true;
	private int startTime = 0;

	public SpikesTrap(final int z, final int y, final int x, final int imageId) {
		super(z, y, x, imageId);
		pushType = 0;
		startTime = GameData.TIME;
	}

	@Override
	public int getPushType(final MapObject entree) {
		return (!(entree instanceof DeathPig && ((DeathPig) entree)
				.isGhost()) && spikeState == OUT) ? 1 : 0;
	}

	@Override
	public void toggle() {
		active = !active;
		startTime = GameData.TIME;
	}

	@Override
	public void tick() {
		// When switched off, OUT spikes pass through ANIM and turn IN 100 units after the toggle;
		// spikes already IN stay IN.
		if (active) {
			final int timeTaken = GameData.TIME - startTime;
			// One step per 100 units over 35 steps: steps 0 and 10 are ANIM, 1 to 9 OUT, 11 to 34
			// IN. For example, timeTaken 2300 gives step 23, IN.
			final int val = timeTaken / 100 % 35;
			if (val == 0 || val == 10)
				spikeState = ANIM;
			else if (val < 10)
				spikeState = OUT;
			else
				spikeState = IN;
		} else if (spikeState == OUT)
			spikeState = ANIM;
		else if (GameData.TIME - startTime >= 100)
			spikeState = IN;

		if (spikeState == OUT) {
			final Movable figure = GameData.currentMap.getMovableAt(position);
			if (figure != null
					&& !(figure instanceof DeathPig && ((DeathPig) figure)
							.isGhost())) {
				figure.die();
			}
		}
	}

	@Override
	public void draw(final Graphics g, final int drawX, final int drawY,
			final Position drawTilePos) {
		Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY, imageId,
				spikeState, 33);
	}

	@Override
	public void store(final DataOutputStream stream) throws IOException {
		stream.writeBoolean(active);
		// An inactive trap is always saved as IN, so it restores retracted.
		if (!active)
			spikeState = IN;
		stream.writeByte(spikeState);
	}

	@Override
	public void restore(final DataInputStream inStream) throws IOException {
		active = inStream.readBoolean();
		spikeState = inStream.readByte();
	}
}
