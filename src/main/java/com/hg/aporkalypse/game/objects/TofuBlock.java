/*
 * A pushable block that collapses under load. Each tick it sums the weights stacked on its column.
 * Reaching weightLimit starts a destruction timer, freezes characters above and plays a crumble
 * animation. 600 time units after the trigger it frees them, queues a Movement for movables one
 * level up and drops its push type to 0. It is destroyed after 900. Being blocked, or entered from
 * above, makes it wobble for at least 500 units.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Movement;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.util.Vector;

public class TofuBlock extends PushItem {

	public static final int BLOCK_TOFU_DISAPPEAR_DURATION = 700;
	public static final int TOFU_BLOCK_TOP_OBJECT_FALLDOWN_TIMER = 400;
	public static final int TOFU_BLOCK_WOBBLE_TIME = 500;

	/**
	 * -1 means no wobble; otherwise the time the wobble began.
	 */
	private int wobbletime = -1;
	private int wobbleframe = 0;
	/**
	 * Collects HG.CURRENT_DELAY so wobbleframe moves on once per 100 units whatever the tick
	 * length.
	 */
	private int wobbledelay = 0;
	private int weightLimit = 2;
	private int destructionStart = 0;
	private final Position posBuffer = new Position(0, 0, 0);
	/**
	 * Characters frozen by this block, so giveControl gives control back only to them.
	 */
	private Vector<MovingFigure> immovableObjects = new Vector<MovingFigure>();

	public TofuBlock(final int z, final int y, final int x, final int imageId) {
		super(z, y, x, imageId);
		pushType = 1;
		weight = 1;
	}

	@Override
	public void tick() {
		int currentWeight = 0;
		// Weights of Placeables stacked straight above are summed across levels while each cell
		// has low byte 0 and BIT_OBJECT set. The scan stops once the sum reaches weightLimit.
		for (int z = position.z + 1; z < GameData.currentMap.RESOLUTION_Z
				&& (GameData.currentMap.map[z][position.y][position.x] & 0xFF) == 0
				&& (GameData.currentMap.map[z][position.y][position.x] & Map.BIT_OBJECT) != 0; z++) {
			posBuffer.set(z, position.y, position.x);
			final int index = GameData.currentMap
					.getPlaceableIndexFor(posBuffer);
			final int objectCount = GameData.currentMap.objects.size();
			for (int i = index; i < objectCount; i++) {
				final MapObject ob = (MapObject) GameData.currentMap.objects.elementAt(i);
				if (!ob.getPosition().equals(z, position.y, position.x)) {
					break;
				}
				if (ob instanceof Placeable) {
					currentWeight += ((Placeable) ob).weight;
				}
			}
			if (currentWeight >= weightLimit)
				break;
		}

		if (destructionStart == 0 && currentWeight >= weightLimit) {
			// destruction underway
			if (Sound.isSoundAvailable(0x25))
				SoundHandler.queueSound(position, 0x25);
			// Set 200 units ahead, so the push type changes once TIME passes this plus 400 and
			// destruction once it passes this plus 700: 600 and 900 after the trigger.
			destructionStart = GameData.TIME + TOFU_BLOCK_TOP_OBJECT_FALLDOWN_TIMER / 2;
			denyControl();
		} else if (destructionStart != 0) {
			// The pushType test lets this branch run once; destruction can only follow on a later
			// tick. destroy resets pushType to 1 and destructionStart to 0.
			if (pushType == 1
					&& GameData.TIME - destructionStart > TOFU_BLOCK_TOP_OBJECT_FALLDOWN_TIMER) {
				giveControl();
				fallCheck();
				pushType = 0;
			} else if (GameData.TIME - destructionStart > BLOCK_TOFU_DISAPPEAR_DURATION) {
				giveControl();
				fallCheck();
				destroy();
			}
		}

		if (wobbletime >= 0) {
			wobbledelay += HG.CURRENT_DELAY;
			if (wobbledelay > 100) {
				wobbleframe++;
				wobbledelay -= 100;
			}
			// After each full pass over the frames, the wobble ends only if more than 500 units
			// have passed, so it always stops on frame 0.
			if (wobbleframe >= Gfx.getImageProperty(imageId,
					Gfx.IMAGE_PROPERTY_FRAMES_X)) {
				wobbleframe = 0;
				if (GameData.TIME - wobbletime > TOFU_BLOCK_WOBBLE_TIME) {
					wobbletime = -1;
				}
			}
		}

		super.tick();
	}

	/**
	 * Only the level directly above is handled. A MovementClone is swapped for its original so the
	 * real movable gets the Movement.
	 */
	private void fallCheck() {
		final int z = position.z + 1;
		final int startIndex = GameData.currentMap.getPlaceableIndexFor(z,
				position.y, position.x);
		final int olen = GameData.currentMap.objects.size();
		for (int i = startIndex; i < olen; i++) {
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
			if (!mo.getPosition().equals(z, position.y, position.x)) {
				break;
			}
			if (mo instanceof MovementClone) {
				mo = ((MovementClone) mo).original;
			}
			if (mo instanceof Movable) {
				final Movement mov = new Movement((Movable) mo);
				GameData.currentMap.add(mov);
			}
		}
	}

	private void denyControl() {
		final int charLen = GameData.currentMap.characters.size();
		for (int i = 0; i < charLen; i++) {
			final MovingFigure mf = GameData.currentMap.characters.elementAt(i);
			// Any character higher in the same column counts, not only the one on the block. Only
			// those still allowed control are frozen and recorded.
			if (mf.getPosition().z > position.z
					&& mf.getPosition().y == position.y
					&& mf.getPosition().x == position.x
					&& mf.controlAllowance) {
				mf.moveCancel();
				mf.allowControl(false);
				immovableObjects.add(mf);
			}
		}
	}
	
	private void giveControl() {
		for(int i=0; i<immovableObjects.size(); i++) {
			immovableObjects.get(i).allowControl(true);
		}
		immovableObjects.clear();
	}

	@Override
	public void draw(final Graphics g, final int drawX, final int drawY,
			final Position drawTilePos) {
		if (destructionStart != 0) {
			final int timeTaken = GameData.TIME - destructionStart;
			final int frameCount = Gfx.getImageProperty(0x138,
					Gfx.IMAGE_PROPERTY_FRAMES_X);
			// timeTaken is negative for the first 200 units, so frame is clamped to 0. With 5
			// frames, timeTaken 250 gives frame 2; from 500 nothing is drawn.
			int frame = frameCount * timeTaken
					/ 500;
			if (frame < 0)
				frame = 0;
			if (frame < frameCount)
				Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY
						+ zSubpixels, 0x138, frame, 33);
		} else if (animation != NONE) {
			super.draw(g, drawX, drawY, drawTilePos);
		} else {
			int drawPosX = drawX - xSubpixels - Map.TILE_WIDTH / 2;
			int drawPosY = drawY - ySubpixels + zSubpixels;

			// When drawn from another tile, that tile's offset from the block's own is undone so
			// the image stays in place.
			if (!position.equals(drawTilePos)) {
				drawPosX += -(drawTilePos.x - position.x)
						* Map.TILE_WIDTH;
				drawPosY += -(drawTilePos.y - position.y)
						* Map.TILE_HEIGHT
						+ (drawTilePos.z - position.z)
						* Map.TILE_DEPTH;
			}

			int clipX = 0, clipW = 0;
			int clipY = 0, clipH = 0;
			// While sliding one row down or up, the clip is narrowed around drawY for the part
			// drawn from each tile. clipW stays 0 when the clip is unchanged, and that decides the
			// restore.
			if (moveType != 0 && moveType != 7) {
				if (clone.position.y == position.y + 1) {
					clipX = g.getClipX();
					clipY = g.getClipY();
					clipW = g.getClipWidth();
					clipH = g.getClipHeight();
					if (drawTilePos.y == position.y) {
						g.setClip(clipX, Math.max(drawY, clipY), clipW,
								clipH);
					} else {
						g.setClip(clipX, clipY, clipW, Math.min(drawY
								- Map.TILE_HEIGHT - clipY, clipH));
					}
				} else if (clone.position.y == position.y - 1) {
					clipX = g.getClipX();
					clipY = g.getClipY();
					clipW = g.getClipWidth();
					clipH = g.getClipHeight();
					if (drawTilePos.y == clone.position.y) {
						g.setClip(clipX, Math.max(drawY
								- Map.TILE_HEIGHT, clipY), clipW, clipH);
					} else {
						g.setClip(clipX, clipY, clipW, Math.min(
								Map.TILE_HEIGHT + drawY - clipY, clipH));
					}
				}
			}
			Gfx.drawImage(g, drawPosX, drawPosY, imageId, wobbleframe,
					33);
			if (clipW > 0) {
				g.setClip(clipX, clipY, clipW, clipH);
			}

		}
	}

	@Override
	protected void destroy() {
		destructionStart = 0;
		pushType = 1;
		super.destroy();
	}

	@Override
	public void onBlock(final MapObject blocked) {
		wobble();
	}

	private void wobble() {
		wobbletime = GameData.TIME;
		SoundHandler.queueSound(position, 0x24);
	}

	/**
	 * A movable above the block's z makes it wobble before the inherited push type is returned.
	 */
	@Override
	public int getPushType(final MapObject entree) {
		if (entree instanceof Movable) {
			if (((Movable) entree).position.z > position.z) {
				wobble();
			}
		}
		return super.getPushType(entree);
	}
}
