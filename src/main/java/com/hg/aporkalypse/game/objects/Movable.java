package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.MovingObject;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * A Placeable that moves from tile to tile in timed moves. While a move runs, position stays on
 * the start tile, the clone holds the target tile, and the sub-pixel offsets slide the drawing
 * toward it; when the time is up Map finishes the move and the object stands on the clone's tile.
 * Move types: 0 idle, 1 step, 3 step with a drop, 4 respawn hop, 5 jump, 6 teleport, 7 turn,
 * 8 pause (7 and 8 have no clone), 9 pushed, 10 teleport request.
 */
public class Movable extends Placeable implements Tickable, MovingObject {

	/** Per direction (0 none, 1 up, 2 right, 3 down, 4 left): z, y, x of one step. */
	public static final int[][] MOVE_MATRIX = { { 0, 0, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 1, 0 }, { 0, 0, -1 } };

	public static final int[] DIRECTION_OPPOSITES = { 0, 3, 4, 1, 2 };

	private static final int FALL_DURATION = 150;
	private static final int JUMP_DURATION = 400;

	public final MovementClone clone;
	public int moveType = 0;
	public int moveTypeLast = 0;
	/** Game time (GameData.TIME) at which the current move started. */
	public int moveStart;
	public int moveDuration = 200;
	/** How far the last finished move ran over its duration. */
	public int moveTimeOffset = 0;
	/** The current move: z, y, x relative to position. */
	public Position moveGoal = new Position(0, 0, 0);
	public boolean moveDoMidTimeCheck = true;
	public boolean moveDoneMidTimeCheck = false;
	public int xSubpixels = 0;
	public int ySubpixels = 0;
	public int zSubpixels = 0;
	/** A floating object never falls. */
	public boolean mayFloat = false;

	/** Set once the current move is handed to Map for finishing. */
	private boolean tagged;
	/**
	 * Set by a finished move: the tile entered is collected from once Map has resorted its objects,
	 * in the after-move footing check or, for a passenger carried along, in the next tick.
	 */
	private boolean collectPending;

	public Movable(int z, int y, int x, int imageId) {
		super(z, y, x, imageId);
		clone = new MovementClone(this);
	}

	public Movable(int z, int y, int x, int imageId, int pushType) {
		this(z, y, x, imageId);
		this.pushType = pushType;
	}

	public Movable(Position pos, int imageId) {
		this(pos.z, pos.y, pos.x, imageId);
	}

	public void tick() {
		collectEntered();
		if (moveType != 0) {
			moveTick();
		}
	}

	/** Runs the mid-time check, updates the offsets and hands the move to Map when its time is up. */
	public void moveTick() {
		if (moveType == 0 || moveType == 10) {
			return;
		}
		int t = Math.max(0, GameData.TIME - moveStart);
		if (moveDoMidTimeCheck && !moveDoneMidTimeCheck && 2 * t >= moveDuration) {
			midTimeCheck();
			if (moveType == 0) {
				return;
			}
		}
		if (moveDuration > 0) {
			int tt = Math.min(t, moveDuration);
			xSubpixels = -moveGoal.x * Map.TILE_WIDTH * tt / moveDuration;
			ySubpixels = -moveGoal.y * Map.TILE_HEIGHT * tt / moveDuration;
			zSubpixels = -moveGoal.z * Map.TILE_DEPTH * tt / moveDuration;
		}
		if (t >= moveDuration && !tagged) {
			moveTimeOffset = t - Math.max(0, moveDuration);
			tagged = true;
			GameData.currentMap.tagForMove(this);
		}
	}

	/** Starts a move by change: the clone takes the target tile. Type, start time and duration are the caller's. */
	public void moveStart(Position change) {
		clone.position.set(position);
		clone.position.add(change);
		moveGoal = new Position(change);
		moveDoneMidTimeCheck = false;
		tagged = false;
		GameData.currentMap.remove(clone);
		GameData.currentMap.add(clone);
	}

	/** Ends the move on the clone's tile (turns and pauses stay where they are). */
	public void moveFinish() {
		tagged = false;
		if (moveType == 0) {
			return;
		}
		moveTypeLast = moveType;
		if (moveType != 7 && moveType != 8) {
			Map map = GameData.currentMap;
			map.removeObjectFrom(position, this);
			position.set(clone.position);
			map.moveObjectTo(position, this);
			map.remove(clone);
		}
		xSubpixels = ySubpixels = zSubpixels = 0;
		moveType = 0;
		moveDoneMidTimeCheck = false;
		collectPending = true;
	}

	/** Aborts the move; the object stays on its tile. */
	public void moveCancel() {
		GameData.currentMap.remove(clone);
		xSubpixels = ySubpixels = zSubpixels = 0;
		moveType = 0;
		moveDoneMidTimeCheck = false;
		moveTimeOffset = 0;
		tagged = false;
	}

	/** A whole step by change in one call, lasting duration ms. */
	public void moveInit(Position change, int duration, boolean doMidTimeCheck) {
		moveStart(change);
		moveDoMidTimeCheck = doMidTimeCheck;
		moveType = 1;
		moveStart = GameData.TIME;
		moveDuration = duration;
		moveTick();
	}

	/** Jumps to the absolute tile target, however far. */
	public void startJumpMove(Position target) {
		moveCancel();
		Position goal = new Position(target);
		goal.subtract(position);
		moveStart(goal);
		moveType = 5;
		moveStart = GameData.TIME;
		moveDuration = JUMP_DURATION;
		moveTick();
	}

	/**
	 * Half-way through a move, the target tile is checked again: an object there that blocks,
	 * can be pushed or kills, and is not leaving, cancels the move.
	 */
	protected void midTimeCheck() {
		moveDoneMidTimeCheck = true;
		if (moveType == 7 || moveType == 8) {
			return;
		}
		Map map = GameData.currentMap;
		Position target = clone.position;
		if (!map.isPositionValid(target) || (map.getTileInfo(target) & Map.BIT_OBJECT) == 0 || map.objects.isEmpty()) {
			return;
		}
		for (int i = map.getPlaceableIndexFor(target); i < map.objects.size(); i++) {
			MapObject mo = (MapObject) map.objects.elementAt(i);
			if (!target.equals(mo.getPosition())) {
				break;
			}
			if (mo instanceof MovementClone) {
				mo = ((MovementClone) mo).original;
			}
			if (mo == this || !(mo instanceof Placeable) || (mo instanceof Movable && ((Movable) mo).isLeaving())) {
				continue;
			}
			int push = ((Placeable) mo).getPushType(this);
			if (push == 1 || push == 2 || push == 5) {
				moveCancel();
				((Placeable) mo).onBlock(this);
				return;
			}
		}
	}

	/**
	 * First collects on the tile a finished move entered (Map calls this after its sort).
	 * While idle: an object below that blocks or can be pushed carries this one, a lethal one or
	 * water, cloud, lava and sky below kill it, plague calls reactToPlagueBlock, and over air it
	 * falls one level.
	 */
	public void checkFooting() {
		collectEntered();
		if (moveType != 0 || mayFloat || position.z <= 0) {
			return;
		}
		Map map = GameData.currentMap;
		Position below = new Position(position);
		below.add(-1, 0, 0);
		if ((map.getTileInfo(below) & Map.BIT_OBJECT) != 0 && !map.objects.isEmpty()) {
			for (int i = map.getPlaceableIndexFor(below); i < map.objects.size(); i++) {
				MapObject mo = (MapObject) map.objects.elementAt(i);
				if (!below.equals(mo.getPosition())) {
					break;
				}
				if (mo instanceof MovementClone) {
					mo = ((MovementClone) mo).original;
				}
				if (mo != this && mo instanceof Placeable) {
					int push = ((Placeable) mo).getPushType(this);
					if (push == 1 || push == 2) {
						return;
					}
					if (push == 5) {
						die();
						return;
					}
				}
			}
		}
		switch (map.getTileInfo(below) & Map.MASK_BASE) {
		case Block.WATER:
		case Block.CLOUD:
		case Block.LAVA:
		case Block.HEAVEN_SKY:
			die();
			return;
		case Block.PLAGUE_BLOCK:
			reactToPlagueBlock();
			return;
		}
		if ((map.getTileInfo(position) & Map.MASK_DIRECTION) == Map.DIRECTION_AIR) {
			moveStart(new Position(-1, 0, 0));
			moveType = 3;
			moveStart = GameData.TIME - moveTimeOffset;
			moveDuration = FALL_DURATION;
			moveTick();
		}
	}

	private void collectEntered() {
		if (collectPending) {
			collectPending = false;
			collect(position);
		}
	}

	protected void reactToPlagueBlock() {
	}

	public boolean isMoving() {
		return moveType != 0;
	}

	/** Moving to another tile, not just turning or pausing. */
	public boolean isLeaving() {
		return moveType != 0 && moveType != 7 && moveType != 8;
	}

	public void die() {
		GameData.currentMap.remove(this);
		GameData.currentMap.remove(clone);
	}

	/** Called with the tile entered. */
	public void collect(Position target) {
	}

	/**
	 * Draws imageId on its own tile, slid by the offsets, wherever it is drawn from (its own tile
	 * or its clone's).
	 */
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		int x = drawX - Map.TILE_WIDTH / 2 - xSubpixels - (drawTilePos.x - position.x) * Map.TILE_WIDTH;
		int y = drawY - ySubpixels + zSubpixels - (drawTilePos.y - position.y) * Map.TILE_HEIGHT
				+ (drawTilePos.z - position.z) * Map.TILE_DEPTH;
		Gfx.drawImage(g, x, y, imageId, 0, 33);
	}

	/** Draws the object as seen from its clone's tile. */
	protected void drawClone(Graphics g, int drawX, int drawY, Position drawTilePos) {
		draw(g, drawX, drawY, drawTilePos);
	}
}
