package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Movement;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Door with a 400 ms open or close animation. A copy one tile above takes the same push type, so
 * the door blocks two levels.
 */
public class Door extends Placeable implements Tickable, Toggleable {
	
	// -- Contants ----------------------------------------------------
	
	public static final int CLOSED = 0;
	public static final int OPEN = 1;
	public static final int TRAP = 2;
	
	// -- Members -----------------------------------------------------
	
	public int closeState = CLOSED;
	
	protected int frame = 0;
	protected int animStart = 0;
	
	protected Placeable clone = null;
	
	protected Placeable createDoorCopy() {
		return new DoorCopy(position.z + 1, position.y, position.x);
	}
	
	/**
	 * Passable only when fully open and still. While closing, push items may still enter. Opening
	 * doors block.
	 */
	public int getPushType(MapObject entree) {
		if (closeState == OPEN && animStart == 0)
			return 0;
		else if (closeState == CLOSED && animStart != 0 && entree instanceof PushItem)
			return 0;
		else
			return 1;
	}

	// -- Methods -----------------------------------------------------

	public Door(Position pos, int imageId) {
		super(pos.z, pos.y, pos.x, imageId);
		frame = 0;
		// Doors start closed and therefore blocking.
		pushType = 1;
		
		// Insert a copy one level above the door that shares
		// the door's push type, so the door also blocks
		// the tile above it.
		
		clone = createDoorCopy();
		// Subclasses may return null to have no copy above.
		if (clone != null) {
			GameData.currentMap.add(clone);
		}
	}
	
	public void tick() {
		if (animStart != 0) {
			int timeTaken = GameData.TIME - animStart;
			if (timeTaken >= 400) {
				// Animation done, reset all
				animStart = 0;
				
				// When fully closed, anything left in the doorway is crushed. When fully open,
				// things resting on top may fall.
				if (closeState == CLOSED) {
					// Landed in closed state;
					frame = 0;
					killCheck();
				} else if (closeState == OPEN) {
					// Landed in open state, set max frame
					frame = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X) - 1;
					fallCheck();
				}
				
				
			} else {
				// Animation
				int oldFrame = frame;
				// Frame grows with elapsed time. For example, 5 frames at 200 ms gives frame 2.
				// Closing counts the frames down.
				frame = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X)*timeTaken/400;
				if (closeState == CLOSED) {
					frame = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X) - 1 - frame;
					// Crushes as soon as the closed frame is first reached, not only when the
					// animation ends; oldFrame stops this from repeating for the same frame.
					if (frame == 0 && oldFrame != frame) {
						killCheck();
					}
				}
			}
		}
	}
	
	public void onSpawn() {
	}
	
	public void toggle() {
		if (closeState == Door.OPEN) {
			close();
		} else if (closeState == Door.CLOSED) {
			open();
		}
		
		// The sound is queued even when a TRAP door does not change.
		SoundHandler.queueTriggerSound(21);
	}
	
	public void open() {
		if (animStart == 0) {
			// Only open when actually closed
			if (closeState != Door.OPEN) {
				animStart = GameData.TIME;
				closeState = Door.OPEN;
				pushType = 0;
			}
		} else {
			// Only turnaround from closing to opening
			if (closeState != Door.OPEN) {
				// Reverses mid-animation without jumping. For example, 100 ms into closing gives
				// animStart = TIME − 300, and opening finishes 100 ms later.
				int timeMissing = 400 - (GameData.TIME - animStart);
				animStart = GameData.TIME - timeMissing;
				closeState = Door.OPEN;
				pushType = 0;
			}
		}
	}
	
	public void close() {
		if (animStart == 0) {
			// Only close when actual not closed
			if (closeState != Door.CLOSED) {
				animStart = GameData.TIME;
				closeState = Door.CLOSED;
				pushType = 1;
			}
		} else {
			// Only turnaround from opening to closing
			if (closeState != Door.CLOSED) {
				int timeMissing = 400 - (GameData.TIME - animStart);
				animStart = GameData.TIME - timeMissing;
				closeState = Door.CLOSED;
				pushType = 1;
			}
		}
	}
	
	public void stuckInClosingDoor(Placeable placeable) {
		if (placeable instanceof Movable) {
			((Movable)placeable).die();
		}
	}
	
	/**
	 * Checks both the door tile and the tile of the copy. Objects are ordered by position, so each
	 * scan ends at the first object on another tile.
	 */
	private void killCheck() {
		// Check for stuff in way
		int maxZ = position.z;
		if (clone != null) {
			maxZ = Math.max(maxZ, clone.position.z);
		}
		
		for (int z = position.z; z <= maxZ; z++) {
			int startIndex = GameData.currentMap.getPlaceableIndexFor(z, position.y, position.x);
			int olen = GameData.currentMap.objects.size();
			for (int i = startIndex; i < olen; i++) {
				// Break loop when position not equaling anymore
				MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
				if (!mo.getPosition().equals(z, position.y, position.x))
					break;
				
				boolean isClone = false;
				if (mo instanceof MovementClone) {
					mo = ((MovementClone)mo).original;
					isClone = true;
				}
				
				if (mo instanceof Placeable) {
					Placeable blocker = (Placeable)mo;
					if (blocker != this) {
						if (blocker instanceof HungerPig) {
							// Allow hunger pig to eat stuff and
							// walk trough closing doors
							if (isClone && ((HungerPig)blocker).isEating())
								continue;
						}
						
						stuckInClosingDoor(blocker);
					}
				}
			}
		}
	}
	
	private void fallCheck() {
		// Check for stuff potentially falling down
		
		// Look for stuff above door
		int z = position.z + 1;
		
		if (clone != null) {
			// Also check 1 level above that if possible
			z = Math.max(z, clone.position.z + 1);
		}
		
		int startIndex = GameData.currentMap.getPlaceableIndexFor(z, position.y, position.x);
		int olen = GameData.currentMap.objects.size();
		for (int i = startIndex; i < olen; i++) {
			// Break loop when position not equaling anymore
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
			if (!mo.getPosition().equals(z, position.y, position.x))
				break;

			if (mo instanceof MovementClone) {
				mo = ((MovementClone)mo).original;
			}
			
			// Only movable stuff can fall
			if (mo instanceof Movable) {
				Movement mov = new Movement((Movable)mo);
				GameData.currentMap.add(mov);
			}
		}
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePosition) {
		Gfx.drawImage(g, drawX, drawY, imageId, frame, 40);
	}
	
	public void store(DataOutputStream stream) throws IOException {
		// Finish animations directly to end position
		stream.writeByte(closeState);
		if (closeState == Door.OPEN) {
			frame = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X) - 1;
		} else if (closeState == Door.CLOSED) {
			frame = 0;
		}
		stream.writeByte(frame);
	}
	
	public void restore(DataInputStream inStream) throws IOException {
		closeState = inStream.readByte();
		frame = inStream.readByte();
	}
	
	/**
	 * Invisible blocker placed above the door that always reports the door's current push type.
	 */
	public class DoorCopy extends Placeable {
		public DoorCopy(int z, int y, int x) {
			super(z, y, x, -1);
		}

		public void draw(Graphics g, int drawX, int drawY,
						 Position drawTilePosition) {
		}
		
		public int getPushType(MapObject entree) {
			return Door.this.getPushType(entree);
		}
	}
}
