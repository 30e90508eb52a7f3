/*
 * A player-controlled pig that can swallow an edible push item in front of it and later put it
 * back on the tile ahead. onAction sends a press to onActionEat or onActionRegurgiate depending on
 * eatState, and both respect a cooldown measured from lastEatChange. tick then finishes the timed
 * states: EATING becomes FULL and REGURGATING becomes HUNGRY after 250, and STARVING becomes
 * HUNGRY after 400. During these changes the inherited clone and foodObj are moved on and off the
 * map. draw picks sprites per state, and store/restore keep weight, actionsBlocked and the eaten
 * item's spawn point, which must be written and read in the same order.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Movement;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Device;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HungerPig is able to eat edible push items and regurgitate them upon action press.
 */
public class HungerPig extends MovingFigure {

	/**
	 * Only HUNGRY and FULL let tick run MovingFigure movement. EATING and REGURGATING are 250-unit
	 * animations, and STARVING is the 400-unit lockout that follows an eat attempt finding
	 * nothing.
	 */
	private static final int HUNGRY = 0;
	private static final int EATING = 1;
	private static final int FULL = 2;
	private static final int REGURGATING = 3;
	private static final int STARVING = 4;
	
    /** For each direction (see {@code MapObject}), we store the image of the Pig. */
    private static final int[] dirImages = {
        187, 
        191,
        187,
        179,
        183
	};
    
    /**
     * Indexed by moveDirection like dirImages. The image after each entry (entry + 1) is used for
     * the eating, regurgitating and starving poses.
     */
    private static final int[] dirImagesFat = {
        189,
        193,
        189,
        181,
        185
	};
	
	/**
	 * lastEatChange holds GameData.TIME at the last state change; every timed transition and the
	 * action cooldown are measured from it.
	 */
	private int eatState = HUNGRY;
	private int lastEatChange = 0;
	
	/**
	 * In HUNGRY idle, idle frames play once TIME passes this; draw reschedules it 2000–5000 ahead
	 * once TIME is more than 1000 past it.
	 */
	private int nextIdleTime = Util.random(1500);

    /**
     * The swallowed item, held while EATING, FULL and REGURGATING; it is taken off the map while
     * eaten and set to null when regurgitation completes.
     */
    private PushItem foodObj = null;
    
    /**
     * When true, onAction ignores presses; the flag is saved and restored.
     */
    public boolean actionsBlocked = false;

    
    /**
     * Ensures Game.onLoseLevel is reported only once, however often die is called.
     */
    private boolean isDead = false;

    
	/**
	 * Constructor
	 * @param inz int z
	 * @param iny int y
	 * @param inx int x
	 */
	public HungerPig(int inz, int iny, int inx) {
		super(inz, iny, inx, 179);
	}

    @Override
    public void die() {
        if (!isDead) {
            isDead = true;
            Game.onLoseLevel(position, 75, this);
        }
    }

    
    public boolean isFat() {
        return (eatState == FULL) || (eatState == REGURGATING);
    }

	@Override
	public void onBlock(MapObject blocked) {
		// Only non-controllable enemies hurt the pig: either when orthogonally adjacent in x/y
		// (Manhattan distance at most 1, z ignored) or at any distance while the pig is moving.
		// Example: an enemy at (x+1, y+1) has distance 2, so an idle pig is not hurt.
		if(blocked instanceof Enemy) {
			if(!((Enemy)blocked).isControllable() ) {
                Enemy enemy = (Enemy) blocked;
				if ( (Math.abs(enemy.position.x - position.x) + Math.abs(enemy.position.y - position.y)) <= 1 || moveType != 0) {
					Game.onHurtPig(this);
				}
			}
		}
	}
	
	
	/**
	 * On button press by the player: eats the food in front of the pig when hungry,
	 * or regurgitates the eaten food when full.
	 */
    @Override
    public void onAction() {
		// Presses count only while standing still (moveType 0); in EATING, REGURGATING and
		// STARVING they fall through the switch and do nothing.
		if (!actionsBlocked && controlAllowance && moveType == 0) {
			switch (eatState) {
			case HUNGRY:
				onActionEat();
				break;
			case FULL:
				onActionRegurgiate();
				break;
			}
		}
	}
    
    /**
     * Drops the held item on the tile directly ahead at the pig's own z. It fails silently if the
     * tile is invalid or blocked, or if any placeable there gives a push type other than 0 or 3
     * for the item.
     */
    public void onActionRegurgiate() {
		// check whether time to last eat/regurgitate is large enough:
		if (GameData.TIME - lastEatChange < HG.CURRENT_DELAY * 2) {
			return;
		}

		// try to place item in front of pig:
        Position lookPos = new Position(MOVE_MATRIX[moveDirection]);
        lookPos.add(position);

		// if space in front is not blocked and its placeables accept the item, then update state
        if (GameData.currentMap.isPositionValid(lookPos) && (GameData.currentMap.getTileInfo(lookPos) & Map.MASK_DIRECTION) != Map.DIRECTION_BLOCKED) {
            if ((GameData.currentMap.getTileInfo(lookPos) & Map.BIT_OBJECT) != 0) {
				
				// check if all placeables on tile are compatible with the food item
                int index = GameData.currentMap.getPlaceableIndexFor(lookPos);
				
                // Relies on objects sharing a position being stored together from
                // getPlaceableIndexFor onward, so the scan stops at the first object elsewhere.
                for (int i = index; i < GameData.currentMap.objects.size(); ++i) {
                	
					MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
					if (!mo.getPosition().equals(lookPos)) {
						break;
					}
					if (mo instanceof MovementClone) { // a clone item stands for its original
						mo = ((MovementClone) mo).original;
					}

					if (mo instanceof Placeable) {
						Placeable pla = (Placeable) mo;

						int pushy = pla.getPushType(foodObj);
						// if not compatible, holding back!
						if (pushy != 0 && pushy != 3) {
							return;
						}
					}
                }
            }
			
			if (Sound.isSoundAvailable(30)) {
				SoundHandler.queueSound(position, 30);
			}
			

			// update state, clone item attached to pig:
			eatState = REGURGATING;
            lastEatChange = GameData.TIME;
			foodObj.position.set(lookPos);
			clone.position.set(lookPos);
			
			GameData.currentMap.add(clone);
        }
    }

	public void onActionEat() {
		// check whether time to last eat/regurgitate is large enough:
		if (GameData.TIME - lastEatChange < HG.CURRENT_DELAY * 2) {
			return;
		}
		// STARVING is set before looking so that a failed attempt locks the pig for 400; a
		// successful eat overrides it with EATING.
		eatState = STARVING;
		lastEatChange = GameData.TIME;
		
        Position lookPos = new Position(MOVE_MATRIX[moveDirection]);
        // If the pig stands on a tile whose direction is a north or east raise or lower and faces
        // the matching direction, it looks one level lower.
        switch(GameData.currentMap.getTileInfo(position) & Map.MASK_DIRECTION) {
			case Map.DIRECTION_NORTH_RAISE: if(moveDirection == 3) lookPos.z--; break;
			case Map.DIRECTION_NORTH_LOWER: if(moveDirection == 1) lookPos.z--; break;
			case Map.DIRECTION_EAST_RAISE: if(moveDirection == 4) lookPos.z--; break;
			case Map.DIRECTION_EAST_LOWER: if(moveDirection == 2) lookPos.z--; break;
        }
        // Turns the direction offset (already corrected for slopes) into an absolute tile.
        lookPos.add(position);

        // If the tile in front has DIRECTION_BLOCKED, the tile above it is checked, and a
        // match with the facing raises the look one level. The RESOLUTION_Z test keeps z + 1 in
        // range.
        if (GameData.currentMap.isPositionValid(lookPos) && (GameData.currentMap.getTileInfo(lookPos) & Map.MASK_DIRECTION) == Map.DIRECTION_BLOCKED
            && GameData.currentMap.RESOLUTION_Z > (lookPos.z + 1)) {
            // Example: facing direction 1 toward a blocked tile whose tile above is NORTH_RAISE,
            // the pig looks at the upper tile.
            switch(GameData.currentMap.getTileInfo(lookPos.z + 1, lookPos.y, lookPos.x) & Map.MASK_DIRECTION) {
				case Map.DIRECTION_NORTH_RAISE: if(moveDirection == 1) lookPos.z++; break;
				case Map.DIRECTION_NORTH_LOWER: if(moveDirection == 3) lookPos.z++; break;
				case Map.DIRECTION_EAST_RAISE: if(moveDirection == 2) lookPos.z++; break;
				case Map.DIRECTION_EAST_LOWER: if(moveDirection == 4) lookPos.z++; break;
            }
        }

		// A valid tile flagged as holding objects is needed; otherwise the else branch plays sound
		// 23 if available and vibrates for 200.
		if (GameData.currentMap.isPositionValid(lookPos) && (GameData.currentMap.getTileInfo(lookPos) & Map.BIT_OBJECT) != 0) {
			boolean hasEaten = false;
			// check placeables
			if ((GameData.currentMap.getTileInfo(lookPos) & Map.BIT_OBJECT) != 0) {

				int index = GameData.currentMap.getPlaceableIndexFor(lookPos);
				final int olen = GameData.currentMap.objects.size();

				for(int i = index; i < olen; ++i) {
					MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);

					if(!lookPos.equals(mo.getPosition()))
						break;
					if(mo instanceof MovementClone)
						mo = ((MovementClone)mo).original;
					// The first edible PushItem at the tile is eaten; a MovementClone is resolved
					// to its original first.
					if(mo instanceof PushItem) {
						if (((PushItem) mo).isEdible()) {
							SoundHandler.queueSound(position, 22);
							eatState = EATING;
							foodObj = ((PushItem)mo);
							// The pig's clone takes the food's tile while the food, with any move
							// cancelled, is removed together with its own clone, so the tile stays
							// occupied until tick moves the pig into it.
							clone.position.set(foodObj.position);
							
							foodObj.moveCancel();
							
							GameData.currentMap.remove(foodObj);
							GameData.currentMap.remove(foodObj.clone);
							GameData.currentMap.add(clone);
							
							foodObj.eat();
							
							return;
						}
					}
				}
			}
			
			if (!hasEaten) {
				// Reached when the tile held objects but none was edible.
				if (Sound.isSoundAvailable(23)) {
                    SoundHandler.queueSound(position, 23);
				}
				Device.vibrate(200);
			}
			
		 } else {
			if (Sound.isSoundAvailable(23)) {
				SoundHandler.queueSound(position, 23);
			}
			Device.vibrate(200);
		 }
	}

	/**
	 * HungerPig's eating state update (idle, eating, eating regurgitate). 
	 * Pig can move unless it is doing one of the latter two eating actions.
	 */
    @Override
    public void tick() {
		switch(eatState) {
			case HUNGRY:
            case FULL:
                // Movement is advanced only in HUNGRY and FULL, so the pig stands still while
                // eating, regurgitating or starving.
                super.tick();
				break;
            case EATING:
            {
                int timeTaken = GameData.TIME - lastEatChange;
                if (timeTaken >= 250) {
                    // After 250 the pig moves toward the eaten item's old tile, its placeholder
                    // clone is removed, and the item's weight is added to the pig's.
                    GameData.currentMap.add(new Movement(this, clone.position));
                    GameData.currentMap.remove(clone);
                    eatState = FULL;
					lastEatChange = GameData.TIME;
                    weight += foodObj.weight;
                    slowTurn = true;
                }
            }
            break;
            case REGURGATING:
            {
                int timeTaken = GameData.TIME - lastEatChange;
                if (timeTaken >= 250) {
                    // After 250 the item's weight is removed, the item is put back on the map and
                    // its Movement is created while it sits on the pig's tile. Its position and
                    // its clone's position are then set to the tile ahead, which
                    // onActionRegurgiate checked.
                    weight -= foodObj.weight;
                    slowTurn = true;
                    GameData.currentMap.add(foodObj);
                    GameData.currentMap.remove(clone);
                    foodObj.position.set(position);
                    GameData.currentMap.add(new Movement(foodObj));
                    foodObj.clone.position.set(MOVE_MATRIX[moveDirection]);
                    foodObj.clone.position.add(position);
                    foodObj.position.set(foodObj.clone.position);
					eatState = HUNGRY;
                    lastEatChange = GameData.TIME;
                    foodObj.uneat();
                    foodObj = null;
                }
            }
            break;
            case STARVING:
				// STARVING ends 400 after the failed attempt, allowing movement and presses again.
				if (GameData.TIME - lastEatChange >= 400) {
					eatState = HUNGRY;
                    lastEatChange = GameData.TIME;
                }
                break;
        }
    }


    @Override
    public void draw(Graphics g, int startx, int starty, Position cornerPos) {
        // While hurt, every second 200-unit window is skipped. For example, 150 left gives 0,
        // which is even, so nothing is drawn; 350 left gives 1, so the pig is drawn.
        if (isFlashing) {
            if (GameData.TIME > GameData.hurtTimer) {
                isFlashing = false;
            } else if (((GameData.hurtTimer - GameData.TIME) / 200) % 2 == 0) {
                return;
            }
        }
		
		int drawX = startx;
		int drawY = starty;

        // Shifts by tile offsets from cornerPos; each level of z lower than the corner moves the
        // sprite down by TILE_DEPTH. Example: one tile right of the corner gives drawX +
        // TILE_WIDTH.
        if(!position.equals(cornerPos)) {
            drawX += -(cornerPos.x - position.x) * Map.TILE_WIDTH;
            drawY += -(cornerPos.y - position.y) * Map.TILE_HEIGHT + (cornerPos.z - position.z) * Map.TILE_DEPTH;
		}

        int extraPigOffsetY = 0;
        if (eatState != FULL) {
            if(moveDirection == 2 || moveDirection == 4) {
                    extraPigOffsetY = (Config.SCALE * 0) / 8;
            }
        }
        
        // The clip fields are zeroed so the setClip at the end runs only when generateDrawClip
        // sets a positive width this frame.
        clipX = 0;
        clipW = 0;
        clipY = 0;
        clipH = 0;
        if (moveType != 0 && moveType != 7 && moveType != 8 && (eatState == FULL || eatState == HUNGRY)) {
            generateDrawClip(g, cornerPos, drawX, drawY);
        }

        switch(eatState) {
            case HUNGRY: { // handles normal idle state, moving state, bouncing off state
            	
                final int imgBase = dirImages[moveDirection];
                int img = imgBase;
                int frame = 0;
                // Order matters: the special move condition shows frame 1 of the next image,
                // walking (except moveType 9) cycles frames 0–3 every 100, and idle cycles frames
                // 0–2 only after nextIdleTime.
                if (moveSpecialCondition == 1 && GameData.TIME - moveStart < moveDuration + HG.CURRENT_DELAY) {
                    ++img;
                    frame = 1;
                } else if (moveType != 0) {
                    if(moveType != 9) {
                        // walking pig:
                        ++img;
                        frame = (GameData.TIME /  100) % 4;
                    }
                } else {
                    // normal pig: random idle frames and animations:
                    if(GameData.TIME > nextIdleTime) {
                        frame = (GameData.TIME /  100) % 3;
                        if (GameData.TIME - nextIdleTime > 1000) {
                            nextIdleTime = GameData.TIME + Util.random(2000, 5000);
                        }
                    }
                }
                int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
                int drawPosY = drawY - ySubpixels + zSubpixels;
                drawShadow(g, drawPosX, drawPosY);
                if(moveDirection == 2) {
                    // Direction 2 reuses direction 4's image at the same offset from its base. For
                    // example, walking img 188 becomes 183 + 188 − 187 = 184, with the frame
                    // passed through Gfx.createFrameId.
                    img = (dirImages[4] + img) - dirImages[2];
                    frame = Gfx.createFrameId(frame, 0, 2);
                }
                Gfx.drawImage(g, drawPosX, drawPosY + extraPigOffsetY, img, frame, 33);
			}
                break;
            case EATING: {
				int timeTaken = GameData.TIME - lastEatChange;
                drawEating(timeTaken, g, drawX, drawY + extraPigOffsetY, cornerPos);
			}
			break;
            case FULL: {
                // standard full pig:
                final int imgBase = dirImagesFat[moveDirection];
                int img = imgBase;
                int frame = (GameData.TIME /  100) % 2;
                int xOffset = 0;
                int yOffset = 0;
                if (moveType != 0) {
                    // The bob over 8 phases of 100 gives offsets 0,1,2,1,0,1,2,1, applied
                    // vertically when moving along x and horizontally when moving along y.
                    int phase = (GameData.TIME /  100) % 8;
                    int offset;
                    if(phase < 4) {
                        if(phase <= 2) {
                            offset = phase;
                        } else {
                            offset = 4 - phase;
                        }
                    } else {
                        if(phase <= 6) {
                            offset = phase - 4;
                        } else {
                            offset = 8 - phase;
                        }
                    }
                    if(moveGoal.x != 0) {
                        yOffset = offset;
                    } else if(moveGoal.y != 0) {
                        xOffset = offset;
                    }
                }
                // moveType 7 lifts the fat sprite by SCALE*16/8, which is 2*SCALE.
                if(moveType == 7) {
                    yOffset -= (Config.SCALE * 16) / 8;
                }
                int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
                int drawPosY = drawY - ySubpixels + zSubpixels;
                drawShadow(g, drawPosX, drawPosY);
                if(moveDirection == 2) {
                    img = dirImagesFat[4];
                    frame = Gfx.createFrameId(frame, 0, 2);
                }
                Gfx.drawImage(g, drawPosX + xOffset, drawPosY + yOffset, img, frame, 33);
			}
            break;
            case REGURGATING:
            {
				// regurgitate animation.
                int timeTaken = GameData.TIME - lastEatChange;
                // Passing 250 minus the elapsed time plays the eating slide in reverse, from a
                // half-tile offset back to 0.
                drawEating(250 - timeTaken, g, drawX, drawY, cornerPos);
			}
			break;
            case STARVING: {
				// starving pig.
                int img = dirImagesFat[moveDirection] + 1;
                int frame = (GameData.TIME /  100) % 2;
                int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
                int drawPosY = drawY - ySubpixels + zSubpixels;
                drawShadow(g, drawPosX, drawPosY);
                if(moveDirection == 2) {
                    img = dirImagesFat[4] + 1;
                    frame = Gfx.createFrameId(frame, 0, 2);
                }
                Gfx.drawImage(g, drawPosX, drawPosY + extraPigOffsetY, img, frame, 33);
			}
            break;
        }
        
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        drawSpotlight(g, drawX, drawY);
    }

	/**
	 * Draws the pig and the held item, shifting the item by timeTaken. For example, timeTaken 125
	 * gives −TILE_WIDTH/4 times the x component of the facing.
	 */
	private void drawEating(int timeTaken, Graphics g, int drawX, int drawY, Position cornerPos) {
        int img = dirImagesFat[moveDirection] + 1;
        int frame = (GameData.TIME /  100) % 2;
        if(moveDirection == 2) {
            img = dirImagesFat[4] + 1;
            frame = Gfx.createFrameId(frame, 0, 2);
        }
        int xOffset = 0;
        int yOffset = 0;
        int drawPosX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
        int drawPosY = drawY - ySubpixels + zSubpixels;
        int extraPigOffsetY = 0;
        if (eatState != FULL) {
            if(moveDirection == 2 || moveDirection == 4) {
                extraPigOffsetY = (Config.SCALE * 0) / 8;
            }
        }
        drawShadow(g, drawPosX, drawPosY);
        // For horizontal facings the pig is drawn first and the item on top. For vertical facings
        // the draw order follows the sign of the y component, so the item is hidden behind the pig
        // when it is negative.
        if(MOVE_MATRIX[moveDirection][2] != 0) {
            xOffset = (-timeTaken * Map.TILE_WIDTH / 2) / 250;
            xOffset *= MOVE_MATRIX[moveDirection][2];
            Gfx.drawImage(g, drawPosX, drawPosY + extraPigOffsetY, img, frame, 33);
            foodObj.draw(g, (drawX + xOffset) - xSubpixels, drawPosY + yOffset, position);
        } else {
            yOffset = (-timeTaken * Map.TILE_HEIGHT / 2) / 250;
            yOffset *= MOVE_MATRIX[moveDirection][1];

            if(MOVE_MATRIX[moveDirection][1] < 0) {
                foodObj.draw(g, (drawX + xOffset) - xSubpixels, drawPosY + yOffset, position);
                Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
            } else {
                Gfx.drawImage(g, drawPosX, drawPosY, img, frame, 33);
                foodObj.draw(g, (drawX + xOffset) - xSubpixels, drawPosY + yOffset, position);
            }
		}
		
	}
	
	/**
	 * Store HungerPig (eating state).
	 * @param dos DataOutputStream
	 * @throws IOException
	 */
	@Override
	public void store(DataOutputStream dos) throws IOException {
        super.store(dos);
        // weight is written as one byte, and restore reads it back as a signed byte.
        dos.writeByte(weight);
        dos.writeBoolean(actionsBlocked);
        // store eaten obj
        boolean hasFood = (foodObj != null) && (eatState == FULL || eatState == EATING || eatState == REGURGATING);
        dos.writeBoolean(hasFood);
        if (hasFood) {
            Position foodKey = foodObj.getSpawnPoint();
            dos.writeByte(foodKey.z);
            dos.writeByte(foodKey.y);
            dos.writeByte(foodKey.x);
        }
    }


	/**
	 * Restore HungerPig eating state.
	 * @param dis DataInputStream
	 * @throws IOException
	 */
	@Override
	public void restore(DataInputStream dis) throws IOException {
        super.restore(dis);
        weight = dis.readByte();
        actionsBlocked = dis.readBoolean();
        // find eaten obj
        boolean hasFed = dis.readBoolean();
        if (hasFed) {
            final int foodKeyZ = dis.readByte();
            final int foodKeyY = dis.readByte();
            final int foodKeyX = dis.readByte();

            // The loop does not break, so when several PushItems share the spawn point, the one
            // with the lowest index is kept.
            for (int i = GameData.currentMap.objects.size() - 1; i >= 0; --i) {
                MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
                if(mo instanceof PushItem) {
                    if(((Placeable)mo).getSpawnPoint().equals(foodKeyZ, foodKeyY, foodKeyX)) {
                        foodObj = (PushItem)mo;
                    }
				}
            }

            if (foodObj != null) {
                // The found item is placed at (-1,-1,-1) and the pig resumes FULL, so a save taken
                // mid-EATING or mid-REGURGATING comes back as FULL.
                foodObj.position.set(-1, -1, -1);
                eatState = FULL;
                slowTurn = true;
            } else {
                slowTurn = true;
            }
        }
        
        // Idle animations restart 2000–5000 after load.
        nextIdleTime = GameData.TIME + Util.random(2000, 5000);
    }

	/**
	 * Test whether pig can interact with obj, depending on eating state (idle => food, eating => walk on button).
	 * @param obj
	 * @return
	 */
    @Override
	public boolean canInteractWith(MapObject obj) {
		// Only x and y are compared with the tile ahead, not z. When hungry the target is an
		// edible PushItem; in any other state it is a WeightButton.
		if (eatState == HUNGRY) {
			return obj instanceof PushItem
					&& ((PushItem) obj).isEdible()
					&& ((PushItem) obj).position.x == (position.x + MOVE_MATRIX[moveDirection][2])
					&& ((PushItem) obj).position.y == (position.y + MOVE_MATRIX[moveDirection][1]);
		} else {
			return obj instanceof WeightButton
					&& ((WeightButton) obj).position.x == (position.x + MOVE_MATRIX[moveDirection][2])
					&& ((WeightButton) obj).position.y == (position.y + MOVE_MATRIX[moveDirection][1]);
		}
	}

	
	public boolean isEating() {
		// True while either 250-unit animation runs, when draw uses drawEating.
		return eatState == EATING || eatState == REGURGATING;
	}
}
