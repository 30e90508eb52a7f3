/*
 * A toggleable cage block that animates in and out over 600 ms. It moves through four states in a
 * cycle: CAGE, DISAPPEARING, GONE, APPEARING. While it stands, it blocks its tile with push type 1
 * and imprisons a figure found on that tile, taking it out of the map's character list until the
 * cage vanishes. toggle reverses an animation in progress from the matching point. tick completes
 * each transition. store and restore write and read the captive flag, the state and the time stamp
 * in that order.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Movement;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Cage extends Movable implements Toggleable {

    // =========================================================================
    // Class constants
    // =========================================================================
    
    private final static int CAGE = 0;    
    private final static int DISAPPEARING = 1;
    private final static int GONE = 2;
    private final static int APPEARING = 3;
    
    /**
     * Length in ms of both the disappearing and the appearing animation.
     */
    private static final int duration = 600;    

    // =========================================================================
    // Instance attributes
    // =========================================================================

    /** Animation time stamp. */
    private int timeStamp = 0;
    
    /** Current state/animation. */
    private int state = CAGE;

	/**
	 * The figure held by the cage. Non-DeathPig characters are taken out of the map's character
	 * list while held here.
	 */
	MovingFigure captive = null;

    // =========================================================================
    // Instance methods
    // =========================================================================

    public Cage(int z, int y, int x, int imageId) {
		super(z, y, x, imageId);
		// The cage closes on whatever already stands on its tile as soon as it is built.
		blockTile();
	}

    public int getPushType(MapObject entree) {
    	// A ghost DeathPig gets push type 0, so it passes through the cage whatever its state.
    	return entree instanceof DeathPig && ((DeathPig)entree).isGhost() ? 0 : pushType;
    }

    public void toggle() {
    	// Reversing mid-animation mirrors the elapsed time. For example, 200 ms into DISAPPEARING
    	// gives timeMissing 400, so APPEARING resumes 400 ms in and ends 200 ms later, from the
    	// same visual frame.
    	switch (state) {
		case CAGE:
	        timeStamp = GameData.TIME;
	        state = DISAPPEARING;				            	
			break;
		case DISAPPEARING:
		{
			int timeMissing = Math.min(duration, duration - (GameData.TIME - timeStamp));
	        timeStamp = GameData.TIME - timeMissing;
	        state = APPEARING;	
			break;			
		}
		case GONE:
			// A GONE cage is put back on the map before it starts to reappear.
			GameData.currentMap.add(this);
	        timeStamp = GameData.TIME;
	        state = APPEARING;				            	
			break;
		case APPEARING:
		{
			int timeMissing = Math.min(duration, duration - (GameData.TIME - timeStamp));
	        timeStamp = GameData.TIME - timeMissing;
	        state = DISAPPEARING;	
			break;	
		}
		}
    }

    public void tick() {
        super.tick();
        switch(state) {
        case DISAPPEARING:
            int timeTaken = Math.max(0, GameData.TIME - timeStamp);
            if (timeTaken >= duration) {
            	state = GONE;
            	unblockTile();
                // After the cage vanishes, a Movement for its tile is added to the map, so the
                // freed tile is processed as a move.
                GameData.currentMap.add(new Movement(this, position));
            	pushType = 0;
            }
        	break;
        case APPEARING:
            timeTaken = Math.max(0, GameData.TIME - timeStamp);
            // pushType 1 is restored only after the appear animation, so the tile is passable
            // while the cage fades in.
            if (timeTaken >= duration) {
            	state = CAGE;
            	pushType = 1;
            }
        	break;
        }
    }

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		switch(state) {
		case APPEARING:
            int timeTaken = Math.max(0, GameData.TIME - timeStamp);
            // Once the appear time has run out, control falls through to the CAGE case and the
            // full cage is drawn.
            if (timeTaken < duration) {
            	int frameCount = Gfx.getImageProperty(84,
    					Gfx.IMAGE_PROPERTY_FRAMES_X);
            	int frame = frameCount * timeTaken / duration;
            	// The solid cage is drawn under the effect only in the later half of the frames.
            	if(frame > frameCount/2) {
    				Gfx.drawImage(
    				g,
    				drawX - xSubpixels - Map.TILE_WIDTH / 2,
    				drawY - ySubpixels + zSubpixels,
    				imageId,
    				0,
    				33);
            	}
				Gfx.drawImage(
					g,
					drawX - xSubpixels - Map.TILE_WIDTH / 2,
					drawY - ySubpixels + zSubpixels,
					84,
					frame,
					33);
            	break;
            }
        case CAGE:
        {
			Gfx.drawImage(
				g,
				drawX - xSubpixels - Map.TILE_WIDTH / 2,
				drawY - ySubpixels + zSubpixels,
				imageId,
				0,
				33);
			break;
        }
        case DISAPPEARING:
            timeTaken = Math.max(0, GameData.TIME - timeStamp);
            if (timeTaken < duration) {
            	int frameCount = Gfx.getImageProperty(84,
    					Gfx.IMAGE_PROPERTY_FRAMES_X);
    			// The effect frames count down. With 8 frames and 300 ms elapsed, the frame is 7 -
    			// 4 = 3, which is not above 4, so the cage itself is no longer drawn. GONE draws
    			// nothing.
    			int frame = frameCount - 1 - frameCount * timeTaken / duration;
            	if(frame > frameCount/2) {
    				Gfx.drawImage(
    				g,
    				drawX - xSubpixels - Map.TILE_WIDTH / 2,
    				drawY - ySubpixels + zSubpixels,
    				imageId,
    				0,
    				33);
            	}
				Gfx.drawImage(
					g,
					drawX - xSubpixels - Map.TILE_WIDTH / 2,
					drawY - ySubpixels + zSubpixels,
					84,
					frame,
					33);
            }
        	break;
		}
    }

	private void blockTile() {
		pushType = 1;
		// Characters are scanned from the end so that removeElementAt does not shift entries not
		// yet visited.
		Vector<MovingFigure> characters = GameData.currentMap.characters;
		int i = characters.size() - 1;
		for(; i >= 0; i--) {
			MovingFigure cur = characters.elementAt(i);
    		if(cur.position.equals(position)) {
				cur.moveDirection = 3;
				if(cur instanceof DeathPig) {
					((DeathPig)cur).setCaged(true);
				} else {
					cur.setCaged(true);
    				captive = cur;
    				characters.removeElementAt(i);
				}
    		}
		}
		// If no character was captured, the first enemy among the tile's placeables is caught and
		// its current move is cancelled.
		if(captive == null) {
	        int startIndex = GameData.currentMap.getPlaceableIndexFor(position);
	        int len = GameData.currentMap.objects.size();
	        for (i = startIndex; i < len; i++) {
	            MapObject mo = (MapObject) GameData.currentMap.objects.get(i);
				if(mo == this) {
					continue;
				}
				if(mo.getPosition().equals(position)) {
					if(mo instanceof Enemy) {
						captive = (Enemy)mo;
						captive.moveCancel();
						captive.setCaged(true);
					}
				} else {
					// Placeables of one tile are contiguous, so the scan ends at the first object
					// elsewhere.
					break;
				}
			}
		}
	}

	private void unblockTile() {
		pushType = 0;
		Vector<MovingFigure> characters = GameData.currentMap.characters;
		int i = characters.size() - 1;
		for(; i >= 0; i--) {
			MovingFigure cur = characters.elementAt(i);
    		if(cur.position.equals(position)) {
        		cur.setCaged(false);
    		}
		}
		// The captive is returned to the character list unless it is an enemy or already listed.
		if(captive != null) {
			captive.setCaged(false);
			if(!characters.contains(captive) && !(captive instanceof Enemy)) {
				characters.addElement(captive);
			}
			captive = null;
		}
	}

	public int getTileOrder() {
		return 4;
	}

	public boolean isStorable() {
		return false;
	}

	public void store(DataOutputStream stream) throws IOException {
		// Must stay in the order restore reads: captive flag, state byte, time stamp int.
		stream.writeBoolean(captive != null);
		stream.writeByte(state);
		stream.writeInt(timeStamp);
		
	}

	public void restore(DataInputStream inStream) throws IOException {
		// A null stream resets the cage to an open tile.
		if(inStream == null) {
			unblockTile();
		} else {
			boolean hasCaptive = inStream.readBoolean();
			// A captive that is no longer on the cage's tile is freed, and so is one the saved
			// state did not have. Then the saved state re-blocks or unblocks the tile.
			if(captive != null && !captive.position.equals(position)) {
				captive.setCaged(false);
				if(!GameData.currentMap.characters.contains(captive) && !(captive instanceof Enemy)) {
					GameData.currentMap.characters.addElement(captive);
				}				
				captive = null;
			}
			if(!hasCaptive && captive != null) {
				captive.setCaged(false);
				if(!GameData.currentMap.characters.contains(captive) && !(captive instanceof Enemy)) {
					GameData.currentMap.characters.addElement(captive);
				}				
				captive = null;
			}
			state = inStream.readByte();
			timeStamp = inStream.readInt();
			switch(state) {
			case CAGE:
			case DISAPPEARING:
				blockTile();
				break;
			case GONE:
			case APPEARING:
				unblockTile();
				break;
			}
		}
	}

}
