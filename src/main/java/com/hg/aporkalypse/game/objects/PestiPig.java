package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * The pest pig: walks over plague blocks, and its action lets out a stink in front of it that
 * takes over an enemy it reaches.
 */
public class PestiPig extends MovingFigure {

	/** Indexed by moveDirection 0-4; image + 1 is the walk sheet, + 2 the stink sheet. */
	private static final int[] dirImages = { 210, 216, 213, 207, 210 };

	private static final int STINK_TIME = 400;

	private boolean dead = false;
	/** End of the stink animation, or -1. */
	private int stinkTime = -1;

	public PestiPig(int z, int y, int x) {
		super(z, y, x, 207);
		mayPlagueWalk = true;
	}

	@Override
	public void die() {
		if (!dead) {
			dead = true;
			Game.onLoseLevel(position, 76, this);
		}
	}

	@Override
	public void onBlock(MapObject blocked) {
		if (blocked instanceof Enemy && !((Enemy) blocked).isControllable()) {
			Game.onHurtPig(this);
		}
	}

	/** While controllable, still and not stinking already, the stink animation starts. */
	@Override
	public void onAction() {
		if (controlAllowance && moveType == 0 && stinkTime < 0) {
			stinkTime = GameData.TIME + STINK_TIME;
		}
	}

	@Override
	public void tick() {
		if (stinkTime < 0) {
			super.tick();
		} else if (GameData.TIME >= stinkTime) {
			stinkTime = -1;
			Position front = new Position(position);
			front.add(new Position(MOVE_MATRIX[moveDirection]));
			if (GameData.currentMap.isPositionValid(front)) {
				GameData.currentMap.add(new PestStink(front));
			}
		}
	}

	@Override
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		if (isFlashing) {
			if (GameData.TIME > GameData.hurtTimer) {
				isFlashing = false;
			} else if ((GameData.hurtTimer - GameData.TIME) / 200 % 2 == 0) {
				return;
			}
		}
		drawX -= (drawTilePos.x - position.x) * Map.TILE_WIDTH;
		drawY += -(drawTilePos.y - position.y) * Map.TILE_HEIGHT + (drawTilePos.z - position.z) * Map.TILE_DEPTH;
		int img = dirImages[moveDirection];
		int frame;
		if (stinkTime >= 0) {
			img += 2;
			frame = Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X) * (STINK_TIME - (stinkTime - GameData.TIME)) / (STINK_TIME + 1);
		} else {
			if (moveType != 0 && moveType != 9) {
				img++;
			}
			frame = GameData.TIME / 100 % Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X);
		}
		int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
		int drawPosY = drawY - ySubpixels + zSubpixels;
		drawShadow(g, drawPosX, drawPosY);
		Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
		drawSpotlight(g, drawX, drawY);
	}
}
