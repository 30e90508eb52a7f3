/*
 * A pushable map object that, when killed, plays a short death animation chosen by the block
 * beneath it, then is either removed or, if marked essential, dropped back in high above its spawn
 * point. The animation field drives it all: tick times the 500 ms death effect and the
 * reappearance, draw picks the effect image, getPushType and isLeaving treat an animating item
 * differently from an idle one, and store/restore keep only this state. An item can also be eaten
 * and uneaten, which freezes its tick without hiding it, and it can be bound to one SpecialGate.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.view.ChaseCamera;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushItem extends Movable {
   protected static final int NONE = 0;
   private static final int DEAD = 1;
   private static final int SPLASH_WATER = 2;
   private static final int SPLASH_LAVA = 3;
   private static final int DUST = 4;
   private static final int SPLAT_CLOUD = 5;
   private static final int REAPPEAR = 6;
   private static final int EATEN = 7;
   private static final int SPLAT_SKY = 8;
   /**
    * Passed to ChaseCamera the first time an essential item respawns.
    */
   private static int[] respawnCameraDurations = new int[]{600, 2000, 600};
   protected int animation;
   private int timeStamp;
   private boolean essential;
   private boolean shownRespawn;
   private SpecialGate myDoor;

   public PushItem(int z, int y, int x, int imageId) {
      super(z, y, x, imageId);
      this.animation = NONE;
      this.timeStamp = 0;
      this.essential = false;
      this.shownRespawn = false;
      this.myDoor = null;
      this.pushType = 2;
   }

   /**
    * A non-controllable Enemy always gets 1. An idle item, one not in moveType 4 and not
    * animating, returns its pushType of 2; otherwise a MovingFigure higher than the item gets 0
    * and everything else gets 1.
    */
   public int getPushType(MapObject entree) {
      if (entree instanceof Enemy && !((Enemy)entree).isControllable()) {
         return 1;
      } else if (this.moveType != 4 && this.animation == NONE) {
         return this.pushType;
      } else {
         if (entree instanceof MovingFigure) {
            MovingFigure walker = (MovingFigure)entree;
            if (walker.position.z > this.position.z) {
               return 0;
            }
         }

         return 1;
      }
   }

   /**
    * ORs a fixed flag value into the spawn tile's info. unmark clears only the essential flag and
    * leaves the tile info as it is.
    */
   public void markAsEssential() {
      this.essential = true;
      GameData.currentMap.orTileInfo(this.getSpawnPoint(), (short)155);
   }

   public void unmark() {
      this.essential = false;
   }

   public boolean isEdible() {
      return this.animation == NONE && this.myDoor == null;
   }

   /**
    * Ignored unless the item is idle, so a second death during the animation changes nothing. The
    * low 8 bits of the tile info one level below choose the effect: water gives SPLASH_WATER, with
    * sound 33 if available, and any unlisted block gives DUST.
    */
   public void die() {
      if (this.animation == NONE) {
         this.timeStamp = GameData.TIME;
         int lowerInfo = GameData.currentMap.getTileInfo(this.position.z - 1, this.position.y, this.position.x) & 255;
         switch(lowerInfo) {
            case Block.WATER:
               if (Sound.isSoundAvailable(33)) {
                  SoundHandler.queueSound(this.position, 33);
               }

               this.animation = SPLASH_WATER;
               break;
            case Block.CLOUD:
               this.animation = SPLAT_CLOUD;
               break;
            case Block.LAVA:
               this.animation = SPLASH_LAVA;
               break;
            case Block.HEAVEN_SKY:
               this.animation = SPLAT_SKY;
               break;
            default:
               this.animation = DUST;
         }
      }

   }

   /**
    * An essential item is recycled: its clone is placed over the spawn point at z = RESOLUTION_Z -
    * 2 and a moveType 4 move begins, while the item stays on the map. Any other item is taken off
    * its tile and removed from the map.
    */
   protected void destroy() {
      if (this.essential) {
         this.animation = REAPPEAR;
         this.clone.position.set(this.getSpawnPoint());
         this.clone.position.z = GameData.currentMap.RESOLUTION_Z - 2;
         this.moveType = 4;
         this.moveDuration = HG.CURRENT_DELAY;
         this.moveStart = GameData.TIME;
         GameData.currentMap.add(this.clone);
         // The camera chase runs only for this item's first respawn.
         if (!this.shownRespawn) {
            GameData.camera = new ChaseCamera(GameData.camera, this.getSpawnPoint(), respawnCameraDurations);
            this.shownRespawn = true;
         }
      } else {
         this.animation = DEAD;
         GameData.currentMap.removeObjectFrom(this.position, this);
         GameData.currentMap.remove(this);
      }
   }

   /**
    * True while moving in any moveType other than 0, 7 or 8, or whenever any animation is set,
    * EATEN included.
    */
   public boolean isLeaving() {
      return this.moveType != 0 && this.moveType != 7 && this.moveType != 8 || this.animation != NONE;
   }

   public void eat() {
      this.animation = EATEN;
   }

   public void uneat() {
      this.animation = NONE;
   }

   /**
    * EATEN and DEAD freeze the item. During REAPPEAR the fall runs through super.tick, and the
    * item counts as idle again once its clone drops below z = RESOLUTION_Z - 2. The other
    * animations last 500 ms, after which destroy runs.
    */
   public void tick() {
      if (this.animation == NONE) {
         super.tick();
      } else if (this.animation != EATEN) {
         if (this.animation == REAPPEAR) {
            super.tick();
            if (this.clone.position.z < GameData.currentMap.RESOLUTION_Z - 2) {
               this.animation = NONE;
            }
         } else if (this.animation != DEAD && GameData.TIME - this.timeStamp >= 500) {
            // DEAD is set first, and destroy overwrites it with REAPPEAR for an essential item.
            this.animation = DEAD;
            this.destroy();
         }
      }

   }

   /**
    * Idle and eaten items draw normally, and REAPPEAR and DEAD draw nothing here; the death
    * effects show only within their first 500 ms.
    */
   public void draw(Graphics g, int drawX, int drawY, Position drawTilePos) {
      if (this.animation == NONE) {
         super.draw(g, drawX, drawY, drawTilePos);
      } else if (this.animation != REAPPEAR) {
         if (this.animation == EATEN) {
            super.draw(g, drawX, drawY, drawTilePos);
         } else if (this.animation != DEAD) {
            // When drawn from another tile, the offset back to the item's own tile is added; a
            // draw tile one step higher in x moves drawX back by one TILE_WIDTH.
            if (!this.position.equals(drawTilePos)) {
               drawX += -(drawTilePos.x - this.position.x) * Map.TILE_WIDTH;
               drawY += -(drawTilePos.y - this.position.y) * Map.TILE_HEIGHT + (drawTilePos.z - this.position.z) * Map.TILE_DEPTH;
            }

            int timeTaken = GameData.TIME - this.timeStamp;
            if (timeTaken < 500) {
               int img = 0;
               int yOff;
               switch(this.animation) {
                  case SPLASH_WATER:
                     img = 91;
                     break;
                  case SPLASH_LAVA:
                     img = 90;
                     break;
                  case DUST:
                     img = 86;
                     break;
                  case SPLAT_CLOUD:
                     img = 20;
                     // The item sinks by up to one TILE_DEPTH over 500 ms, half a depth at 250 ms,
                     // while the cloud overlay steps a frame every 150 ms.
                     yOff = Map.TILE_DEPTH * timeTaken / 500;
                     super.draw(g, drawX, drawY + yOff, drawTilePos);
                     int frame = GameData.TIME / 150 % Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X);
                     Gfx.drawImage(g, drawX, drawY + Map.TILE_HEIGHT, img, frame, 40);
                     return;
                  case SPLAT_SKY:
                     yOff = Map.TILE_DEPTH * timeTaken / 500;
                     super.draw(g, drawX, drawY + yOff, drawTilePos);
                     return;
               }

               int frameCount = Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X);
               // The frame index sweeps the strip in 500 ms; with 6 frames, 250 ms gives frame 3.
               int frame = frameCount * timeTaken / 500;
               int left = drawX - this.xSubpixels - Map.TILE_WIDTH / 2;
               int top = drawY - this.ySubpixels;
               Gfx.drawImage(g, left, top + this.zSubpixels, img, frame, 33);
            }
         }
      }

   }

   /**
    * An item in a death animation is skipped unless it is essential.
    */
   public boolean isStorable() {
      return this.essential || this.animation == NONE;
   }

   public void store(DataOutputStream stream) throws IOException {
      stream.writeByte(this.animation);
   }

   /**
    * Only the animation byte is read. Any nonzero value means the item was animating when saved,
    * so it is put back at its spawn point.
    */
   public void restore(DataInputStream inStream) throws IOException {
      int anim = inStream.readByte();
      if (anim != 0) {
         this.position.set(this.getSpawnPoint());
      }

   }

   /**
    * Keeps the first gate and ignores later calls until deleteDoorMatch clears it; while a gate is
    * set, isEdible returns false.
    */
   public void setDoorMatch(SpecialGate gate) {
      if (this.myDoor == null) {
         this.myDoor = gate;
      }

   }

   public void deleteDoorMatch() {
      if (this.myDoor != null) {
         this.myDoor = null;
      }

   }
}
