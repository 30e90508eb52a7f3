/*
 * A gate of one of two kinds that opens only for a push item of its own kind. It lets matching
 * enemies and items through while closed. tick finds such a key on the gate's tile and blinks for
 * 400 time units. It then sets closeState to 1, hides the image and kills the key. store and
 * restore keep closeState and a frame value, where 63 marks the hidden gate.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpecialGate extends Door {

	public static final int HEAVEN = 0;
	public static final int HELL = 1;
	
	private int type = HEAVEN;

	private PushItem myKey = null;

	/**
	 * Image id 62 gives a HELL gate and 66 a HEAVEN gate; any other id keeps the HEAVEN default.
	 */
	public SpecialGate(final Position pos, final int imageId) {
		super(pos, imageId);
		if (imageId == 62)
			type = HELL;
		else if (imageId == 66)
			type = HEAVEN;
		frame = 0;
	}

	@Override
	public int getPushType(final MapObject entree) {
		int result = 0;
		// Push type 1 only while the gate is unopened or still blinking. Angel enemies at HEAVEN,
		// non-angels at HELL and items 0x98 or 0x99 matching the kind get 0.
		if ((closeState != 1 || animStart != 0)) {
			if (entree instanceof Enemy) {
				final boolean enemyAngel = ((Enemy) entree).isAngel();
				if (!(enemyAngel && type == HEAVEN || !enemyAngel && type == HELL)) {
					result = 1;
				}
			} else if (entree instanceof PushItem) {
				final PushItem item = (PushItem) entree;
				if (!(item.imageId == 0x98 && type == HEAVEN || item.imageId == 0x99 && type == HELL)) {
					result = 1;

				}
			} else {
				result = 1;
			}
		}

		return result;
	}
	
	public int getSpecialType() {
		return type;
	}

	@Override
	public void stuckInClosingDoor(final Placeable placeable) {
		if (placeable instanceof Enemy) {
			final boolean enemyAngel = ((Enemy) placeable).isAngel();
			if (enemyAngel && type == HEAVEN || !enemyAngel && type == HELL) {
				return;
			}
		} else if (placeable instanceof PushItem) {
			final int img = ((PushItem) placeable).imageId;
			if (type == HEAVEN && img == 0x98 || type == HELL && img == 0x99) {
				return;
			}
		}
		super.stuckInClosingDoor(placeable);
	}

	@Override
	public void tick() {
		if (closeState == 0) {
			if (this.imageId != -1)
				frame = GameData.TIME / 100 % Gfx.getImageProperty(imageId,
						Gfx.IMAGE_PROPERTY_FRAMES_X);
			if (animStart == 0) {
				final int pix = GameData.currentMap
						.getPlaceableIndexFor(position);
				final int olen = GameData.currentMap.objects.size();
				// Scanning stops at the first object on another tile, so objects sharing a tile
				// must sit together from getPlaceableIndexFor onward.
				for (int i = pix; i < olen; i++) {
					final MapObject mo = (MapObject) GameData.currentMap.objects
							.elementAt(i);
					if (!mo.getPosition().equals(position)) {
						break;
					}
					if (mo instanceof PushItem) {
						final int img = ((PushItem) mo).imageId;
						if (type == HEAVEN && img == 0x98 || type == HELL
								&& img == 0x99) {
							this.animStart = GameData.TIME;
							myKey = (PushItem) mo;
							myKey.setDoorMatch(this);
							myKey.unmark();
							myKey.pushType = 1;
							SoundHandler.queueSound(position, 0x10);
						}
					}
				}
			} else {
				// Blinks in 100-unit steps: timeTaken 150 gives step 1, odd, so the gate image
				// shows; 250 gives 2 and hides it.
				final int timeTaken = GameData.TIME - this.animStart;
				if (timeTaken >= 400) {
					this.animStart = 0;
					this.closeState = 1;
					this.imageId = -1;
					myKey.deleteDoorMatch();
					myKey.die();
				} else if (timeTaken / 100 % 2 == 0)
					imageId = -1;
				else
					imageId = type == HELL ? 0x3e : 0x42;
			}
		}
	}

	@Override
	public void store(final DataOutputStream stream) throws IOException {
		// closeState 1 is saved as frame 63 and 0 as frame 0, which lets restore clear imageId for
		// an opened gate.
		stream.writeByte(closeState);
		if (closeState == 1)
			frame = 63;
		else if (closeState == 0)
			frame = 0;
		stream.writeByte(frame);

	}

	@Override
	public void restore(final DataInputStream inStream) throws IOException {
		closeState = inStream.readByte();
		frame = inStream.readByte();
		if (frame == 63) {
			imageId = -1;
			frame = 0;
		}
	}
}
