/*
 * Short-lived animated effect placed on one map tile and drawn centred on it. tick advances the
 * frame in step with elapsed time and removes the effect from the map once the duration has
 * passed, and draw shows the current frame. With tileOrder 4 the image rises by one tile height
 * over its lifetime.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

public class SpecialFX implements MapObject, Tickable {
   private final int spawnTime;
   private final Position position;
   private int imageId;
   private int frame;
   private final int duration;
   private final int tileOrder;

   /**
    * Copies pos, so a caller can go on changing its own Position afterwards.
    */
   public SpecialFX(Position pos, int imageId, int duration, int tileOrder) {
      this.frame = 0;
      this.spawnTime = GameData.TIME;
      this.position = new Position(pos);
      this.imageId = imageId;
      this.duration = duration;
      this.tileOrder = tileOrder;
   }

   public SpecialFX(Position pos, int imageId) {
      this(pos, imageId, 400, 0);
   }

   public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
      if (this.tileOrder == 4) {
         int timeTaken = GameData.TIME - this.spawnTime;
         drawY -= Map.TILE_HEIGHT * timeTaken / this.duration;
      }

      Gfx.drawImage(g, drawX - Map.TILE_WIDTH / 2, drawY - Map.TILE_HEIGHT / 2, this.imageId, this.frame, 3);
   }

   public boolean drawAt(Position pos) {
      return this.position.equals(pos);
   }

   public Position getPosition() {
      return this.position;
   }

   public int getTileOrder() {
      return this.tileOrder;
   }

   public void tick() {
      int timeTaken = GameData.TIME - this.spawnTime;
      if (timeTaken < this.duration) {
         int frameCount = Gfx.getImageProperty(this.imageId, Gfx.IMAGE_PROPERTY_FRAMES_X);
         // With 8 frames, a 400 ms duration and 100 ms elapsed, this gives frame 2; image 154 is
         // swapped for image 85 after half the duration.
         this.frame = frameCount * timeTaken / this.duration;
         if (this.imageId == 154 && timeTaken > this.duration / 2) {
            this.imageId = 85;
         }

      } else {
         GameData.currentMap.remove(this);
      }
   }
}
