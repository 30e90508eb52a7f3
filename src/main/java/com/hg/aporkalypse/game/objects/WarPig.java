/*
 * A pig figure that can shoot. onAction starts a 200-unit firing phase, after which tick spawns a
 * BulletWeapon facing moveDirection. A 300-unit reload follows, and movement ticks are skipped in
 * both phases. Drawing takes its image from dirImages, plays the shot animation for 400 units
 * after the action and blinks while hurt. canInteractWith keeps Targets and living,
 * non-controllable enemies to a cone in front. Dying loses the level, and being blocked by a
 * non-controllable enemy hurts the pig.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Device;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WarPig extends MovingFigure {

	private static final int NONE 			= 0;
	private static final int FIRING 		= 1;
	private static final int RELOAD			= 2;
	
	/**
	 * Indexed by moveDirection; direction 2 uses entry 4 with Gfx.createFrameId(frame, 0, 2). draw
	 * adds 1 to an entry for moving images and drawAnimation adds 2 for shooting.
	 */
	private static final int[] dirImages = {0xc6, 0xcc, 0xc9, 0xc3, 0xc6};
	
	private int shootState = NONE;
	private int shootTime = 0;

	public WarPig(final int z, final int y, final int x) {
		super(z, y, x, 0xc3);
		this.slowTurn = true;
	}
	
	@Override
	public void die() {
		Game.onLoseLevel(super.position, 0x4d, this);
	}
	
	@Override
	public void onBlock(final MapObject blocked) {
		if (blocked instanceof Enemy && !((Enemy) blocked).isControllable()) {
			Game.onHurtPig(this);
		}
	}
	
	@Override
	public void onAction() {
		// A shot starts only with control allowed, moveType 0 and no shot or reload pending.
		if (controlAllowance && moveType == 0 && shootState == NONE) {
			if (Sound.isSoundAvailable(29))
				SoundHandler.queueSound(position, 29);
			Device.vibrate(200);
			shootState = FIRING;
			shootTime = GameData.TIME + 200;
		}
	}
	
	@Override
	public void tick() {
		if (shootState == NONE) {
			super.tick();
		} else if (shootState == RELOAD) {
			if (shootTime < GameData.TIME) {
				shootState = NONE;
			}
		} else {
			// The bullet appears on the first tick after the firing delay. RELOAD then lasts 300
			// units before normal ticks resume.
			if ( GameData.TIME > shootTime) {
				final BulletWeapon bullet = new BulletWeapon(position.z, position.y, position.x, moveDirection, 0, this);
				GameData.currentMap.add(bullet);
				shootState = RELOAD;
				shootTime = GameData.TIME + 300;
			}
		}
	}
	
	private void drawAnimation(final Graphics g, final int drawX, final int drawY) {
		int img = dirImages[moveDirection] + 2;
		if (moveDirection == 2) img = dirImages[4] + 2;
		int frame = 0;
		int timePassed;
		if (shootState == FIRING) {
			// In both phases timePassed is roughly the time since onAction: FIRING ends at start +
			// 200, RELOAD about start + 500. With 8 frames, timePassed 200 gives frame 4; from 400
			// the still image shows.
			timePassed = 200 - (shootTime - GameData.TIME);
		} else {
			timePassed = 500 - (shootTime - GameData.TIME);
		}
		if (timePassed < 400) {
			frame = Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X) * timePassed / 400;
		} else {
			img = dirImages[moveDirection];
			if (moveDirection == 2) img = dirImages[4];
		}
		int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
		int drawPosY = drawY - ySubpixels + zSubpixels;
		drawShadow(g, drawPosX, drawPosY);
		if (moveDirection == 2) {
			 frame = Gfx.createFrameId(frame, 0, 2);
		}
		Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
	}
	
	@Override
	public void draw(final Graphics g, int drawX, int drawY, final Position drawTilePos) {
		if (isFlashing) {
			// While hurt, every other 200-unit slot before hurtTimer is skipped. With 350 units
			// left the slot is 1, drawn; with 150 it is 0, skipped.
			if (GameData.TIME > GameData.hurtTimer) {
				isFlashing = false;
			} else if ((GameData.hurtTimer - GameData.TIME) / 200 % 2 == 0) return;
		}
		
		if (!position.equals(drawTilePos)) {
			drawX += -(drawTilePos.x - super.position.x) * Map.TILE_WIDTH;
			drawY += -(drawTilePos.y - super.position.y) * Map.TILE_HEIGHT + (drawTilePos.z - super.position.z) * Map.TILE_DEPTH;
		}
		
		// Reset on each draw so clipW > 0 only when generateDrawClip changed the clip and it must
		// be restored.
		clipX = 0;
		clipW = 0;
		clipY = 0;
		clipH = 0;
		if (moveType != 0 && moveType != 7 && moveType != 8) {
			generateDrawClip(g, drawTilePos, drawX, drawY);
		}
		if (shootState != NONE) {
			drawAnimation(g, drawX, drawY);
			if (clipW > 0) {
				g.setClip(clipX, clipY, clipW, clipH);
			}
		} else {
		
			int img = dirImages[moveDirection];
			if (moveDirection == 2)
				img = dirImages[4];
	
			int frame = 0;
			// A moveSpecialCondition 1 move, allowing one extra frame delay, plays the moving
			// image backwards. moveType 9 keeps the still image at frame 0, other moves play
			// forwards and standing animates the still image.
			if (moveSpecialCondition == 1
					&& GameData.TIME - moveStart < moveDuration + HG.CURRENT_DELAY) {
				img++;
				final int frameCount = Gfx.getImageProperty(img,
						Gfx.IMAGE_PROPERTY_FRAMES_X);
				frame = frameCount - GameData.TIME / 100 % frameCount - 1;
			} else if (moveType != 0) {
				if (moveType != 9) {
					img++;
					frame = GameData.TIME / 100 % Gfx.getImageProperty(img,
							Gfx.IMAGE_PROPERTY_FRAMES_X);
				}
			} else {
				frame = GameData.TIME / 100 % Gfx.getImageProperty(img,
						Gfx.IMAGE_PROPERTY_FRAMES_X);
			}
	
			int yOffset = 0;
			if (moveType == 7) {
				// SCALE * 16 / 8 is exactly 2 * SCALE pixels of lift.
				yOffset -= Config.SCALE * 16 / 8;
			}
			
			int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
			int drawPosY = drawY - ySubpixels + zSubpixels;
			drawShadow(g, drawPosX, drawPosY);
			
			if (moveDirection == 2) {
				frame = Gfx.createFrameId(frame, 0, 2);
			}
			Gfx.drawImage(g, drawPosX, drawPosY + yOffset, img, frame, 33);
	
			if (clipW > 0) {
				g.setClip(clipX, clipY, clipW, clipH);
			}
			
			drawSpotlight(g, drawX, drawY);
		}
	}
	
	@Override
	public void store(final DataOutputStream stream) throws IOException {
		super.store(stream);
	}
	
	@Override
	public void restore(final DataInputStream inStream) throws IOException {
		super.restore(inStream);
	}
	
	@Override
	public boolean canInteractWith(final MapObject mo) {
		boolean checkPosition = false;
		if (mo instanceof Target) {
			checkPosition = true;
		}
		// Only enemies that are alive and not controllable are checked.
		if (mo instanceof Enemy && !(((Enemy)mo).isDead()) && !(((Enemy)mo).isControllable())) {
			checkPosition = true;
		}
		
		if (checkPosition && mo instanceof Placeable) {
			final Position targetPos = ((Placeable) mo).position;
			final int diffY = targetPos.y - this.position.y;
			final int diffX = targetPos.x - this.position.x;
			// the target has to lie within the cone in front of the pig
			switch (moveDirection) {
			case 1:
				if (Math.abs(diffX) < -diffY) {
					return true;
				}
				break;
			case 2:
				if (Math.abs(diffY) < diffX) {
					return true;
				}
				break;
			case 3:
				if (Math.abs(diffX) < diffY) {
					return true;
				}
				break;
			case 4:
				if (Math.abs(diffY) < -diffX) {
					return true;
				}
				break;
			}
			return false;
		}
		return false;
	}
	
}
