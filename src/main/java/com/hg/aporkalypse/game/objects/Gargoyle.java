/*
 * Runs a fixed fire spitter that sends a line of Fire objects out along one of four directions,
 * taken from its image id. Each tick walks the fires from the base outward, passing a supply value
 * from one fire to the next. A fire grows toward 100 only while everything before it is full, and
 * it shrinks once its predecessor is empty. When the whole line is still fed, advanceFire appends
 * new fires. The first tick builds the full line at once because instantSpread is set. Blocks and
 * pushable objects stop the line, and characters other than WarPig in a fed fire die.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

import java.util.Vector;

public class Gargoyle extends Placeable implements Tickable {

	private static final int BASE_FRAME_COUNT = 2;
	private static final int FIRE_FRAME_COUNT = 5;
	
	private static final int FIRE_OFFSET_UD = 24;
	
	/**
	 * All per-direction tables are indexed by direction 1 to 4, and index 0 is unused.
	 */
	private static final int[] IMAGE_BY_DIRECTION = new int[] {-1, 301, 300, 299, 300 };
	
	private static final int[] END_PIECES_1 = new int[] {-1, 294, 289, 294, 289 };
	private static final int[] END_PIECES_2 = new int[] {-1, 295, 290, 295, 290 };
	
	private static final int[] START_PIECE_1 = new int[] {-1, 297, 292, 297, 292 };
	private static final int[] START_PIECE_2 = new int[] {-1, -1, 293, 298, 293 };
	
	/**
	 * Only direction 2 gets mirrored frame ids in tick.
	 */
	private static final boolean[] mirrorDraw = new boolean[] {false, false, true, false, false };
	
	private int direction = 1;
	private int frame = 0;
	int fireFrame = 0;
	private boolean instantSpread = false;
	
	private Vector<Fire> fire = new Vector<Gargoyle.Fire>();
	private int fireImageId = 296;
	private boolean startFireBlocked = false;
	
	private int changeX = 0, changeY = 0;
	
	/**
	 * Supply of the previous fire in the walk. tick resets it to 100 so the base feeds fire 0, and
	 * tickFire and advanceFire read it to decide growth.
	 */
	private int lastSupply = -1;
	
	/**
	 * A random phase per instance, so gargoyles placed together do not animate in step.
	 */
	int frameOffset = Util.random( 99991 );
	
	public Gargoyle( int z, int y, int x, int imageId ) {
		super(z, y, x, imageId);
		for ( int i = 1; i < IMAGE_BY_DIRECTION.length; ++i ) {
			if ( imageId == IMAGE_BY_DIRECTION[i] ) {
				setDirection( i );
				break;
			}
		}
		// Makes the first tick's advanceFire loop place every fire at full supply instead of
		// growing them over several ticks.
		instantSpread = true;
	}
	
	public void setDirection( int newDirection ) {
		direction = newDirection;
		// Direction 1 steps y-1, 2 steps x+1, 3 steps y+1 and 4 steps x-1. Fire i sits (i+1) steps
		// from the base.
		switch ( direction ) {
		case 1: changeX = 0; changeY = -1; break;
		case 2: changeX = 1; changeY = 0; break;
		case 3: changeX = 0; changeY = 1; break;
		case 4: changeX = -1; changeY = 0; break;
		}
		if ( direction == 4 || direction == 2 ) fireImageId = 291;
	}
	
	@Override
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		// Order of drawing depends on direction and state of fire
		drawX -= Map.TILE_WIDTH/2;
		final int startPiece = (startFireBlocked) ? START_PIECE_2[direction] : START_PIECE_1[direction];
		
		if ( direction == 1 ) {
			Gfx.drawImage(g, drawX, drawY-(Config.SCALE*48/8), startPiece, fireFrame, 33 );
			Gfx.drawImage(g, drawX, drawY, imageId, frame, 33);
		}
		else {
			Gfx.drawImage(g, drawX, drawY, imageId, frame, 33);
			Gfx.drawImage(g, drawX, drawY, startPiece, fireFrame, 33);
			if (startFireBlocked && direction == 4) {
				final int offsetX = -Map.TILE_WIDTH+(Gfx.getImageWidth(290)/6);
				Gfx.drawImage(g, drawX + offsetX, drawY, 290, fireFrame, 33 );
				
			}
		}
	}
	
	@Override
	public void tick() {
		// Example: frameOffset 150 and TIME 1000 give 1150/100 = 11, so frame = 11%2 = 1 and
		// fireFrame = 11%5 = 1.
		frame = ((frameOffset+GameData.TIME)/100) % BASE_FRAME_COUNT;
		fireFrame = ((frameOffset+GameData.TIME)/100) % FIRE_FRAME_COUNT;
		
		if ( direction == 1 ) { 
			fireFrame = Gfx.createFrameId(fireFrame, 0, 1);
		}
		else if ( mirrorDraw[direction] ) {
			frame = Gfx.createFrameId(frame, 0, 2);
			fireFrame = Gfx.createFrameId(fireFrame, 0, 2);
		}
		
		// Advance/spread fire
		// A line of fire is only lit if the base has supply...
		lastSupply = 100;
		startFireBlocked = false;
		// The fires must be ticked in index order, because each call leaves lastSupply and the
		// active flag for the fire after it.
		boolean supplyLineActive = true;
		int n = fire.size();
		for ( int i = 0; i < n; ++i ) {
			supplyLineActive = tickFire( i, supplyLineActive );
		}
		
		// The loop repeats only while advanceFire returns true, which happens during instant
		// spread. Otherwise at most one fire is added per tick.
		if ( supplyLineActive ) {
			// More to advance!
			while ( advanceFire() ) {
				
			}
		}
		
		// Select flame to be drawn with fully developed end piece if no other drawn
		if ( fire.size() > 0 ) {
			int fireIndex = fire.size()-1;
			// A full last fire is the tip of the line, so it gets the end piece.
			if ( fire.get(fireIndex).supply >= 100 ) {
				fire.get(fireIndex).idEndPiece = END_PIECES_1[direction];
			}
		}
		
		// Check for fully extended fire chain
		if ( instantSpread ) {
			instantSpread = false;
			int fireIndex = fire.size()-1;
			// Instant spread placed every fire with no end piece, so the last one is given the tip
			// here.
			if ( fireIndex >= 0 ) fire.get(fireIndex).idEndPiece = END_PIECES_1[direction];
		}
	}
	
	/**
	 * Tries to place a fire one step past the last one. It stops at an invalid position, when the
	 * last fire is not yet at 100, or at a non-transparent block. Returns true only when the new
	 * fire was placed at full supply, so the caller keeps extending.
	 */
	private boolean advanceFire() {
		// Place one more fire at the end of the line
		boolean spread;
		int fireIndex = fire.size();
		int z = position.z;
		int y = position.y + (fireIndex+1)*changeY;
		int x = position.x + (fireIndex+1)*changeX;
		
		if ( !GameData.currentMap.isPositionValid(z, y, x)) {
			spread = false;
		}
		else if ( lastSupply < 100 ) {
			spread = false;
		}
		else {
			short baseInfo = GameData.currentMap.getTileInfo( z, y, x );
			if ( (baseInfo&0xFF) != 0 && Block.info[( baseInfo&0xFF )][2] != Block.TRANSPARENCY ) {
				spread = false;
			}
			else {
				// Objects are scanned only under BIT_OBJECT. The scan assumes objects sharing a
				// position are contiguous from getPlaceableIndexFor, and it stops at the first
				// other position.
				if ( (baseInfo&Map.BIT_OBJECT) != 0 ) {
					// check objects
					int startIndex = GameData.currentMap.getPlaceableIndexFor(z, y, x);
					int n = GameData.currentMap.objects.size();
					for ( int i = startIndex; i < n; ++i ) {
						MapObject ob = (MapObject) GameData.currentMap.objects.elementAt( i );
						if ( ob.getPosition().equals( z, y, x ) ) {
							if ( ob instanceof MovingFigure && !(ob instanceof WarPig) ) {
								((MovingFigure) ob).die();
							}
							else if ( ob instanceof Placeable && !(ob instanceof Gargoyle.Fire) ){
								int pushy = ((Placeable) ob).getPushType(Gargoyle.this);
								if (pushy == 1 || pushy == 2) {
									// A blocking object ends instant spread, but a fire is still
									// placed on its tile. The next tickFire sees the object there
									// and sets that fire's supply to 0.
									instantSpread = false;
									break;
								}
							}
						}
						else {
							break;
						}
					}
				}
				Fire newFire = new Fire(z, y, x, fireImageId);
				GameData.currentMap.add(newFire);
				
				if ( instantSpread ) {
					newFire.supply = 100;
					newFire.idEndPiece = -1;
					lastSupply = 100;
				}
				else {
					// A non-instant fire starts empty and needs four ticks of +25 to reach 100
					// before the next fire can be added.
					newFire.supply = 0;
					newFire.idEndPiece = END_PIECES_1[direction];
					lastSupply = 0;
				}
				
				fire.add( newFire );
				spread = instantSpread;
			}
		}
		return spread;
	}
	
	/**
	 * Updates one fire from the state left by the fire before it. It returns whether the line
	 * stays fed past this fire, and it sets lastSupply for the next fire.
	 */
	private boolean tickFire( int fireIndex, boolean supplyLineActive ) {
		// Set fire supply, and also check for stuff in this position and burn it if necessary.
		// Returns 'supplyLineActive'
		Fire localFire = fire.get( fireIndex );
		
		if ( supplyLineActive && lastSupply >= 100) {
			// Line is not broken and a further fire supplies the first.
			if ( localFire.supply < 100 ) {
				// Growth runs 0 → 25 → 50 → 75 → 100, one step per tick, and only while every
				// earlier fire is full.
				localFire.supply += 25;
			}
		}
		else {
			// Only an empty predecessor drains a fire, so the line dies outward one fire at a
			// time. Example: if fire 0 is blocked, fire 1 falls by 25 per tick while fire 2 holds
			// at 100, until fire 1 reaches 0.
			if ( localFire.supply > 0 && lastSupply <= 0 ) {
				// No more supply
				
				localFire.supply -= 25;
				
				// Fire is being extinguished
				// Start piece gets displayed
				localFire.idEndPiece = START_PIECE_1[direction];

			}
		}
		
		// Check for new position of start fire
		if ( localFire.supply <= 0 ) {
			supplyLineActive = false;
			// Passing this non-positive supply on lets the next fire start draining.
			lastSupply = localFire.supply;
			localFire.idEndPiece = -1;
		}
		else {
			if ( localFire.supply >= 100 ) {
				// No other piece to be drawn
				localFire.idEndPiece = -1;
			}
			else if ( lastSupply >= 100 ) {
				// Fire tip has been here before and isn't validated
				localFire.idEndPiece = END_PIECES_2[direction];
				// The previous fire gets a tip piece only if it shows none.
				if ( fireIndex > 0 ) {
					if ( fire.get(fireIndex-1).idEndPiece < 0 ) fire.get(fireIndex-1).idEndPiece = END_PIECES_1[direction]; 
				}
			}
			
			int z = position.z;
			int y = position.y + (fireIndex+1)*changeY;
			int x = position.x + (fireIndex+1)*changeX;
			
			short baseInfo = GameData.currentMap.getTileInfo( z, y, x );
			// A solid block on a fire's tile kills that fire and cuts off every fire beyond it. If
			// the line was still fed here, the previous fire, or the base's start piece, shows the
			// cut.
			if ( (baseInfo&0xFF) != 0 && Block.info[( baseInfo&0xFF )][2] != Block.TRANSPARENCY ) {
				localFire.supply = 0;
				lastSupply = 0;
				localFire.idEndPiece = -1;
				if ( supplyLineActive ) {
					if ( fireIndex > 0 ) {
						fire.get(fireIndex-1).idEndPiece = END_PIECES_1[direction]; 
					}
					else {
						startFireBlocked = true;
					}
				}
				supplyLineActive = false;
			}
			else {
				// check objects
				int startIndex = GameData.currentMap.getPlaceableIndexFor(z, y, x);
				int n = GameData.currentMap.objects.size();
				for ( int i = startIndex; i < n; ++i ) {
					MapObject ob = (MapObject) GameData.currentMap.objects.elementAt( i );

					// Skipping the fire itself lets the scan reach other objects that share its
					// position.
					if ( ob == localFire ) continue;
					else if ( ob.getPosition().equals( z, y, x ) ){
						if ( ob instanceof MovingFigure && !(ob instanceof WarPig) ) {
							if ( supplyLineActive ) {
							// Something got hurt, but different graphic needed
								((MovingFigure) ob).die();
							}
						}
						else if ( ob instanceof Placeable && !(ob instanceof Gargoyle.Fire) ){
							final int pushy = ((Placeable) ob).getPushType(Gargoyle.this);
							if ( pushy == 1 || pushy == 2 ) {
								
								// A Platform is told about the fire. Like any other blocking
								// object, it also stops the line here.
								if ( ob instanceof Platform ) {
									((Platform) ob).onGargoyleFire();
								}
								if ( supplyLineActive ) {
									// End piece is different...
									localFire.idEndPiece = END_PIECES_2[direction];
									if ( fireIndex > 0 ) {
										fire.get(fireIndex-1).idEndPiece = END_PIECES_1[direction]; 
									}
									else startFireBlocked = true;	
								}
								else {
									localFire.idEndPiece = -1;
								}
								supplyLineActive = false;	
								localFire.supply = 0; // Kill further advancing, especially when supply lines are interrupted
							}
						}
					}
					else {
						break;
					}
				}
				// Passes this fire's final supply, which is 0 if it was blocked, to the next fire.
				lastSupply = localFire.supply;
			}
		}
		return supplyLineActive;
	}
	
	/**
	 * One tile of a gargoyle's line. supply runs from 0 to 100 in steps of 25, and idEndPiece -1
	 * means no extra piece is drawn.
	 */
	public class Fire extends Placeable {
		int supply = 0;
		int idEndPiece = -1;

		public Fire(int z, int y, int x, int imageId) {
			super(z, y, x, imageId);
			weight = 0;
			// storeMe is false, and tick rebuilds the line from the gargoyle.
			storeMe = false;
			pushType = 0;
		}
		
		@Override
		public int getPushType(MapObject entree) {
			// Only a burning fire reacts, and only to characters other than WarPig. It returns 5
			// when the character is higher in z and 1 otherwise.
			if (supply > 0 && entree instanceof MovingFigure && ! (entree instanceof WarPig) ) {
				return (((MovingFigure) entree).position.z > position.z)
					? 5
					: 1;
			}
			return 0;
		}
		
		@Override
		public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
			
			// Fire of vertical directions is drawn raised
			if ( Gargoyle.this.direction == 1 || Gargoyle.this.direction == 3 ) drawY -= Config.SCALE*FIRE_OFFSET_UD/8;
			
			// A fire that has an end piece draws only that piece. An empty fire with no piece
			// draws nothing.
			if ( idEndPiece >= 0 ) {
				int offsetX = 0, offsetY = 0;
				if ( idEndPiece == 290 ) {
					offsetX = Gfx.getImageWidth(idEndPiece)/6;
					if ( Gargoyle.this.direction == 2 ) offsetX = -offsetX;
				}
				else if ( idEndPiece == 295 && Gargoyle.this.direction == 1 ) {
					offsetY = Config.SCALE*40/8;
				}
				
				drawX -= Map.TILE_WIDTH/2;
				
				if (idEndPiece == 297) {
					if (Gargoyle.this.direction == 1) offsetY = -Config.SCALE*FIRE_OFFSET_UD/8;
					else offsetY += Config.SCALE*FIRE_OFFSET_UD/8;
				}
				
				Gfx.drawImage(g, drawX+offsetX, drawY+offsetY, idEndPiece, Gargoyle.this.fireFrame, 33 );
				
				// Upward fire adds piece 295 one tile height above the tip.
				if ( Gargoyle.this.direction == 1 && idEndPiece == 294 ) {
					// extra piece one tile above for upward fire
					offsetY = Config.SCALE*40/8;
					Gfx.drawImage(g, drawX, drawY-Map.TILE_HEIGHT+offsetY, 295, Gargoyle.this.fireFrame, 33 );
				}
			}
			else if ( supply > 0 ) {
				drawX -= Map.TILE_WIDTH/2;
				Gfx.drawImage(g, drawX, drawY, imageId, Gargoyle.this.fireFrame, 33 );
			}
		}
		
		@Override
		public int getTileOrder() {
			// Order is 0 for direction 3 and 4 for all others.
			return Gargoyle.this.direction == 3 ? 0 : 4;
		}
	}

}
