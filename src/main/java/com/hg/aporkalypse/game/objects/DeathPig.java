package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Device;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pig that switches between pig and ghost form through a 500 ms fade. As a ghost it cannot push or
 * collect, can walk on clouds, has weight 0, and may jump to a target that is followed by a
 * teleport.
 */
public class DeathPig extends MovingFigure {

	/**
	 * States are written to saves as a single byte, so every value must fit in a byte. CAGED is
	 * drawn and restored like PIG.
	 */
	private static final int CAGED		= 5;
	private static final int PIG 		= 0;
	private static final int FADEOUT	= 1;
	private static final int GHOST		= 2;
	private static final int FADEIN		= 3;
	private static final int PORTING	= 4;
	
	private static final int FADE_IMG = 86;

	/**
	 * Indexed by moveDirection. Entry 4 is the image drawn mirrored for direction 2, and direction
	 * 2's own entry is only used as the offset base when mirroring.
	 */
	private static final int[] dirImages = { 
		222, 
		228, 
		225, 
		219, 
		222
	};

	private static final int[] dirImagesGhost = { 
		224, 
		230, 
		227, 
		221, 
		224
	};


	private int state = PIG;
	private int lastStateChange = 0;
	private int nextIdleTime = Util.random(1500);
	
	private boolean isDead = false;
	
	// Target when jumping
	private final Position portTarget;

	public DeathPig(int z, int y, int x) {
		super(z, y, x, 219);
		portTarget = new Position(0, 0, 0);
	}
	
	public void die() {
		if (!isDead) {
			isDead = true;
			Game.onLoseLevel(position, 74, this);
		}
	}

	/**
	 * A ghost hovering above a CLOUD tile skips the normal footing check, so it
	 * does not fall there.
	 */
	public void checkFooting() {
		if (isGhost()) {
			int lowerInfo = GameData.currentMap.getTileInfo(position.z - 1, position.y, position.x);
			if ((lowerInfo & 0x00ff) == Block.CLOUD)
				return;
		}
		super.checkFooting();
	}

	public void onBlock(MapObject blocked) {
		if (blocked instanceof Enemy && !((Enemy)blocked).isControllable())
			Game.onHurtPig(this);
	}

	/**
	 * Changes the caging of this pig. If caged, pig 
	 * is set to cage state and control is not allowed.
	 * If uncaged, control is allowed.
	 * 
	 * @param caged
	 */
	public void setCaged(boolean caged) {
		if (caged) {
			state = CAGED;
			allowControl(false);
		} else {
			allowControl(true);
		}
	}

	/**
	 * Transforms are only accepted while the pig stands still (moveType 0).
	 */
	public void onAction() {
		if (moveType == 0) {
			switch (state) {
			case PIG:
				// Turn ghost
				state = FADEOUT;

				if (Sound.isSoundAvailable(24))
					SoundHandler.queueSound(position, 24);

				lastStateChange = GameData.TIME;
				break;

			case GHOST:
				// Turn human again if not above unwalkable tile
				int lowerInfo = 
					GameData.currentMap.getTileInfo(position.z-1, position.y, position.x);
				// Turning back into a pig above a CLOUD tile is refused. Sound and vibration
				// give feedback, and the state stays GHOST.
				if ((lowerInfo & 0xff) == Block.CLOUD) {
					if (Sound.isSoundAvailable(23))
						SoundHandler.queueSound(position, 23);

					Device.vibrate(200);
					return;
				}
				state = FADEIN;
				lastStateChange = GameData.TIME;
				break;

			case FADEIN:
			case FADEOUT:
				{
					// Reverse transition state
					int timeMissing = 500 - (GameData.TIME - lastStateChange);
					lastStateChange = GameData.TIME - timeMissing;
					if (state == FADEOUT)
						state = FADEIN;
					else
						state = FADEOUT;
					break;
				}
			case CAGED:
				// A pig inside a cage regains control only by turning into a ghost.
				allowControl(true);
				
				// Turn ghost like a normal pig
				state = FADEOUT;
				if (Sound.isSoundAvailable(24))
					SoundHandler.queueSound(position, 24);
				lastStateChange = GameData.TIME;
				
				break;
			}
		}
	}

	public void moveFinish() {
		// When a ghost lands from a target jump, a 500 ms teleport to portTarget is chained
		// instead of finishing the move.
		if (moveType == 10 && state == GHOST) {
			// Chain a tele when landing after target
			// jump
			moveType = 6;
			xSubpixels = 0;
			ySubpixels = 0;
			zSubpixels = 0;
			moveGoal.set(portTarget);
			clone.position.set(portTarget);
			moveDuration = 500;
			moveStart = GameData.TIME;
			// Removed and added again so the map files the clone under its new position.
			GameData.currentMap.remove(clone);
			GameData.currentMap.add(clone);
			
		} else {	

			// At the end of a teleport the pig takes the clone's position, and the camera and
			// current pig index switch to this pig.
			if (moveType == 6 && state == GHOST) {
				position.set(clone.position);
				GameData.camera = new CharacterCamera(this, GameData.camera);
				GameData.currentPigIndex = GameData.currentMap.characters.indexOf(this);
			}
			
			super.moveFinish();
		}
	}

	/**
	 * Attempts to jump to the specified target. Some restrictions
	 * apply and the jump might fail.
	 * 
	 * @param target Target to be jumped to
	 */
	public void jumpTo(Position target) {
		// Don't allow jumping if the pig is not a ghost
		if (!isGhost())
			return;
		
		// Start jump and chain a tele afterwards
		moveType = 10;
		portTarget.set(target);
		GameData.currentMap.tagForMove(this);
	}
	
	public boolean isGhost() {
		// PORTING counts as ghost, so jumps and hovering also work during it.
		return state == GHOST || state == PORTING;
	}

	public void tick() {
		switch (state) {
		case CAGED:
			// Wait for release
			break;
		case GHOST:
			// During a teleport the ghost skips normal movement and only waits for moveDuration to
			// pass.
			if (moveType == 6) {
				if (GameData.TIME - moveStart >= moveDuration) {
					// Teleport time is over, finish it
					GameData.currentMap.tagForMove(this);
				}
			
				break;
			}
			// Fall trough
		case PIG:
			// Both cases
			super.tick();
			break;
		case FADEOUT:
			{
				// DeathPig is transforming into a ghost
				int timeTaken = GameData.TIME - lastStateChange;
				// The ghost capabilities are only granted once the fade is complete.
				if (timeTaken >= 500) {
					// Finish transform
					state = GHOST;
					// Allow flying
					mayPush = false;
					mayCollect = false;
					mayCloudWalk = true;
					
					lastStateChange = GameData.TIME;
					weight = 0;
				}
				break;
			}
		case FADEIN:
			{
				// DeathPig is transforming into a human
				int timeTaken = GameData.TIME - lastStateChange;
				if (timeTaken >= 500) {
					// Finish transform
					weight = 1;
					mayPush = true;
					mayCollect = true;
					mayCloudWalk = false;
					
					// Tag for maybe falling into hole
					GameData.currentMap.tagForMove(this);
					collect(position);
					
					// Finish transform, no sound here since the action
					// sound above is enough
					state = PIG;
					lastStateChange = GameData.TIME;
					
					// Objects are ordered by position, so the scan starts at this tile's first
					// entry and stops at the first object belonging to another tile. Clones are
					// resolved so a cage moving in still counts.
					int idx = GameData.currentMap.getPlaceableIndexFor(position);
					int olen = GameData.currentMap.objects.size();
					for (int i = idx; i < olen; i++) {
						MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
						
						// Break if out of bounds
						if (!position.equals(mo.getPosition()))
							break;
						if (mo instanceof MovementClone)
							mo = ((MovementClone)mo).original;
						if (mo instanceof Cage)
							setCaged(true);
					}
				}
				break;
			}
		case PORTING:
			{
				// Don't allow any stuff to be pushed or whatever while porting. 
				// Just fade out.
				int timeTaken = GameData.TIME - lastStateChange;
				if (timeTaken >= 500) {
					// Finish property change, set to normal ghost
					state = GHOST;
					lastStateChange = GameData.TIME;
				}
				break;
			}
		}
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		if (isFlashing) {
			// While hurt, the pig is hidden in every other 200 ms slice. For example, with 0–199
			// ms left it is hidden, and with 200–399 ms left it is shown.
			if (GameData.TIME > GameData.hurtTimer) {
				isFlashing = false;
			} else if ((GameData.hurtTimer - GameData.TIME) / 200 % 2 == 0) {
				return;
			}
		}
		
		// Shifts the drawing origin when the pig is drawn as part of another tile.
		if (!position.equals(drawTilePos)) {
			drawX += -(drawTilePos.x - position.x) * Map.TILE_WIDTH;
			drawY += -(drawTilePos.y - position.y) * Map.TILE_HEIGHT + (drawTilePos.z - position.z) * Map.TILE_DEPTH;
		}
		
		int img;
		int frame;
		int drawPosX;
		int drawPosY;
		
		clipX = 0;
		clipW = 0;
		clipY = 0;
		clipH = 0;
		if (moveType != 0 && moveType != 7
						  && moveType != 8) {
			// No clipping while standing, just moving
			generateDrawClip(g, drawTilePos, drawX, drawY);
		}
		
		switch (state) {
		case FADEIN:
			{
				int timeTaken = GameData.TIME - lastStateChange;
				if (timeTaken < 500) {
					int frameCount = Gfx.getImageProperty(FADE_IMG, Gfx.IMAGE_PROPERTY_FRAMES_X);
					// Maps 0–499 ms onto the fade frames. With 8 frames, 250 ms gives frame 4. The
					// first half shows the ghost, the second half the pig.
					int frame2 = timeTaken * frameCount / 500;
					img = 0;
					frame = 0;
					if (frame2 < frameCount/2) {
						if (moveDirection == 2) {
							img = dirImagesGhost[4];
							frame = Gfx.createFrameId(0, 0, 2);
						} else {
							img = dirImagesGhost[moveDirection];
						}
					} else {
						if (moveDirection == 2) {
							img = dirImages[4];
							frame = Gfx.createFrameId(0, 0, 2);
						} else {
							img = dirImages[moveDirection];
						}
					}
					
					drawPosX = (drawX - Map.TILE_WIDTH/2) - xSubpixels;
					drawPosY = (drawY - ySubpixels) + zSubpixels;
					
					drawShadow(g, drawPosX, drawPosY);
					Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
					Gfx.drawImage(g, drawPosX, drawPosY, FADE_IMG, frame2, 33);
					break;
				}
				// Transform time is over, draw as pig
			}
		case CAGED:
			// Caged pig is drawn like a normal pig
		case PIG:
			img = dirImages[moveDirection];
			frame = 0;
			
			if (moveSpecialCondition == 1 &&
					GameData.TIME - moveStart < moveDuration + HG.CURRENT_DELAY) {
				// Desperate attempt to move
				img += 1;
				frame = 1;
			} else if (moveType != 0) {
				if (moveType != 9) {
					// Moving, set stepping frame
					img += 1;
					frame = GameData.TIME / 100 % 4; 
				}
			} else {
				// Not moving, set random idle animation if 
				// it is time for one
				if (GameData.TIME > nextIdleTime) {
					frame = GameData.TIME / 100 % 2;
					if (GameData.TIME - nextIdleTime > 1000)
						nextIdleTime = GameData.TIME + Util.random(1500, 3500);
				}
			}
			
			if (moveDirection == 2) {
				// Mirror animation for this direction
				img = dirImages[4] + img - dirImages[moveDirection];
				frame = Gfx.createFrameId(frame, 0, 2);
			}
			
			drawPosX = (drawX - Map.TILE_WIDTH/2) - xSubpixels;
			drawPosY = (drawY - ySubpixels) + zSubpixels;
			drawShadow(g, drawPosX, drawPosY);
			Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
			if (moveType == 6) {
				// Blende eigenstaendig ueberlagern				
				int timeTaken = GameData.TIME - moveStart;
				// The teleport overlay advances with progress; moveDuration is 500 here.
				int effFrame = Gfx.getImageProperty(FADE_IMG, Gfx.IMAGE_PROPERTY_FRAMES_X) * timeTaken / moveDuration;
				Gfx.drawImage(g, drawPosX, drawPosY, FADE_IMG, effFrame, 33);
			}
			break;

		case FADEOUT:
			{
				int timeTaken = GameData.TIME - lastStateChange;
				if (timeTaken < 500) {
					int frameCount = Gfx.getImageProperty(FADE_IMG, Gfx.IMAGE_PROPERTY_FRAMES_X);
					// The frames run backwards, so the pig is shown first and the ghost in the
					// second half.
					int frame2 = frameCount - 1 - timeTaken * frameCount / 500;
					img = 0;
					frame = 0;
					if (frame2 < frameCount/2) {
						if (moveDirection == 2) {
							img = dirImagesGhost[4];
							frame = Gfx.createFrameId(0, 0, 2);
						} else {
							img = dirImagesGhost[moveDirection];
						}
					} else {
						if (moveDirection == 2) {
							img = dirImages[4];
							frame = Gfx.createFrameId(0, 0, 2);
						} else {
							img = dirImages[moveDirection];
						}
					}
					
					drawPosX = (drawX - Map.TILE_WIDTH/2) - xSubpixels;
					drawPosY = (drawY - ySubpixels) + zSubpixels;
					
					drawShadow(g, drawPosX, drawPosY);
					Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
					Gfx.drawImage(g, drawPosX, drawPosY, FADE_IMG, frame2, 33);
					break;
				}
				// Transform time is over, draw as ghost
			}

		case GHOST:
			img = dirImagesGhost[moveDirection];
			frame = GameData.TIME / 100 % 6;
			
			if (moveDirection == 2) {
				// Mirror animation for this direction
				img = dirImagesGhost[4];
				frame = Gfx.createFrameId(frame, 0, 2);
			}
			
			// Hovering ghost, draw with lower anchor and 
			// hover up and down with delta y
			drawPosX = (drawX - Map.TILE_WIDTH/2) - xSubpixels;
			drawPosY = (drawY - ySubpixels) + zSubpixels;
			
			// Hover offsets cycle 0,1,2,3,2,1 every 900 ms.
			int delta = GameData.TIME / 150 % 6;
			if (delta >= 3)
				delta = 6 - delta;
			
			drawShadow(g, drawPosX, drawPosY);
			Gfx.drawImage(g, drawPosX, drawPosY + delta, img, frame, 33);
			break;

		case PORTING:
			{
				int timeTaken = GameData.TIME - lastStateChange;
			}
			break;
		}
		
		if (clipW > 0) {
			// Clipping active
			g.setClip(clipX, clipY, clipW, clipH);
		}
		drawSpotlight(g, drawX, drawY);
	}

	public void store(DataOutputStream stream) throws IOException {
		super.store(stream);
		
		// Finish transforms directly to border values in the save; the live pig fades on
		int savedState = state;
		if (state == FADEIN)
			savedState = PIG;
		else if (state == FADEOUT)
			savedState = GHOST;
		else if (state == PORTING)
			savedState = GHOST;
		
		stream.writeByte(savedState);
	}
	
	public void restore(DataInputStream inStream) throws IOException {
		super.restore(inStream);
		state = inStream.readByte();
		if (state == CAGED) {
			setCaged(true);
		} else {
			// Any state other than CAGED gets control back.
			setCaged(false);
		}
		
		// Saved idle times are not kept, so the next idle is scheduled from the current clock.
		nextIdleTime = GameData.TIME + Util.random(1500, 3500);
		
		// Reset caps
		switch (state) {
		// Only GHOST needs its capabilities restored, since fades are never saved.
		case GHOST:
			mayPush = false;
			mayCollect = false;
			mayCloudWalk = true;
			weight = 0;
			break;
		}
	}
}
