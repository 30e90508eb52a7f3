/*
 * A projectile that moves tile by tile in one of the directions of Movable.MOVE_MATRIX until it
 * hits something, then plays a 500 ms impact animation and removes itself from the map. Each tile
 * step lasts weaponSpeed ms. tick recomputes the sub-pixel offset inside the current step and
 * checks the current tile for victims. When a step's time runs out, tick hands the bullet to the
 * map's tagForMove. moveFinish either enters the next tile through enterTile and plots the next
 * step, or stops the bullet. moveStart == -1 is the shared flag for "impact state" in tick, draw
 * and isActive.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.MovingObject;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

public class BulletWeapon implements Tickable, MapObject, MovingObject {

	// =========================================================================
	// Class constants
	// =========================================================================

	public static final int SOURCE_WARPIG = 0;
	public static final int SOURCE_ANGEL = 1;
	public static final int SOURCE_DEVIL = 2;
	public static final int SOURCE_PIGTATOR = 3;

	private static final boolean MY_DEBUG = false;
	
	// =========================================================================
	// Instance attributes
	// =========================================================================

	protected final Position position;

	/**
	 * Used as the index into Movable.MOVE_MATRIX. Directions 1 and 4 and directions 2 and 3 use
	 * different sub-pixel formulas and draw offsets.
	 */
	protected int direction = 0;

	/**
	 * Pixel offset subtracted from the tile's draw position. It is rewritten by calculatePosition
	 * on each tick.
	 */
	public int xSubpixels = 0;

	public int ySubpixels = 0;

	public int zSubpixels = 0;
	
	/**
	 * Image 92 is the default. frameOffset is computed from this image's frame count, because the
	 * constructor reads it before the source switch replaces it.
	 */
	protected int imageId = 92;

	/** The animation frame offset */
	private final int frameOffset;
	
	/**
	 * Start time of the impact animation; only meaningful once moveStart is -1.
	 */
	private int animStart = 0;

	/**
	 * Start time of the current one-tile step, or -1 once the bullet has hit something.
	 */
	private int moveStart = GameData.TIME;

	private int moveDuration = 200;

	/**
	 * Zero or negative overshoot from the last step. plotBulletPath adds it to moveStart so
	 * leftover time carries into the next step.
	 */
	private int moveTimeOffset = 0;

	/** The tile offset of the current move. */
	private Position moveGoal = new Position(0, 0, 0);
	
	/** Who fired the bullet (one of the SOURCE_ constants). */
	private final int source;
	
	/** Time in ms the bullet needs to cross one tile. */
	private final int weaponSpeed;
	
	/**
	 * Skipped by checkForVictim, so the bullet cannot hit whoever fired it.
	 */
	private final MapObject spawner;

	// =========================================================================
	// Instance methods
	// =========================================================================

	public BulletWeapon(int z, int y, int x, int direction, int source, MapObject shooter) {
		position = new Position(z, y, x);
		this.direction = direction;
		this.spawner = shooter;
		// A random starting frame, so bullets fired together do not animate in lockstep.
		frameOffset = Util.random(Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X));
		this.source = source;
		switch(source) {
		case SOURCE_WARPIG:
			imageId = 92;
			weaponSpeed = 200;
			// Horizontal warpig shots are lifted by Config.SCALE pixels. calculatePosition never
			// touches ySubpixels while moveGoal.y is 0, so this lift lasts for the whole flight.
			if (direction == 2 || direction == 4) {
				ySubpixels = - Config.SCALE*8 / 8;
			}
			break;
		case SOURCE_PIGTATOR:
			imageId = 98;
			weaponSpeed = 500;
			break;
		case SOURCE_ANGEL:
			switch(direction) {
			case 1:
				imageId = 264;
				break;
			case 3:
				imageId = 263;
				break;
			case 4:
				imageId = 265;
				break;
			default:
				imageId = 266;
			}
			weaponSpeed = 400;
			break;
		case SOURCE_DEVIL:
			switch(direction) {
			case 1:
				imageId = 268;
				break;
			case 3:
				imageId = 267;
				break;
			case 4:
				imageId = 269;
				break;
			default:
				imageId = 270;
			}
			weaponSpeed = 400;
			break;
		default:
			weaponSpeed = 400;
		}
		
		plotBulletPath();
		// Starts the bullet 7/8 through its first step. For a warpig shot, moveDuration is 200, so
		// moveStart is TIME - 175 and the bullet appears almost a full tile out.
		moveStart = GameData.TIME - moveDuration * 7/8;
		calculatePosition();
	}

	protected void plotBulletPath() {
		// Aims the next step one tile along MOVE_MATRIX[direction]. Both reachable branches start
		// a full step of weaponSpeed ms. Tile blocking is checked later in enterTile, not here.
		Position nextPos = new Position(Movable.MOVE_MATRIX[direction]);
		nextPos.add(position);
		boolean failMove = false;
		if (!GameData.currentMap.isPositionValid(nextPos)) {
			moveDuration = weaponSpeed;
			moveStart = GameData.TIME + moveTimeOffset;
			moveGoal.set(Movable.MOVE_MATRIX[direction]);
			calculatePosition();
		} else if (!failMove) {
			moveDuration = weaponSpeed;
			moveStart = GameData.TIME + moveTimeOffset;
			moveGoal.set(Movable.MOVE_MATRIX[direction]);
			calculatePosition();
		} else {
			moveStart = -1; //No move - set inactive
			moveGoal.set(0, 0, 0);
		}
	}

	public void tick() {
		// An inactive bullet stays on the map for 500 ms after animStart, so draw can finish the
		// impact animation.
		if (moveStart == -1) {
			if(GameData.TIME - animStart > 500) {
				GameData.currentMap.remove(this);
			}
		} else if (checkForVictim(position)) {
			moveStart = -1;
			animStart = GameData.TIME;
		} else {
			int timeTaken = GameData.TIME - moveStart;
			calculatePosition();
			if (timeTaken >= moveDuration) {
				// For example, with moveDuration 200 and 216 ms elapsed, the offset becomes -16.
				// The next step then starts 16 ms in the past.
				moveTimeOffset = moveDuration - timeTaken;
				GameData.currentMap.tagForMove(this);
			}
		}
	}

	public boolean isActive() {
		return moveStart != -1;
	}
	
	private void calculatePosition() {
		// Interpolates linearly over moveDuration. For directions 1 and 4 the offset runs from 0
		// to -moveGoal*tile. Otherwise it runs from a full tile down by moveGoal*tile. For
		// example, halfway through a step with moveGoal.x = 1, xSubpixels is TILE_WIDTH/2 in the
		// second formula.
		int timePassed = GameData.TIME - moveStart;
		if(direction == 1 || direction == 4) {
			// Only axes that actually move are updated, so offsets set elsewhere on the other axis
			// are kept.
			if(moveGoal.x != 0) {
				xSubpixels = - moveGoal.x * Map.TILE_WIDTH * timePassed / moveDuration;
			}
			if(moveGoal.y != 0) {
				ySubpixels = - moveGoal.y * Map.TILE_HEIGHT * timePassed / moveDuration;
			}
		} else {
			if(moveGoal.x != 0) {
				xSubpixels = Map.TILE_WIDTH
						- moveGoal.x * Map.TILE_WIDTH * timePassed
						/ moveDuration;
			}
			if(moveGoal.y != 0) {
				ySubpixels = Map.TILE_HEIGHT
						- moveGoal.y * Map.TILE_HEIGHT * timePassed
						/ moveDuration;
			}
		}
	}

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		if(moveStart != -1) {
			// Advances one frame every 100 ms from the random offset, wrapping at the image's
			// frame count.
			int frame = (frameOffset + GameData.TIME / 100) % Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X);
			int xOff = 0, yOff = 0;
			if (direction != 1 && direction != 3) {
				yOff = -Map.TILE_HEIGHT / 2; 
			} else {
				xOff = -Map.TILE_WIDTH / 2;
			}
			Gfx.drawImage(
				g,
				drawX + xOff - xSubpixels,
				drawY + yOff - ySubpixels + zSubpixels,
	    			imageId,
	    			frame,
	    			33);
		} else {
			// Impact state: plays image 93 once over 500 ms. The frame index is the frame count
			// scaled by elapsed/500.
			int timeTaken = GameData.TIME - animStart;
			if(timeTaken < 500) {//Draw animation
				int frame = Gfx.getImageProperty(93, Gfx.IMAGE_PROPERTY_FRAMES_X)*timeTaken/500;
				// yOff starts at half the bullet image's height. That value is kept only for
				// directions 1 and 3, where non-warpig shots going in direction 1 are pulled up by
				// a full image height.
				int xOff = 0, yOff = Gfx.getImageHeight(imageId)/2;
				if (direction != 1 && direction != 3) {
					yOff = -Map.TILE_HEIGHT / 2;
					if(source != SOURCE_WARPIG) {
						if(direction == 4) {
							xOff -= Gfx.getImageWidth(imageId);
						}
					}
				} else {
					xOff = -Map.TILE_WIDTH / 2;
					if(source != SOURCE_WARPIG) {
						if(direction == 1) {
							yOff -= Gfx.getImageHeight(imageId);
						}
					}
				}
				//Target might be moving - no offset needed in that case
				if(!drawTilePos.equals(position)) {
					//Target is moving too - offset needed
					xOff += (drawTilePos.x - position.x) * Map.TILE_WIDTH;
					// Together with the x shift above, this moves the effect by the tile
					// difference when it is drawn from another tile's pass. The effect therefore
					// stays on the bullet's own tile.
					yOff += (drawTilePos.y - position.y) * Map.TILE_HEIGHT;
				}
				Gfx.drawImage(
					g,
					drawX + xOff - xSubpixels,
					drawY + yOff - ySubpixels + zSubpixels,
		    			93,
		    			frame,
		    			3);
			}
		}
	}

	public boolean drawAt(Position pos) {
		return position.equals(pos);
	}
	
	/**
	 * Applies a hit to the objects on pos and returns whether any of them stops the bullet. Only
	 * tiles whose info has Map.BIT_OBJECT are scanned.
	 */
	private boolean checkForVictim(Position pos) {
		boolean foundBlocker = false;
		int tileInfo = GameData.currentMap.getTileInfo(pos);
		if ((tileInfo & Map.BIT_OBJECT) != 0) {
	        int startIndex = GameData.currentMap.getPlaceableIndexFor(pos);
	        int olen = GameData.currentMap.objects.size();
	        // Walks from the first object of this tile and returns at the first object on another
	        // tile, so objects of one tile must be contiguous in the list.
	        for (int i = startIndex; i < olen; i++) {
	            MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
	            if (!mo.getPosition().equals(pos)) {
	            	return foundBlocker;
	            }
	            // Clones used during movement are replaced by the object they stand for, so hits
	            // land on the real figure.
	            if (mo instanceof MovementClone) {
	                mo = ((MovementClone) mo).original;
	            }
	            if (mo instanceof Placeable
	                && mo != spawner) {
	                Placeable blocker = (Placeable) mo;
	                int pushy = blocker.getPushType(this);
	                // Push types 0 and 3 are ignored. Collectable uses 3 and a vanished Cage uses
	                // 0, so bullets pass through them.
	                if (pushy != 0
	                        && pushy != 3
	                ) {
	                    // A non-moving blocker stops the bullet at once. Only a warpig shot calls
	                    // hit on a Target.
	                    if (!(blocker instanceof Movable)) {
	                    foundBlocker = true;
	                    if(source == SOURCE_WARPIG && blocker instanceof Target) {
		                	blocker = (Target) blocker;
		                	((Target) blocker).hit(this);
	                    }
		                return foundBlocker;
	                    } else {	//It's moving
	                    	Movable mov = (Movable)blocker;
	    	            	// Squared pixel distance between the moving figure and the bullet,
	    	            	// including both objects' sub-pixel offsets.
	    	            	int diffX = (mov.position.x - position.x) * Map.TILE_WIDTH + mov.xSubpixels - xSubpixels;
	    	            	int diffY = (mov.position.y - position.y) * Map.TILE_HEIGHT + mov.ySubpixels - ySubpixels;
	    	            	int distance = diffX * diffX + diffY * diffY;
	    	            	// The hit radius widens with HG.CURRENT_DELAY. For example, a warpig
	    	            	// shot at delay 60 gets a factor of 4. Other sources need a delay
	    	            	// above 90 for 4 and above 50 for 2.
	    	            	int delayIncrease = 1;
	    	            	if(source == SOURCE_WARPIG) {
		    	            	if(HG.CURRENT_DELAY > 50) {
		    	            		delayIncrease = 4;
		    	            	} else if(HG.CURRENT_DELAY > 25) {
		    	            		delayIncrease = 2;
		    	            	}
	    	            	} else {
	    	            		if(HG.CURRENT_DELAY > 90) {
	    	            			delayIncrease = 4;
	    	            		} else if(HG.CURRENT_DELAY > 50) {
	    	            			delayIncrease = 2;
	    	            		}
	    	            	}
	    	            	// With a factor of 1, a hit needs squared distance at most
	    	            	// TILE_WIDTH²/2. A hit does not return, so other moving figures on the
	    	            	// same tile can be hit in the same pass.
	    	            	if(distance <= Map.TILE_WIDTH * Map.TILE_WIDTH / 2 * delayIncrease) {
			                	foundBlocker = true;
			                	switch(source) {
				                	case SOURCE_WARPIG:
										if(blocker instanceof Target) {
							                blocker = (Target) blocker;
						                	((Target) blocker).hit(this);
										} else if(blocker instanceof Enemy) {
											((Enemy)blocker).die();
										}
										break;
				                	case SOURCE_PIGTATOR:
										// Hurts any moving figure except enemies and ghost
										// DeathPigs.
										if(blocker instanceof MovingFigure && 
												!(blocker instanceof Enemy) &&
												!(blocker instanceof DeathPig && ((DeathPig)blocker).isGhost())) {
						                	Game.onHurtPig((MovingFigure)blocker);
										}
				                		break;
				                	case SOURCE_ANGEL:
				                	case SOURCE_DEVIL:
										// Kills only enemies of the opposite side. A same-side
										// enemy still stops the bullet, since foundBlocker is
										// already set, but is left unharmed.
										if(blocker instanceof Enemy) {
											if(((Enemy)blocker).isAngel() && source == SOURCE_DEVIL) {
												((Enemy)blocker).die();
											} else if(((Enemy)blocker).isDevil() && source == SOURCE_ANGEL) {
												((Enemy)blocker).die();
											}
										} else if(blocker instanceof MovingFigure) {
						                	Game.onHurtPig((MovingFigure)blocker);
										}
				                		break;
			                	}
	    	            	}
	                    }
	                }
	            }
	        }
		}
		return foundBlocker;
	}

	public Position getPosition() {
		return position;
	}

	public int getTileOrder() {
		// Depth order within a tile: 1 once the bullet is offset more than half a tile in y,
		// otherwise 4.
		return ySubpixels > Map.TILE_HEIGHT / 2 ? 1 : 4;
	}
		
	/**
	 * Fails for positions off the map, tiles whose direction bits say blocked, and block types
	 * that are not transparent. It also fails for tiles holding a victim, and in that case
	 * checkForVictim has already applied the hit.
	 */
	public boolean enterTile(Position newPos) {
	    boolean failMove = false;
	    if (GameData.currentMap.isPositionValid(newPos)) {
            int tileInfo = GameData.currentMap.getTileInfo(newPos);
            if ((tileInfo & Map.MASK_DIRECTION) == Map.DIRECTION_BLOCKED) {
                failMove = true;
            }
            if((tileInfo & 0xff) != 0 && Block.info[tileInfo & 0xff][2] != Block.TRANSPARENCY) {
                failMove = true;
            }
    		if (checkForVictim(newPos)) {
                failMove = true;
            }
        } else {
            failMove = true;            
        }
        return !failMove;
    }

    public void moveFinish() {
    	// Target tile is the current position plus the step just completed.
    	Position newPos = new Position(position);
    	newPos.add(moveGoal);
		if (enterTile(newPos)) {
	        switch (direction) {
	        case 1:
	            ySubpixels -= Map.TILE_HEIGHT;
	            break;
	        case 3:
	            ySubpixels += Map.TILE_HEIGHT;
	            break;
	        case 2:
	            xSubpixels -= Map.TILE_WIDTH;
	            break;
	        case 4:
	            xSubpixels += Map.TILE_WIDTH;
	            break;
	        default:
	            break;
	        }
			// The bullet is taken off its old tile before position changes and re-registered
			// afterwards, so the map's lookup by position stays consistent.
			GameData.currentMap.removeObjectFrom(position,this);
			position.set(newPos);
    		GameData.currentMap.moveObjectTo(position,this);
			plotBulletPath();
		} else {
			// On failure, bullets going in direction 2 or 3 are moved onto the refused tile with a
			// full-tile offset. Bullets going in direction 1 or 4 stay where they are.
			if((direction == 3) || (direction == 2)) {
				if(direction == 2) {
					xSubpixels = Map.TILE_WIDTH;
				} else if(direction == 3) {
					ySubpixels = Map.TILE_HEIGHT;
				}
				GameData.currentMap.removeObjectFrom(position,this);
				position.set(newPos);
				// A refused tile off the map is never registered, although position still points
				// there.
				if(GameData.currentMap.isPositionValid(newPos)) {
					GameData.currentMap.moveObjectTo(position,this);
				}
			}
			// Switches to the impact state; tick removes the bullet 500 ms later.
			moveStart = -1;
			animStart = GameData.TIME;
		}
    }

}
