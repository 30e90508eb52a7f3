/*
 * A door variant whose passability depends on who enters, and which shows an animated overlay
 * while closeState is 0. With closeState 1 and animStart 0 it gives push type 0 to everyone.
 * Otherwise angels, moving figures that are not DeathPigs, and anything that is neither get 0,
 * while other enemies and DeathPigs get 5 from above and 1 otherwise. A LifeRuneCopy one level up
 * applies the same rule at its own z. Devil enemies and DeathPigs caught by the closing door die.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

public class LifeRune extends Door {

    private int frameTicker = 0;
    
    public LifeRune(Position pos,int iId) {
		super(pos, iId);
		// Random phase added to TIME in draw, so separate runes' overlay frames are offset from
		// each other.
		frameTicker = Util.random(99991);
	}

    @Override
    protected Placeable createDoorCopy() {
        // The copy sits one level above the rune so entrants there get the same rule.
        return new LifeRuneCopy(position.z + 1,position.y,position.x);
    }

	@Override
	public void stuckInClosingDoor(Placeable placeable) {
		if (placeable instanceof Enemy) {
			if (((Enemy) placeable).isDevil()) {
				((Enemy) placeable).die();
			}
		} else if (placeable instanceof DeathPig) {
			((DeathPig) placeable).die();
		}

	}				
	
	
    /**
     * The z parameter lets the copy judge entrants against its own level. Example: with z 2, an
     * entrant at z 3 gets 5 and one at z 2 gets 1.
     */
    int getPushType(MapObject entree,int z) {
        int pushType;
        if(closeState == 1 && animStart == 0) {
            pushType = 0;
        } else {
            if(entree instanceof Enemy) {
                if(((Enemy)entree).isAngel()) {
                    return 0;
                }
            } else if(entree instanceof MovingFigure) {
                if((entree instanceof DeathPig) == false) {
                    return 0;
                }
            } else {
                return 0;
            }
            Position entPos = entree.getPosition();
            pushType = (entPos.z > z) ? 5 : 1;
        }
        return pushType;
    }

    @Override
    public int getPushType(MapObject entree) {
        return getPushType(entree,position.z);
    }

	@Override
	public void draw(Graphics g, int startx, int starty, Position cornerPos)
    {
		final int centerX = startx - Map.TILE_WIDTH/2;

		Gfx.drawImage(g,centerX,starty,imageId,frame,33);
        if(closeState == 0) {
            // Overlay frames 0–2, each held for 100 time units.
            int myTicker = (frameTicker + GameData.TIME) / 100;
            myTicker %= 3;
            Gfx.drawImage(g,centerX,starty,309,myTicker,33);
        }
	}
	
	@Override
	public void toggle() {
		// Values of closeState other than 0 and 1 make toggle do nothing.
		if (closeState == 1) {
			close();
			SoundHandler.queueTriggerSound(43);
		} else if (closeState == 0) {
			open();
			SoundHandler.queueTriggerSound(44);
		}
	}	
	
    public class LifeRuneCopy extends Placeable {

        public LifeRuneCopy(int z,int y,int x) {
            super(z, y, x, -1);
        }

        @Override
        public int getPushType(MapObject entree) {
            return LifeRune.this.getPushType(entree,position.z);
        }

    }
}
