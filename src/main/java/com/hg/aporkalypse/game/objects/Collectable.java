/*
 * A collectable coin that animates in place and is picked up once. collect starts a 200 ms vanish
 * animation, queues sound 17 and increments the level's coin counter. draw switches to image 85
 * and removes the coin from the map after 200 ms.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

public class Collectable extends Placeable {

    // =========================================================================
    // Instance attributes
    // =========================================================================
    private boolean disappearing = false;
    private int animTime = 0;

    /** The animation frame offset */
    final int frameOffset;

    // =========================================================================
    // Instance methods
    // =========================================================================

    public Collectable(int z, int y, int x, int imageId) {
        super(z, y, x, imageId);
        // Push type 3 lets bullets fly through coins.
        pushType = 3;
        int frameCount = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X);
        // The phase comes from the coordinates, so neighbouring coins animate out of step. For
        // example, at z=0, y=1, x=2 with 4 frames, the offset is 3.
        frameOffset = (z + y + x) % frameCount;
    }

    public void collect() {
        // Only the first call counts, so a coin is never scored twice.
        if (!disappearing) {
            disappearing = true;
            animTime = GameData.TIME;
            SoundHandler.queueSound(position, 17);
            GameData.levelCoinsCollected++;
        }
    }

	public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
		int frame;
		int yOffset = Config.SCALE*24/8;
	        if (disappearing) {
	        	imageId = 85;
	            int timeTaken = GameData.TIME - animTime;
				// Removal happens here in draw, so the coin stays on the map until it is drawn
				// after 200 ms.
				if(timeTaken >= 200) {
					GameData.currentMap.remove(this);
					return;
				}
	        	int frameCount = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X);
	            frame = timeTaken * frameCount / 200;
	            // Lifts the coin as the animation runs. At 100 ms with 4 frames, it rises by
	            // (TILE_HEIGHT+TILE_DEPTH)/2/4 pixels above the base offset of Config.SCALE*3.
	            yOffset += ((Map.TILE_HEIGHT+Map.TILE_DEPTH) * timeTaken / 200) / frameCount;
	        } else {
	        	int frameCount = Gfx.getImageProperty(imageId, Gfx.IMAGE_PROPERTY_FRAMES_X);
	            frame = (frameOffset + GameData.TIME / 100) % frameCount;
	        }
			Gfx.drawImage(
					g,
					drawX - Map.TILE_WIDTH / 2,
					drawY - yOffset,
					imageId,
					frame,
					33);
	    }

	public int getTileOrder() {
		return 4;
	}
}
