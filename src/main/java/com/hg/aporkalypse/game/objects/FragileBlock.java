/*
 * Runs a block that crumbles once weight rests on the column that starts at checkPos. Each tick
 * sums the weight of characters in that column and sets destroy once the sum reaches weightLimit.
 * Crumbling then waits until the column is empty, clears the block from the map and walkmesh, and
 * plays a shake and frame animation in draw. It removes itself from the map 700 time units after
 * crumbling starts. Only the destroy flag is saved and restored.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.DrawFunctions;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FragileBlock extends Placeable implements Tickable {

	/**
	 * Total character weight on the column that triggers destroy. With 1, any character of weight
	 * 1 or more triggers it, but characters of weight 0 never do.
	 */
	private int weightLimit = 1;
	
	private boolean destroy = false;
	private int destructionStart = 0;
	/**
	 * Tile offset by add(1, 0, 0) from the block's own position. tick starts its column scan at
	 * checkPos.z, and updateWalkmesh and prepareDestruction also write to this tile.
	 */
	private Position checkPos;
	
	public FragileBlock(Position pos, int imageId) {
		super(pos.z, pos.y, pos.x, imageId);
		checkPos = new Position(pos);
		checkPos.add(1, 0, 0);
		// pushType is 1 while intact and is set to 0 by prepareDestruction.
		pushType = 1;
		weight = 0;

	}

	public void updateWalkmesh() {
		// The MASK_DIRECTION bits are cleared before each or, so each tile ends up holding exactly
		// the written value in that field.
		GameData.currentMap.andTileInfo( position, (short) ~Map.MASK_DIRECTION );
		GameData.currentMap.orTileInfo( position, (short) 0x100 );
		GameData.currentMap.andTileInfo( checkPos, (short) ~Map.MASK_DIRECTION );
		// An or with 0 leaves checkPos with its direction field fully cleared.
		GameData.currentMap.orTileInfo( checkPos, (short) 0 );
		
	}
	
	private void prepareDestruction() {
		// Clears the low byte, which holds the block id, so the map treats the tile as empty. Both
		// walkmesh tiles are then rebuilt from the new tile data, so this clear must come first.
		GameData.currentMap.andTileInfo( position, (short) ~0xFF );
		GameData.currentMap.updateWalkmesh( position );
		GameData.currentMap.updateWalkmesh( checkPos );
		
		DrawFunctions.checkHiddenFlag(position.z, position.y, position.x);
		// The neighbours at z-1 and y-1 are rechecked only when those indices stay at 0 or above.
		if (position.z > 0) DrawFunctions.checkHiddenFlag(position.z-1, position.y, position.x);
		if (position.y > 0) DrawFunctions.checkHiddenFlag(position.z, position.y-1, position.x);
		if (position.z > 0 && position.y > 0) DrawFunctions.checkHiddenFlag(position.z-1, position.y-1, position.x);
		DrawFunctions.checkHiddenFlag(checkPos.z, checkPos.y, checkPos.x);
		pushType = 0;
	}

	@Override
	public void tick() {
		// check weight on top of fragile block
		int currentWeight = 0;
		int i = 0;
		// Walks up while a tile has no block id and has BIT_OBJECT. Once destroy is set, every
		// such tile adds 1, so crumbling waits until that column is empty.
		for ( int z = checkPos.z; z < GameData.currentMap.RESOLUTION_Z && (GameData.currentMap.map[z][checkPos.y][checkPos.x]&0xFF) == 0 && (GameData.currentMap.map[z][checkPos.y][checkPos.x]&Map.BIT_OBJECT) != 0; ++z ) {

			if (destroy) {
				++currentWeight;	
				continue;
			}
			
			for ( i = GameData.currentMap.characters.size()-1; i >= 0; --i ) {
				
				MovingFigure ob = GameData.currentMap.characters.elementAt(i);
				if (ob.position.equals(z, checkPos.y, checkPos.x)) {
					currentWeight += ob.weight;
				}
			}
			
			
		}
		
		if ( !destroy ) {
			// currentWeight stays 0 when checkPos.z is out of range or the first tile fails the
			// loop test, so the block never arms in that case.
			if ( currentWeight >= weightLimit ) {
				destroy = true;
			}
		}
		else {
			// Runs once, when no tile in the column is occupied. Example: at TIME 1000,
			// destructionStart becomes 1200. draw shakes frame 0 until TIME 1200, then animates
			// until 1700, and the next tick after TIME passes 1700 removes the block.
			if ( destructionStart == 0 && currentWeight == 0) {
				if (Sound.isSoundAvailable(16)) SoundHandler.queueSound( position, 16 );
				
				destructionStart = GameData.TIME+200;
				prepareDestruction();
			}
			else if ( destructionStart != 0 && (GameData.TIME-destructionStart) > 500 ) {
				GameData.currentMap.remove(this);
				// With imageId at -1, draw has nothing valid to draw if it is called again after
				// removal.
				imageId = -1;
			}
		}
	}

	@Override
	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		if ( destructionStart != 0 ) {
			
			// shake the block while it crumbles
			int offsetX = (GameData.TIME*79)%3 - 1, offsetY = (GameData.TIME*51)%3 - 1;
			// For a non-negative TIME each offset is -1, 0 or 1, so the image jitters by one
			// pixel. Before destructionStart, which is 200 ahead of the trigger, only frame 0
			// shakes.
			if ( destructionStart > GameData.TIME ) {
				Gfx.drawImage(g, drawX+offsetX, drawY+offsetY, imageId, 0, 40 );
			}
			else {
				int timeTaken = GameData.TIME - destructionStart;
				if ( timeTaken < 500 ) {
					// Maps the 500-unit window onto the image's horizontal frames. Example: with 5
					// frames and timeTaken 250, frame = 5*250/500 = 2. Past 500, nothing is drawn.
					int frame = ( Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X) * timeTaken ) / 500;
					Gfx.drawImage(g, drawX+offsetX, drawY+offsetY, imageId, frame, 40 );
				}
			}
		}
	}
	
	@Override
	public void store(DataOutputStream stream) throws IOException {
		// destructionStart is not written, so a restored armed block waits again for an empty
		// column before it starts crumbling.
		stream.writeBoolean( destroy );
	}

	@Override
	public void restore(DataInputStream inStream) throws IOException {
		if ( inStream == null ) {
			// A null stream clears the block from the map immediately through prepareDestruction,
			// without changing destroy.
			prepareDestruction();
		}
		else {
			destroy = inStream.readBoolean();
		}
	}

}
