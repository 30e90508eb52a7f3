/*
 * Moves a map platform through a looping list of waypoints, carrying the movable objects stacked
 * on it. Every instance registers itself in a static list that get() searches by name or by spawn
 * tile and that reset() clears. Each tick either advances a running move and copies the platform's
 * subpixel offsets to its passengers, or, when active and idle, calls planGlide to choose the next
 * one-tile step, a jump, a stop or an attack once the waypoint delay has passed. attachObjects
 * gathers passengers before a move, moveStart and moveFinish carry them along, and they are
 * released on arrival, on deactivation or on destruction.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.sound.Sound;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Platform extends Movable {
   public static final String TYPE = "PLATFORM";
   public static final String ACTIVE = "ACTIVE";
   public static final String INACTIVE = "INACTIVE";
   public static final String TYPE_WAYPOINT = "WAYPOINT";
   public static final int OPTION_VULNERABLE_TO_GARGOYLE = 1;
   public static final int OPTION_NO_SOUND = 4;
   public static final int OPTION_DELAYED_DEATH = 8;
   private static final int VULNERABILITY_NONE = 0;
   private static final int VULNERABILITY_GARGOYLE = 1;
   private static final int VULNERABILITY_WARPIG = 2;
   private static final int WP_JUMP = -1;
   private static final int WP_STOP = -2;
   private static final int WP_ATTACK = -3;
   private static final int DEATH_DELAY = 800;
   /**
    * Registry of every constructed platform. The constructor adds entries and only reset() removes
    * them, so platforms from an earlier map stay findable until reset runs.
    */
   private static final Vector list = new Vector();
   /**
    * Movables riding the platform. While this is non-empty, attachObjects does nothing; each entry
    * moves with the platform, and a MovingFigure entry has player control disabled.
    */
   private final Vector floaters;
   private final String name;
   private boolean active;
   /**
    * Route as Positions, with entry 0 the spawn tile. Marker entries use the same negative value
    * on all three axes, and planGlide tests only z to recognise them.
    */
   private final Vector waypoints;
   /**
    * Index of the entry being headed for. It wraps to 0 past the end, so the route loops.
    */
   private int currentWaypoint;
   private short storedMoveAlowance;
   /**
    * GameData.TIME of the last arrival. planGlide waits standardWaypointDelay after it before the
    * next step; because it starts at 0, the first step waits until TIME reaches the delay.
    */
   private int lastArrivalTime;
   private int standardMoveDuration;
   private int standardWaypointDelay;
   private int vulnerability;
   private boolean alive;
   private boolean playActivateSound;
   private boolean delayedDeath;
   /**
    * Time at which tick calls destroyNow for a platform killed with delayed death.
    */
   private int deathTimer;

   /**
    * Scans newest-first, so when two platforms share a name the one created last wins; returns
    * null when none matches.
    */
   public static Platform get(String id) {
      for(int i = list.size() - 1; i >= 0; --i) {
         Platform piggy = (Platform)list.elementAt(i);
         if (piggy.name.equals(id)) {
            return piggy;
         }
      }

      return null;
   }

   /**
    * Matches against waypoint 0, the spawn tile, not the current position, so a platform that has
    * moved is still found by where it started.
    */
   public static Platform get(Position pos) {
      for(int i = list.size() - 1; i >= 0; --i) {
         Platform piggy = (Platform)list.elementAt(i);
         if (pos.equals(piggy.waypoints.elementAt(0))) {
            return piggy;
         }
      }

      return null;
   }

   public static void reset() {
      list.removeAllElements();
   }

   /**
    * The spawn position becomes waypoint 0, so later add calls extend the route after it and the
    * route returns there when it wraps.
    */
   public Platform(Position position, boolean active, int imageId, String name) {
      super(position, imageId);
      this.floaters = new Vector();
      this.active = false;
      this.waypoints = new Vector();
      this.currentWaypoint = 0;
      this.storedMoveAlowance = Map.DIRECTION_BLOCKED;
      this.lastArrivalTime = 0;
      this.standardMoveDuration = 200;
      this.standardWaypointDelay = 1000;
      this.vulnerability = VULNERABILITY_NONE;
      this.alive = true;
      this.playActivateSound = true;
      this.delayedDeath = false;
      this.deathTimer = 0;
      this.name = name;
      this.addWaypoint(position);
      this.active = active;
      list.addElement(this);
      this.pushType = 1;
      this.mayFloat = true;
      this.moveDoMidTimeCheck = false;
   }

   public void setMoveDuration(int duration) {
      this.standardMoveDuration = duration;
   }

   public void setWaypointDelay(int duration) {
      this.standardWaypointDelay = duration;
   }

   public Platform(Position position, int imageId) {
      this(position, false, imageId);
   }

   public Platform(Position position, boolean active, int imageId) {
      // An unnamed platform is named "@" followed by its position text, so get(String) can still
      // find it.
      this(position, active, imageId, "@" + position.toString());
   }

   public void onSpawn() {
      GameData.currentMap.moveObjectTo(this.position, this);
   }

   public void toggle() {
      if (this.active) {
         this.deactivate();
      } else {
         this.activate();
      }

   }

   public void activate() {
      this.active = true;
      if (this.playActivateSound) {
         SoundHandler.queueTriggerSound(21);
      }

   }

   public void deactivate() {
      this.active = false;
   }

   /**
    * A gargoyle-vulnerable platform always gives a Gargoyle 1. Otherwise 0 is returned only while
    * the platform is active, mid-move and the entree is not one of its passengers; every other
    * case gives 1, the value the constructor sets as pushType.
    */
   public int getPushType(MapObject entree) {
      return this.vulnerability != VULNERABILITY_GARGOYLE || !(entree instanceof Gargoyle) ? (this.active && this.moveType != 0 && !this.floaters.contains(entree) ? 0 : 1) : 1;
   }

   public void addWaypoint(Position waypoint) {
      this.waypoints.addElement(waypoint);
   }

   /**
    * The jump marker comes before its target, so planGlide meets the marker while still at the
    * previous waypoint, and performJump then goes straight to the entry after it.
    */
   public void addJump(Position waypoint) {
      Position jumpIndicator = new Position(WP_JUMP, WP_JUMP, WP_JUMP);
      this.waypoints.addElement(jumpIndicator);
      this.waypoints.addElement(waypoint);
   }

   /**
    * The stop marker follows the position: the platform arrives there, waits the waypoint delay,
    * then deactivates. The next activate resumes with the entry after the marker.
    */
   public void addStoppoint(Position waypoint) {
      Position stopIndicator = new Position(WP_STOP, WP_STOP, WP_STOP);
      this.waypoints.addElement(waypoint);
      this.waypoints.addElement(stopIndicator);
   }

   /**
    * Same layout as a stoppoint. After arriving and waiting, the platform fires, skips the marker
    * and restarts the delay timer, so it pauses again before moving on.
    */
   public void addAttackWaypoint(Position waypoint) {
      Position attackIndicator = new Position(WP_ATTACK, WP_ATTACK, WP_ATTACK);
      this.waypoints.addElement(waypoint);
      this.waypoints.addElement(attackIndicator);
   }

   /**
    * Runs while the platform is active and not moving. Reaching the targeted waypoint advances the
    * index, stamps the arrival time and drops passengers; nothing more happens until
    * standardWaypointDelay has passed since that arrival.
    */
   private void planGlide() {
      int duration = this.standardMoveDuration;
      Position nextPos = (Position)this.waypoints.elementAt(this.currentWaypoint);
      // A marker entry never equals a real position, so it stays targeted here until the switch
      // below handles it.
      if (nextPos.equals(this.position)) {
         int wpLen = this.waypoints.size();
         int index = this.currentWaypoint + 1;
         if (index >= wpLen) {
            // Wraps past the end; with 4 waypoints, index 4 becomes 0.
            index -= wpLen;
         }

         this.currentWaypoint = index;
         nextPos = (Position)this.waypoints.elementAt(index);
         this.lastArrivalTime = GameData.TIME;
         this.unattachObjects();
      }

      if (GameData.TIME - this.lastArrivalTime >= this.standardWaypointDelay) {
         int index;
         int wpLen;
         // Markers are recognised by z alone.
         switch (nextPos.z) {
            case WP_ATTACK:
               this.performAttack();
               wpLen = this.waypoints.size();
               index = this.currentWaypoint + 1;
               if (index >= wpLen) {
                  index = 0;
               }

               this.currentWaypoint = index;
               this.lastArrivalTime = GameData.TIME;
               break;
            case WP_STOP:
               // With the platform deactivated, tick stops calling planGlide and releases
               // passengers. lastArrivalTime is not reset, so after reactivation the next step
               // starts without a fresh wait if the delay has already passed.
               this.deactivate();
               wpLen = this.waypoints.size();
               index = this.currentWaypoint + 1;
               if (index >= wpLen) {
                  index = 0;
               }

               this.currentWaypoint = index;
               break;
            case WP_JUMP:
               this.performJump();
               break;
            default:
               // Passengers are collected before moveStart so that the overridden moveStart starts
               // their moves too.
               this.attachObjects();
               Position diff = new Position(nextPos);
               diff.subtract(this.position);
               // Only one axis moves per step: x first, then y, then z, with moveGoal's arguments
               // in z, y, x order. From x=3,y=2 to x=5,y=0, the platform steps +1 in x twice
               // before it moves in y.
               this.moveGoal.set(0, 0, 0);
               this.moveType = 1;
               if (diff.x < 0) {
                  this.moveGoal.set(0, 0, -1);
               } else if (diff.x > 0) {
                  this.moveGoal.set(0, 0, 1);
               } else if (diff.y < 0) {
                  this.moveGoal.set(0, -1, 0);
               } else if (diff.y > 0) {
                  this.moveGoal.set(0, 1, 0);
               } else if (diff.z < 0) {
                  this.moveGoal.set(-1, 0, 0);
               } else if (diff.z > 0) {
                  this.moveGoal.set(1, 0, 0);
               } else {
                  // Reached only when consecutive route entries are the same tile; no move starts
                  // this tick.
                  this.moveType = 0;
               }

               if (this.moveType != 0) {
                  this.moveStart(this.moveGoal);
                  // Back-dates the start by moveTimeOffset, which tick sets to 0 while the
                  // platform is inactive, so a move after a pause starts at the current time.
                  this.moveStart = GameData.TIME - this.moveTimeOffset;
                  this.moveDuration = duration;
                  this.moveTick();

                  // Copying the platform's subpixel offsets keeps passengers drawn on top of it
                  // during the move.
                  for(index = this.floaters.size() - 1; index >= 0; --index) {
                     Movable movee = (Movable)this.floaters.elementAt(index);
                     movee.zSubpixels = this.zSubpixels;
                     movee.ySubpixels = this.ySubpixels;
                     movee.xSubpixels = this.xSubpixels;
                  }
               }
         }
      }

   }

   /**
    * Consumes the jump marker. It advances to the target after the marker and moves there by the
    * full difference vector, which may span several tiles on several axes, in a fixed 25 ms and
    * without the moveTimeOffset correction.
    */
   private void performJump() {
      int wpLen = this.waypoints.size();
      int index = this.currentWaypoint + 1;
      if (index >= wpLen) {
         index -= wpLen;
      }

      this.currentWaypoint = index;
      Position nextPos = (Position)this.waypoints.elementAt(index);
      this.attachObjects();
      this.moveGoal = new Position(nextPos);
      this.moveGoal.subtract(this.position);
      this.moveType = 1;
      this.moveStart(this.moveGoal);
      this.moveStart = GameData.TIME;
      this.moveDuration = 25;
      this.moveTick();

      for(int i = this.floaters.size() - 1; i >= 0; --i) {
         Movable movee = (Movable)this.floaters.elementAt(i);
         movee.zSubpixels = this.zSubpixels;
         movee.ySubpixels = this.ySubpixels;
         movee.xSubpixels = this.xSubpixels;
      }

   }

   /**
    * Each passenger is forced into moveType 1 and finished together with the platform; blockCheck
    * then runs on the arrival tile.
    */
   public void moveFinish() {
      super.moveFinish();

      for(int i = this.floaters.size() - 1; i >= 0; --i) {
         Movable movee = (Movable)this.floaters.elementAt(i);
         movee.moveType = 1;
         movee.moveFinish();
      }

      this.blockCheck();
   }

   /**
    * Each passenger starts the same change vector as the platform.
    */
   public void moveStart(Position change) {
      super.moveStart(change);

      for(int i = this.floaters.size() - 1; i >= 0; --i) {
         Movable movee = (Movable)this.floaters.elementAt(i);
         movee.moveStart(change);
      }

   }

   /**
    * While alive is false, tick neither moves nor plans; it calls destroyNow once GameData.TIME
    * reaches deathTimer. An inactive platform releases its passengers and resets the time offset
    * on every tick.
    */
   public void tick() {
      if (!this.alive) {
         if (GameData.TIME >= this.deathTimer) {
            this.destroyNow();
         }
      } else if (this.moveType != 0) {
         this.moveTick();

         for(int i = this.floaters.size() - 1; i >= 0; --i) {
            Movable movee = (Movable)this.floaters.elementAt(i);
            movee.zSubpixels = this.zSubpixels;
            movee.ySubpixels = this.ySubpixels;
            movee.xSubpixels = this.xSubpixels;
         }
      } else if (this.active) {
         this.planGlide();
      } else {
         if (this.floaters.size() > 0) {
            this.unattachObjects();
         }

         this.moveTimeOffset = 0;
      }

   }

   /**
    * Adds a passenger outside the automatic scan. Duplicates are ignored, and a MovingFigure loses
    * control until unattachObjects gives it back.
    */
   public void addFloater(Movable newPassenger) {
      if (!this.floaters.contains(newPassenger)) {
         this.floaters.addElement(newPassenger);
         if (newPassenger instanceof MovingFigure) {
            ((MovingFigure)newPassenger).allowControl(false);
         }
      }

   }

   /**
    * Collects passengers only when none are attached. It scans upward from the tile above and
    * stops at the first level whose tile info lacks BIT_OBJECT or that yields no new passenger.
    */
   private void attachObjects() {
      if (this.floaters.size() <= 0) {
         Position movedPos = new Position(this.position);
         int objectCount = GameData.currentMap.objects.size();

         // movedPos climbs one level per iteration, and the scan also stops at the top of the map.
         for(int z = this.position.z + 1; z < GameData.currentMap.RESOLUTION_Z; ++z) {
            movedPos.add(1, 0, 0);
            int tileInfo = GameData.currentMap.getTileInfo(movedPos);
            if ((tileInfo & Map.BIT_OBJECT) == 0) {
               break;
            }

            boolean hasObject = false;
            // The inner loop reads from this index and stops at the first object whose position
            // differs from movedPos.
            int startIndex = GameData.currentMap.getPlaceableIndexFor(movedPos);

            for(int i = startIndex; i < objectCount; ++i) {
               boolean ignoreMove = false;
               MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
               if (!movedPos.equals(mo.getPosition())) {
                  break;
               }

               // For a MovementClone the original object is examined. If the original is elsewhere
               // and is not a DeathPig in moveType 6, its move is cancelled and it is skipped;
               // otherwise it is taken whatever its moveType.
               if (mo instanceof MovementClone) {
                  mo = ((MovementClone)mo).original;
                  if (!((Movable)mo).position.equals(movedPos) && (!(mo instanceof DeathPig) || ((DeathPig)mo).moveType != 6)) {
                     ((Movable)mo).moveCancel();
                     continue;
                  }

                  ignoreMove = true;
               }

               // A movable that is not a clone is taken only in moveType 0, 7 or 8.
               if (mo instanceof Movable && !this.floaters.contains(mo) && (ignoreMove || ((Movable)mo).moveType == 0 || ((Movable)mo).moveType == 8 || ((Movable)mo).moveType == 7)) {
                  this.floaters.addElement(mo);
                  hasObject = true;
                  if (mo instanceof MovingFigure) {
                     ((MovingFigure)mo).allowControl(false);
                  }
               }
            }

            // A level that adds nothing ends the scan, so objects above a gap are not carried.
            if (!hasObject) {
               break;
            }
         }
      }

   }

   private void unattachObjects() {
      // Walks backwards so that removeElementAt does not shift entries still to visit; every
      // MovingFigure regains control.
      for(int i = this.floaters.size() - 1; i >= 0; --i) {
         Movable movee = (Movable)this.floaters.elementAt(i);
         if (movee instanceof MovingFigure) {
            ((MovingFigure)movee).allowControl(true);
         }

         this.floaters.removeElementAt(i);
      }

   }

   /**
    * Saves only the active flag and then the waypoint index, the index as one byte; restore reads
    * them in the same order.
    */
   public void store(DataOutputStream stream) throws IOException {
      stream.writeBoolean(this.active);
      stream.writeByte(this.currentWaypoint);
   }

   public void restore(DataInputStream inStream) throws IOException {
      this.active = inStream.readBoolean();
      this.currentWaypoint = inStream.readByte();
   }

   /**
    * Spawns four BulletWeapon objects on the platform's tile, one for each direction argument from
    * 1 to 4, all owned by this platform, then queues sound 45.
    */
   public void performAttack() {
      BulletWeapon weaponNorth = new BulletWeapon(this.position.z, this.position.y, this.position.x, 1, 3, this);
      BulletWeapon weaponSouth = new BulletWeapon(this.position.z, this.position.y, this.position.x, 3, 3, this);
      BulletWeapon weaponEast = new BulletWeapon(this.position.z, this.position.y, this.position.x, 2, 3, this);
      BulletWeapon weaponWest = new BulletWeapon(this.position.z, this.position.y, this.position.x, 4, 3, this);
      GameData.currentMap.add(weaponNorth);
      GameData.currentMap.add(weaponSouth);
      GameData.currentMap.add(weaponEast);
      GameData.currentMap.add(weaponWest);
      Sound.queueSound(45);
   }

   /**
    * Only platforms with OPTION_VULNERABLE_TO_GARGOYLE react to gargoyle fire.
    */
   public void onGargoyleFire() {
      if (this.vulnerability == VULNERABILITY_GARGOYLE) {
         this.destroy();
      }

   }

   /**
    * Has an effect only when a vulnerability is set, so in practice only with
    * OPTION_VULNERABLE_TO_GARGOYLE. Every character on the platform's tile dies.
    */
   public void blockCheck() {
      if (this.vulnerability != VULNERABILITY_NONE) {
         for(int i = GameData.currentMap.characters.size() - 1; i >= 0; --i) {
            MovingFigure piggy = GameData.currentMap.characters.get(i);
            if (this.position.equals(piggy.position)) {
               piggy.die();
            }
         }
      }

   }

   /**
    * Flags only switch features on, and a later call without a flag does not clear it. Options 9
    * (8 plus 1) sets gargoyle vulnerability and delayed death but keeps the activate sound.
    */
   public void setOptions(int options) {
      if ((options & OPTION_NO_SOUND) != 0) {
         this.playActivateSound = false;
      }

      if ((options & OPTION_VULNERABLE_TO_GARGOYLE) != 0) {
         this.vulnerability = VULNERABILITY_GARGOYLE;
      }

      if ((options & OPTION_DELAYED_DEATH) != 0) {
         this.delayedDeath = true;
      }

   }

   /**
    * The alive check turns repeated calls into no-ops, so only the first call schedules or
    * performs the destruction, 800 ms later with delayed death.
    */
   private void destroy() {
      if (this.alive) {
         this.alive = false;
         if (this.delayedDeath) {
            this.deathTimer = GameData.TIME + 800;
         } else {
            this.destroyNow();
         }

      }
   }

   /**
    * Effects go on the tile the platform visually occupies: a subpixel offset of more than half a
    * tile in x or y moves spawnPos to the neighbouring tile.
    */
   private void destroyNow() {
      Position spawnPos = new Position(this.position);
      if (this.xSubpixels > Map.TILE_WIDTH / 2) {
         spawnPos.add(0, 0, 1);
      } else if (this.xSubpixels < -Map.TILE_WIDTH / 2) {
         spawnPos.add(0, 0, -1);
      }

      if (this.ySubpixels > Map.TILE_HEIGHT / 2) {
         spawnPos.add(0, 1, 0);
      } else if (this.ySubpixels < -Map.TILE_HEIGHT / 2) {
         spawnPos.add(0, -1, 0);
      }

      // Trace from spawn tile (z,y,x): image 86 goes at (z,y,x), then image 90 at (z,y+1,x),
      // (z,y-1,x), (z,y,x+1), (z,y,x-1) and (z+1,y,x). The last add returns to (z,y,x) for sound
      // 38, and because SpecialFX copies its position, reusing spawnPos leaves earlier effects in
      // place.
      SpecialFX fx = new SpecialFX(spawnPos, 86, 500, 3);
      GameData.currentMap.add(fx);
      SoundHandler.queueSound(spawnPos, 39);
      spawnPos.add(0, 1, 0);
      fx = new SpecialFX(spawnPos, 90, 500, 3);
      GameData.currentMap.add(fx);
      spawnPos.add(0, -2, 0);
      fx = new SpecialFX(spawnPos, 90, 500, 3);
      GameData.currentMap.add(fx);
      spawnPos.add(0, 1, 1);
      fx = new SpecialFX(spawnPos, 90, 500, 3);
      GameData.currentMap.add(fx);
      spawnPos.add(0, 0, -2);
      fx = new SpecialFX(spawnPos, 90, 500, 3);
      GameData.currentMap.add(fx);
      spawnPos.add(1, 0, 1);
      fx = new SpecialFX(spawnPos, 90, 500, 3);
      GameData.currentMap.add(fx);
      spawnPos.add(-1, 0, 0);
      SoundHandler.queueSound(spawnPos, 38);
      // Passengers are released before die() so they regain control.
      this.unattachObjects();
      this.die();
   }

   public boolean isAlive() {
      return this.alive;
   }
}
