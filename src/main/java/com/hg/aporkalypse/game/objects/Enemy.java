/*
 * Drives an enemy figure on the map: each tick it either fires at a figure it has spotted or picks
 * its next step by following its waypoints, wandering at random or pausing, then hands movement to
 * the inherited tick. The integer state field is shared by all these paths: 0 follows waypoints, 1
 * wanders, 2 pauses, 3 is dead, and 4 or 5 mark an enemy under control, which release turns back
 * into 1 or 0. Armed enemies scan up to three tiles for a target, build a bullet weapon, and add
 * it to the map partway through a timed attack animation that draw plays. Dying plays a timed
 * animation that removes the enemy when it ends, and store and restore save the state and waypoint
 * index after the inherited data.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Enemy extends MovingFigure {

    /** Enemy types */
    private static final int ANGEL = 0;
    private static final int ANGEL_BOW = 1;
    private static final int DEVIL = 2;
    private static final int DEVIL_TRIDENT = 3;

    private static final int ANIM_NONE = 0;
    private static final int ANIM_DYING = 1;
    private static final int ANIM_DYING_EXTENDED = 2;
    private static final int ANIM_ATTACKING = 3;
    private static final int ANIM_ATTACK_WAIT = 4;

    private static final int SIGHT_RANGE = 3;

    /**
     * Rows are picked with type / 2, so both angel types share row 0 and both devil types share
     * row 1; columns are indexed by direction 1 up, 2 right, 3 down, 4 left, and right is drawn
     * from column 4 mirrored.
     */
    private static final int imageListAttack[][] = {
        {243, 245, 244, 246, 243},
        {259, 261, 260, 262, 259},};

    private static final int imageList[][] = {
        {231, 237, 234, 240, 231},
        {247, 253, 250, 256, 247},};

    /**
     * Hand offset pairs per type, indexed as [moveDirection * 2] for x and [moveDirection * 2 + 1]
     * for y, so each row holds five x,y pairs for directions 0 to 4; with every entry zero the
     * hand is drawn at the body position.
     */
    private static final int offsets[][] = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},};

    /**
     * One of ANGEL, ANGEL_BOW, DEVIL, DEVIL_TRIDENT; the odd values are the armed variants and
     * setArmed switches between the pairs.
     */
    private int type;
    /**
     * Set by control and handed back to the map by release; while set it is drawn before the enemy
     * and ticked after it.
     */
    private PestStink controller;
    /**
     * One of the ANIM_ constants; while not ANIM_NONE, draw hands over to drawAnimation, which
     * times every phase from animationStart against GameData.TIME.
     */
    private int animation;
    private int animationStart;
    private boolean armed;
    /**
     * The bullet built by fireAtTarget; it stays non-null until tick sees it inactive, which keeps
     * both target scanning and path planning paused.
     */
    private BulletWeapon weapon;

    /** Waypoint positions visited in order */
    private final Vector waypoints;
    /**
     * Index into waypoints of the waypoint being walked to; wraps to 0 after the last one.
     */
    private int waypointCurrent;

    private int state;

    /**
     * Walk frame last drawn (0 to 4) and the time it was picked; frames advance at most once every
     * 100 ms.
     */
    private int lastFrame;
    private int lastFrameChange;
    /**
     * Time at which the enemy may leave a reached waypoint; 0 means no wait has started.
     */
    private int waypointLeaveTime;
    /**
     * Deadline shared by the 450 ms turn delay in plotRandomPath and the 800 ms pause of state 2;
     * each resets it to 0 when it expires, so the next user starts a fresh timer.
     */
    private int pointTime;

    private MovingFigure target;
    /**
     * Direction 1 to 4 in which the target was seen; it also picks the attack image and is passed
     * to the bullet.
     */
    private int targetAim;
    /**
     * Guards spawnWeapon so the bullet joins the map once per shot, either mid-animation or when
     * the attack phase ends.
     */
    private boolean weaponSpawned;

    /**
     * Uses the start tile as waypoint 0. An unknown blockType leaves an unarmed angel; both devil
     * types get mayPlagueWalk.
     */
    public Enemy(final int z, final int y, final int x, final int blockType, final int startDirection) {
        super(z, y, x, 247);

        this.type = ANGEL;
        this.controller = null;
        this.animation = ANIM_NONE;
        this.animationStart = 0;
        this.armed = false;
        this.weapon = null;

        this.waypoints = new Vector();
        this.waypointCurrent = 0;
        this.state = 0;
        this.lastFrame = 0;
        this.lastFrameChange = 0;
        this.waypointLeaveTime = 0;
        this.pointTime = 0;
        this.target = null;
        this.targetAim = 0;
        this.weaponSpawned = false;

        this.mayCollect = false;

        switch (blockType) {
            case Block.ENEMY_GOOD:
                type = ANGEL;
                armed = false;
                break;

            case Block.ENEMY_EVIL:
                type = DEVIL;
                armed = false;
                mayPlagueWalk = true;
                break;

            case Block.ENEMY_GOOD_WEAPON:
                type = ANGEL_BOW;
                armed = true;
                break;

            case Block.ENEMY_EVIL_WEAPON:
                type = DEVIL_TRIDENT;
                mayPlagueWalk = true;
                armed = true;
                break;
            default:
                break;
        }


        moveBlocked = true;

        // addWaypoint resets state to 0 and clears moveBlocked, so state is forced back to 1 right
        // after; later addWaypoint calls are what switch the enemy to waypoint following.
        this.addWaypoint(z, y, x);

        // Start with random movement
        state = 1;

        slowTurn = false;
        moveTypeLast = 6;
        // A nonzero startDirection wins; otherwise on level 25 every type except the unarmed devil
        // faces 3 (down) and the unarmed devil faces 1 (up), and on other levels Util.random(4) +
        // 1 picks one.
        if (startDirection != 0) {
            moveDirection = startDirection;
        } else {
            if (GameData.level == 25) {
                moveDirection = (type != DEVIL) ? 3 : 1;
            } else {
                moveDirection = Util.random(4) + 1;
            }
        }
    }

    public boolean isAngel() {
        return this.type == ANGEL || this.type == ANGEL_BOW;
    }

    public boolean isDevil() {
        return this.type == DEVIL || this.type == DEVIL_TRIDENT;
    }

    /**
     * A dead enemy reports push type 0, which lookForTargets and others treat as no obstacle, so
     * corpses neither block nor are targeted.
     */
    @Override
    public int getPushType(MapObject entree) {
        if (this.state == 3) {
            return 0;
        }

        return super.getPushType(entree);
    }

    public void addWaypoint(final int z, final int y, final int x) {
        addWaypoint(new Position(z, y, x));
    }

    /**
     * Every added waypoint puts the enemy back into waypoint following; plotWaypointPath needs at
     * least two entries before it moves.
     */
    public void addWaypoint(final Position waypointPos) {
        this.waypoints.addElement(waypointPos);
        this.state = 0;
        this.moveBlocked = false;
    }

    private void drawAnimation(final Graphics g, int drawX, int drawY, final Position drawTilePos) {
        int timePassed = GameData.TIME - animationStart;
        int frame;

        switch (this.animation) {
            // Lasts 2000 ms: the frame cycles every 100 ms and the image rises by TILE_HEIGHT / 2
            // per 500 ms, so at 1000 ms it is a full tile up; for the first 500 ms it falls
            // through and the regular dying frames are drawn on top.
            case ANIM_DYING_EXTENDED:
                if (timePassed >= 2000) {
                    disappear();
                    return;
                }
                frame = (timePassed / 100) % Gfx.getImageProperty(174, Gfx.IMAGE_PROPERTY_FRAMES_X);
                Gfx.drawImage(g, drawX - xSubpixels - Map.TILE_WIDTH / 2,
                        drawY - ySubpixels + zSubpixels - (Map.TILE_HEIGHT / 2) * timePassed / 500,
                        174, frame, 33);
                if (timePassed >= 500) {
                    return;
                }
                // The regular dying animation is shown during the first half second
            case ANIM_DYING:
                // Frame grows linearly over 500 ms, e.g. with 6 frames at 250 ms it is 6 * 250 /
                // 500 = 3; the pig body in its last walk frame is only drawn under frames 0 to 2.
                if (timePassed >= 500) {
                    disappear();
                } else {
                    frame = (Gfx.getImageProperty(86, Gfx.IMAGE_PROPERTY_FRAMES_X) * timePassed) / 500;
                    if (frame < 3) {
                        drawPig(g, drawX, drawY, this.lastFrame);
                    }

                    drawX -= xSubpixels + Map.TILE_WIDTH / 2;
                    drawY = drawY - (ySubpixels + (-zSubpixels));
                    Gfx.drawImage(g, drawX, drawY, 86, frame, 33);
                }
                break;
            case ANIM_ATTACKING:
                if (!isDead()) {
                    // After 400 ms the enemy turns to face the target, the bullet is spawned if it
                    // was not already, and the case falls through to ANIM_ATTACK_WAIT to draw the
                    // standing pig.
                    if (timePassed >= 400) {
                        this.animation = ANIM_ATTACK_WAIT;
                        this.animationStart = GameData.TIME;
                        if (targetAim != 0) {
                            this.moveDirection = targetAim;
                        }
                        if (!this.weaponSpawned) {
                            spawnWeapon();
                        }
                        // Continue with ANIM_ATTACK_WAIT
                    } else {
                        int img = imageListAttack[type / 2][targetAim];
                        if (targetAim == 2) {
                            img = imageListAttack[type / 2][4];
                        }
                        // Frame runs linearly over 400 ms; with 4 frames the bow releases at frame
                        // 2 (200 ms) and the trident at frame 1 (100 ms).
                        frame = (Gfx.getImageProperty(img, Gfx.IMAGE_PROPERTY_FRAMES_X) * timePassed) / 400;
                        if (!this.weaponSpawned
                                && ((type == 1 && frame >= 2) || (type == 3 && frame >= 1))) {
                            spawnWeapon();
                        }
                        drawX -= xSubpixels + Map.TILE_WIDTH / 2;
                        drawY = drawY - (ySubpixels + (-zSubpixels));
                        drawShadow(g, drawX, drawY);
                        if (targetAim == 2) {
                            frame = Gfx.createFrameId(frame, 0, 2);
                        }
                        Gfx.drawImage(g, drawX, drawY, img, frame, 33);
                        break;
                    }
                } else {
                    return;
                }

            // Held until tick has dropped the finished bullet, then walking resumes; a dead enemy
            // never leaves this phase here.
            case ANIM_ATTACK_WAIT:
                if (this.weapon == null && !isDead()) {
                    this.animation = ANIM_NONE;
                }
                drawPig(g, drawX, drawY, 0);
                break;
        }
    }

    public boolean isDead() {
        return this.state == 3;
    }

    /**
     * The draw position may belong to another tile the enemy overlaps while moving, so drawX and
     * drawY are first shifted by the tile difference.
     */
    public void draw(final Graphics g, int drawX, int drawY, final Position drawTilePos) {
        if (this.controller != null) {
            this.controller.draw(g, drawX, drawY, drawTilePos);
        }

        if (!this.position.equals(drawTilePos)) {
            drawX += -(drawTilePos.x - this.position.x) * Map.TILE_WIDTH;
            drawY += (-(drawTilePos.y - this.position.y) * Map.TILE_HEIGHT) + ((drawTilePos.z - this.position.z) * Map.TILE_DEPTH);
        }

        // Cleared on each call so setClip below only runs when generateDrawClip has filled them
        // for this frame.
        this.clipX = 0;
        this.clipW = 0;
        this.clipY = 0;
        this.clipH = 0;

        if (this.moveType != 0 && this.moveType != 7 && this.moveType != 8) {
            generateDrawClip(g, drawTilePos, drawX, drawY);
        }

        if (this.animation != ANIM_NONE) {
            drawAnimation(g, drawX, drawY, drawTilePos);

            if (this.clipW > 0) {
                g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
            }
        } else {
            int frame = lastFrame;

            // While standing the frame steps down 4 to 2, 3 to 2, 2 to 1, 1 to 0; while moving it
            // steps 0 to 1 to 2 to 3 and then alternates 3 and 4.
            if (GameData.TIME - this.lastFrameChange > 100) {
                if (this.moveType == 0) {
                    if (this.lastFrame == 0 || this.lastFrame == 1) {
                        frame = 0;
                    } else if (this.lastFrame == 2) {
                        frame = 1;
                    } else {
                        frame = 2;
                    }
                } else if (this.lastFrame == 2 || this.lastFrame == 4) {
                    frame = 3;
                } else if (this.lastFrame == 3) {
                    frame = 4;
                } else if (this.lastFrame == 0) {
                    frame = 1;
                } else {
                    frame = 2;
                }
                this.lastFrame = frame;
                this.lastFrameChange = GameData.TIME;
            }

            drawPig(g, drawX, drawY, frame);

            if (this.clipW > 0) {
                g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
            }
        }
    }

    /**
     * Frames 1 to 4 lift the sprite by 2, 5 or 8 pixels to make the step bounce. The hand image
     * follows the body image, one further on when armed.
     */
    private void drawPig(final Graphics g, int drawX, int drawY, int frame) {
        int additionalYOffset = 0;
        switch (frame) {
            case 1:
                additionalYOffset = 2;
                break;
            case 2:
                additionalYOffset = 5;
                break;
            case 3:
            case 4:
                additionalYOffset = 8;
                break;
        }

        int image = imageList[type / 2][this.moveDirection];
        if (this.moveDirection == 2) {
            // Right uses the left image, mirrored
            image = imageList[type / 2][4];
            frame = Gfx.createFrameId(frame, 0, 2);
        }
        int imageHand = image + 1;
        if (armed) {
            imageHand++;
        }

        int handXOffset = offsets[type][this.moveDirection * 2];
        int handYOffset = offsets[type][(this.moveDirection * 2) + 1];

        drawX -= xSubpixels + Map.TILE_WIDTH / 2;
        drawY = drawY - (ySubpixels + (-zSubpixels));
        drawY -= additionalYOffset;

        drawShadow(g, drawX, drawY);

        // Facing up the hand is drawn first so the body covers it; in every other direction it is
        // drawn over the body.
        if (this.moveDirection == 1) // Up
        {
            // Hand behind the body
            Gfx.drawImage(g, drawX + handXOffset, drawY + handYOffset, imageHand, frame, 33);
            Gfx.drawImage(g, drawX, drawY, image, frame, 33);
        } else {
            Gfx.drawImage(g, drawX, drawY, image, frame, 33);
            Gfx.drawImage(g, drawX + handXOffset, drawY + handYOffset, imageHand, frame, 33);
        }
    }

    /**
     * Returns in states 1 to 5 and when only the start waypoint exists.
     */
    private void plotWaypointPath() {
        if (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5 || this.state == 1
                || this.waypoints.size() <= 1) {
            return;
        }

        Position goalPos = (Position) this.waypoints.elementAt(this.waypointCurrent);

        // On arrival the first call only starts a 450 ms wait; a later call after it expires
        // advances to the next waypoint, wrapping to the first.
        if (this.position.equals(goalPos)) {
            if (this.waypointLeaveTime == 0) {
                this.waypointLeaveTime = GameData.TIME + 450;
                return;
            }
            if (this.waypointLeaveTime > GameData.TIME) {
                // Wait some until leaving the waypoint
                return;
            }

            this.waypointLeaveTime = 0;

            this.waypointCurrent++;

            if (this.waypointCurrent >= this.waypoints.size()) {
                this.waypointCurrent = 0; // Loop
            }

            goalPos = (Position) this.waypoints.elementAt(this.waypointCurrent);
        }

        // The x axis is closed first and then y, e.g. from x 2, y 5 to x 4, y 1 gives two steps
        // right then four steps up; z is never compared, so waypoints differing only in height
        // leave moveNext unchanged.
        if (goalPos.x > this.position.x) {
            this.moveNext = 2; // Right
        } else if (goalPos.x < this.position.x) {
            this.moveNext = 4; // Left
        } else if (goalPos.y > this.position.y) {
            this.moveNext = 3; // Down
        } else if (goalPos.y < this.position.y) {
            this.moveNext = 1; // Up
        }
    }

    /**
     * Only acts in state 1. Keeps walking straight until blocked, then after 450 ms tries a random
     * perpendicular turn, the other perpendicular, then the reverse of the current direction.
     */
    private void plotRandomPath() {
        if (this.state != 1) {
            return;
        }

        // Move type 8 is treated like a finished, blocked move, so a new direction is chosen.
        if (this.moveType == 8) {
            this.moveType = 0;
            this.moveBlocked = true;
        }

        // Start a new move if the previous was blocked
        if (!this.moveBlocked) {
            this.moveNext = this.moveDirection;
        } else {
            if (this.pointTime == 0) {
                this.pointTime = GameData.TIME + 450;
            }
            if (GameData.TIME > this.pointTime) {
                this.pointTime = 0;

                if (this.moveDirection == 1 || this.moveDirection == 3) {
                    if (Util.coinFlip()) {
                        this.moveNext = 2;
                    } else {
                        this.moveNext = 4;
                    }
                } else {
                    if (Util.coinFlip()) {
                        this.moveNext = 1;
                    } else {
                        this.moveNext = 3;
                    }
                }

                // Calculate stair-blocked directions
                int stairDirection = 0;
                switch (GameData.currentMap.getTileInfo(this.position) & Map.MASK_DIRECTION) {
                    case Map.DIRECTION_NORTH_RAISE:
                        stairDirection = 3;
                        break;
                    case Map.DIRECTION_NORTH_LOWER:
                        stairDirection = 1;
                        break;
                    case Map.DIRECTION_EAST_RAISE:
                        stairDirection = 4;
                        break;
                    case Map.DIRECTION_EAST_LOWER:
                        stairDirection = 2;
                        break;
                }

                // Check for obstacles in the next direction
                Position advPos = new Position(MOVE_MATRIX[this.moveNext]);
                advPos.add(this.position);
                if (this.moveNext == stairDirection) {
                    advPos.add(-1, 0, 0);
                }
                int tileInfo;
                // Off-map positions are given DIRECTION_BLOCKED without calling getTileInfo, which
                // puts them in the same branch as a blocked tile.
                if (GameData.currentMap.isPositionValid(advPos)) {
                    tileInfo = GameData.currentMap.getTileInfo(advPos) & Map.MASK_DIRECTION;
                } else {
                    tileInfo = Map.DIRECTION_BLOCKED;
                }
                boolean tileAccess;
                if (tileInfo != Map.DIRECTION_BLOCKED) {
                    tileAccess = GameData.currentMap.canStandOnObject(advPos, this);
                } else {
                    tileAccess = false;
                }
                // DIRECTION_AIR, DIRECTION_BLOCKED and DIRECTION_SPECIAL, and a true
                // canStandOnObject result, all count as blocked here.
                if (tileInfo == Map.DIRECTION_AIR
                        || tileInfo == Map.DIRECTION_BLOCKED
                        || tileInfo == Map.DIRECTION_SPECIAL
                        || tileAccess) { // Avoid off-map and blocked tiles
                    this.moveNext = DIRECTION_OPPOSITES[this.moveNext];
                    advPos.set(MOVE_MATRIX[this.moveNext]);
                    advPos.add(this.position);
                    if (this.moveNext == stairDirection) {
                        advPos.add(-1, 0, 0);
                    }
                    int secondInfo;
                    if (GameData.currentMap.isPositionValid(advPos)) {
                        secondInfo = GameData.currentMap.getTileInfo(advPos) & Map.MASK_DIRECTION;
                    } else {
                        secondInfo = Map.DIRECTION_BLOCKED;
                    }
                    if (secondInfo != Map.DIRECTION_BLOCKED) {
                        tileAccess = GameData.currentMap.canStandOnObject(advPos, this);
                    } else {
                        tileAccess = false;
                    }
                    if (secondInfo == Map.DIRECTION_AIR
                            || secondInfo == Map.DIRECTION_BLOCKED
                            || secondInfo == Map.DIRECTION_SPECIAL
                            || tileAccess) {
                        this.moveNext = DIRECTION_OPPOSITES[this.moveDirection];
                        advPos.set(MOVE_MATRIX[this.moveNext]);
                        advPos.add(this.position);
                        if (this.moveNext == stairDirection) {
                            advPos.add(-1, 0, 0);
                        }
                        int thirdInfo;
                        if (GameData.currentMap.isPositionValid(advPos)) {
                            thirdInfo = GameData.currentMap.getTileInfo(advPos) & Map.MASK_DIRECTION;
                        } else {
                            thirdInfo = Map.DIRECTION_BLOCKED;
                        }
                        if (thirdInfo != Map.DIRECTION_BLOCKED) {
                            tileAccess = GameData.currentMap.canStandOnObject(advPos, this);
                        } else {
                            tileAccess = false;
                        }
                        // When all three candidates fail and canStandOnObject also returned false,
                        // the enemy keeps its direction and switches to the pause state 2, which
                        // tick ends after 800 ms with a fresh random direction.
                        switch (thirdInfo) {
                            case Map.DIRECTION_AIR:
                            case Map.DIRECTION_BLOCKED:
                            case Map.DIRECTION_SPECIAL:
                                if (!tileAccess) {
                                    this.state = 2;
                                    this.moveNext = this.moveDirection;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped while controlled or caged. Clears target, then picks the nearest non-enemy moving
     * figure within SIGHT_RANGE tiles in any direction but straight behind.
     */
    private void lookForTargets() {
        if (this.state == 4 || this.state == 5 || isCaged) {
            return;
        }

        int distance = Integer.MAX_VALUE;
        this.target = null;

        // Check the directions around the enemy, except behind it, for a figure to shoot
        directions:
        for (int direction = 1; direction <= 4; direction++) {
            if (direction == DIRECTION_OPPOSITES[this.moveDirection]) {
                continue;
            }

            int[] coChange = MOVE_MATRIX[direction];
            Position targetPos = new Position(this.position);

            // sightStep 0 is the adjacent tile; the strict comparison keeps the earlier direction
            // on ties, e.g. a figure 1 tile left (step 0) beats one 2 tiles up (step 1).
            for (int sightStep = 0; sightStep < SIGHT_RANGE; sightStep++) {
                targetPos.add(coChange[0], coChange[1], coChange[2]);

                if (!GameData.currentMap.isPositionValid(targetPos)) {
                    continue directions; // Outwards and no target in this direction
                }

                // Some blocks stop the line of sight
                int tileInfo = GameData.currentMap.getTileInfo(targetPos);
                if ((tileInfo & 0xff) != 0
                        && Block.info[tileInfo & 0xff][2] == Block.OPAQUE) {
                    continue directions;
                }

                // Objects on a tile are read from getPlaceableIndexFor onward until a position
                // differs, which relies on the object list grouping entries of the same tile
                // together.
                if ((tileInfo & Map.BIT_OBJECT) != 0) {
                    int startIndex = GameData.currentMap.getPlaceableIndexFor(targetPos);
                    int olen = GameData.currentMap.objects.size();

                    for (int k = startIndex; k < olen; k++) {
                        MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(k);
                        if (!(mo instanceof Placeable)) {
                            continue;
                        }

                        Placeable blocker = (Placeable) mo;
                        if (!blocker.position.equals(targetPos)) {
                            break; // No more objects at this position
                        }

                        int pushy = blocker.getPushType(this);
                        // Push types 1 and 2 end the view in this direction, whether or not the
                        // object becomes the target; other objects are looked past.
                        if (pushy == 1 || pushy == 2) { // Found an obstacle
                            if (!(blocker instanceof Enemy)
                                    && blocker instanceof MovingFigure
                                    && sightStep < distance) {
                                distance = sightStep;
                                targetAim = direction;
                                target = (MovingFigure) blocker;
                            }
                            continue directions;
                        }
                    }
                } else if ((tileInfo & 0xff) != 0) {
                    continue directions; // Solid block found
                }
            }
        }
    }

    private void spawnWeapon() {
        GameData.currentMap.add(this.weapon);
        this.weaponSpawned = true;
    }

    /**
     * Fires only when the walk frame is 0. The bullet is built here but only added to the map by
     * spawnWeapon during the attack animation.
     */
    private void fireAtTarget() {
        if (lastFrame > 0 || target == null) {
            return;
        }

        int source = 1; // Angel
        if (isDevil()) {
            source = 2;
            if (Sound.isSoundAvailable(32)) {
                SoundHandler.queueSound(this.position, 32);
            }
        } else {
            if (Sound.isSoundAvailable(15)) {
                SoundHandler.queueSound(this.position, 15);
            }
        }

        this.weapon = new BulletWeapon(this.position.z, this.position.y, this.position.x, targetAim, source, this);
        this.weaponSpawned = false;
        // Clearing target lets the next tick plan movement again, while the non-null weapon keeps
        // lookForTargets from running until the bullet is inactive.
        this.target = null;
        this.animation = ANIM_ATTACKING;
        this.animationStart = GameData.TIME;
    }

    /**
     * Order matters: scanning first lets a fresh target be fired at in the same tick, and firing
     * replaces the whole movement step, including the inherited tick and the controller's tick.
     */
    @Override
    public void tick() {
        if (armed && this.state != 3 && this.weapon == null && this.target == null) {
            lookForTargets();
        }
        if (this.weapon != null && !this.weapon.isActive()) {
            this.weapon = null;
        }

        if (target != null && this.state != 3 && (this.moveType == 0 || this.moveType == 8)) {
            fireAtTarget();
        } else {
            if (this.state == 0) {
                if (this.moveType == 0 && this.weapon == null) {
                    this.plotWaypointPath();
                }
            } else if (this.state == 1) {
                if ((this.moveType == 0 || this.moveType == 8)
                        && this.weapon == null) {
                    this.plotRandomPath();
                }
            } else if (this.state == 2) {
                // Pause state: waits 800 ms, then resumes wandering in a direction from
                // Util.random(4) + 1.
                if (this.pointTime == 0) {
                    this.pointTime = GameData.TIME + 800;
                }
                if (GameData.TIME > this.pointTime) {
                    this.pointTime = 0;
                    this.moveNext = Util.random(4) + 1;
                    this.state = 1;
                }
            }

            super.tick();

            if (this.controller != null) {
                this.controller.tick();
            }
        }
    }

    /**
     * Keeps the angel or devil side and only switches to or from the armed variant, so the image
     * row is unchanged and only the hand image and attack checks differ.
     */
    public void setArmed(final boolean armed) {
        this.armed = armed;
        if (armed) {
            if (this.type == ANGEL) {
                this.type = ANGEL_BOW;
            }
            if (this.type == DEVIL) {
                this.type = DEVIL_TRIDENT;
            }
        } else {
            if (this.type == ANGEL_BOW) {
                this.type = ANGEL;
            }
            if (this.type == DEVIL_TRIDENT) {
                this.type = DEVIL;
            }
        }
    }

    /**
     * Ignored when already dead or caged. Moves to state 3 with a 500 ms dying animation, or the
     * 2000 ms extended one when GameData.death is a ghost.
     */
    public void die() {
        if (this.state == 3 || isCaged) {
            return;
        }

        if (Sound.isSoundAvailable(18)) {
            SoundHandler.queueSound(this.position, 18);
        }

        this.animation = ANIM_DYING;
        this.animationStart = GameData.TIME;
        this.moveType = 0;
        this.state = 3;

        if (GameData.death != null && GameData.death.isGhost()) {
            // Extended dying animation
            this.animation = ANIM_DYING_EXTENDED;

            // Let Death float on a platform below, if there is one
            if (!this.controlAllowance && GameData.currentMap.isPositionValid(this.clone.position)) {
                Position platPos = new Position(this.position.z - 1, this.position.y, this.position.x);
                int tileInfo = GameData.currentMap.getTileInfo(platPos);
                int olen = GameData.currentMap.objects.size();

                if ((tileInfo & Map.BIT_OBJECT) != 0) {
                    int startIndex = GameData.currentMap.getPlaceableIndexFor(platPos);
                    for (int i = startIndex; i < olen; i++) {
                        MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
                        if (!platPos.equals(mo.getPosition())) {
                            break;
                        }
                        if (mo instanceof MovementClone) {
                            mo = ((MovementClone) mo).original;
                        }
                        if (mo instanceof Platform) {
                            GameData.death.jumpTo(this.clone.position);
                            Platform plat = (Platform) mo;
                            plat.addFloater(GameData.death);
                        }
                    }
                }
            } else {
                // Past half of a move the figure is drawn nearer the clone's tile, so
                // GameData.death is placed there; otherwise at the enemy's own position.
                if (this.moveType != 0 && GameData.TIME - this.moveStart > moveDuration / 2) {
                    GameData.death.jumpTo(this.clone.position);
                } else {
                    GameData.death.jumpTo(this.position);
                }
            }
        }

        if (this.controller != null) {
            release();
        }
    }

    public void onAction() {
        if (!controlAllowance) {
            return;
        }

        if (this.state == 4 || this.state == 5) {
            release();
        }
    }

    /**
     * Removes the enemy from its tile, from the map object list and its movement clone too, so
     * nothing of it stays on the map.
     */
    private void disappear() {
        GameData.currentMap.removeObjectFrom(this.position, this);
        GameData.currentMap.remove(this);
        GameData.currentMap.remove(this.clone);
    }

    public boolean isControllable() {
        return (this.state == 4 || this.state == 5 || GameData.controllThemAll);
    }

    public void activeControl() {
        this.state = 4;
    }

    /**
     * Remembers the mode to return to: waypoint following becomes 5 and any other state 4, and
     * release maps 5 back to 0 and 4 back to 1.
     */
    public void control(final PestStink controller) {
        if (this.state != 0) {
            this.state = 4;
        } else {
            this.state = 5;
        }

        this.controller = controller;
        this.slowTurn = true;
    }

    public void release() {
        if (this.state == 4) {
            this.state = 1;
        } else if (this.state == 5) {
            this.state = 0;
        }

        // The controller is put back on the map before die is called on it, and the camera is let
        // go if it was following this enemy.
        if (this.controller != null) {
            GameData.currentMap.add(this.controller);
            this.controller.die();
            this.controller = null;
        }
        if (GameData.camera instanceof CharacterCamera && ((CharacterCamera) GameData.camera).getCharacter() == this) {
            ((CharacterCamera) GameData.camera).releaseCamera();
        }

        this.slowTurn = false;
    }

    public boolean isStorable() {
        return storeMe;
    }

    /**
     * State and waypoint index are written as one byte each after the inherited data, so restore
     * must read them in the same order and only values from -128 to 127 come back unchanged.
     */
    public void store(final DataOutputStream stream) throws IOException {
        super.store(stream);

        stream.writeByte(this.state);
        stream.writeByte(this.waypointCurrent);
    }

    public void restore(final DataInputStream inStream) throws IOException {
        super.restore(inStream);

        this.state = inStream.readByte();
        // A restored wanderer gets moveTypeLast 6, as the constructor sets it.
        if (this.state == 1) {
            this.moveTypeLast = 6;
        }

        this.waypointCurrent = inStream.readByte();
    }
}
