/*
 * A figure on a three-level tile map that the player steers. Direction keys queue a direction in
 * moveNext. Each tick first checks the floor for ice sliding, then either advances the running
 * inherited move or, when idle, lets movePlanNext turn the queued direction into a turn, a short
 * type 8 move, a step, a fall, or a push of a Movable ahead. Planning classifies cells through
 * getMoveOffset, adjustMoveOffset and getChasmMove. The figure also draws itself by facing and
 * move state, clips around its clone, and saves only its facing.
 */
package com.hg.aporkalypse.game.objects;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MovingFigure extends Movable
{
    // ---
    // --- Constants -----------------------------------------------------

    private static final int [] dirImages = { 183, 191, 187, 179, 183 };

    /**
     * Values of moveSpecialCondition. While SLIDE holds, a key release never cancels a step and
     * draw shows a fixed frame.
     */
    protected static final int CONDITION_NONE	            = 0;
    protected static final int CONDITION_SLIDE	            = 1;

    /**
     * Results of adjustMoveOffset. movePlanNext turns CLOUD and PLAGUE into ALLOW or BLOCKED from
     * mayCloudWalk and mayPlagueWalk, and CHASM starts the probe below.
     */
    private static final int ADJUST_BLOCKED				= 0;
    private static final int ADJUST_ALLOW				= 1;
    private static final int ADJUST_ALLOW_AND_CHANGED	= 2;
    private static final int ADJUST_CHASM				= 3;
    private static final int ADJUST_CLOUD				= 4;
    private static final int ADJUST_PLAGUE				= 5;
    private static final int ADJUST_LETHAL				= 6;

    // ---
    // --- Members -------------------------------------------------------

    // remember the next direction key that was unanswered
    protected int moveNext = 0;	

    // stop accepting repeated direction key events
    protected boolean ignoreRepeatedKeys = false;
    /**
     * GameData.TIME of the first repeat swallowed after a failed or falling step, or -1 while no
     * such wait runs.
     */
    private int lastIgnoreKeyTime = -1;

    /**
     * Set when a step fails or a move is cancelled, cleared when a step starts; while set, ice
     * does not queue the slide again.
     */
    protected boolean moveBlocked = false;
    /**
     * The Movable pushed in the current step, or null; each plan resets it before scanning the
     * cell ahead.
     */
    protected Movable pushedObj = null;
    /**
     * When true, a change of facing costs its own type 7 move before any step.
     */
    protected boolean slowTurn = true;
    protected boolean mayPush = true;
    protected boolean mayCollect = true;
    protected boolean mayCloudWalk = false;
    protected boolean mayPlagueWalk = false;
    protected int moveSpecialCondition = 0;	
    protected boolean isFlashing = false;

    /**
     * Direction of the move in progress, 0 when none; moveNext is the queued one.
     */
    protected int moveCurrent = 0;	
    protected int moveDirection = 0;	

    /**
     * Cleared while caged; then keys are ignored, queued directions are dropped and isMoving
     * reports true.
     */
    protected boolean controlAllowance = true;
    protected boolean isCaged = false;
    
    /**
     * Clip rectangle read from the Graphics by generateDrawClip before it narrows the clip.
     */
    protected int clipX = 0;
    protected int clipW = 0;
    protected int clipY = 0;
    protected int clipH = 0;

    // ---
    // --- Constructor ---------------------------------------------------

    public MovingFigure( int Z, int y, int x, int image )
    {
	super( Z, y, x, image );

	// Facing starts as direction 2.
	moveDirection = 2;
    }

    // ---
    // --- Methods -------------------------------------------------------

    public void onDirectionKey( int eventType, boolean repeat )
    {
	// Nothing is queued while control is withheld.
	if ( controlAllowance )
	{
	    // An idle figure has no move in progress, so a leftover moveCurrent must not reach the
	    // tests below.
	    if ( moveType == 0 )
	    {
		moveCurrent = 0;
	    }
	    // throw out repeated unfinished key events
	    if ( moveCurrent != 0 && repeat )
	    {
		// A held key queues nothing more while a step is unfinished.
		return;
	    }
	    
	    // A fresh press ends any wait on blocked repeats.
	    if ( !repeat )
	    {
		ignoreRepeatedKeys = false;
        lastIgnoreKeyTime = -1;
	    }

	    // After a failed or falling step, repeats are swallowed for 400 units of GameData.TIME
	    // from the first of them: first repeat at 1000 starts the clock, one at 1300 is dropped,
	    // one at 1400 clears the wait and goes on.
	    if ( repeat && ignoreRepeatedKeys )
	    {
            if ( lastIgnoreKeyTime == -1 )
            {
                lastIgnoreKeyTime = GameData.TIME;
                return;
            }
            else if ( GameData.TIME - lastIgnoreKeyTime < 400 )
            {
                return;
            }
            lastIgnoreKeyTime = -1;
            ignoreRepeatedKeys = false;
	    }
	    // set the direction
	    int newDirection = 0;

	    // Event types 2 to 5 map to directions 1, 4, 2 and 3; any other type leaves 0 and queues
	    // nothing.
	    switch ( eventType )
	    {
		    case 2:
			newDirection = 1;
			break;
		    case 3:
			newDirection = 4;
			break;
		    case 4:
			newDirection = 2;
			break;
		    case 5:
			newDirection = 3;
			break;
	    }
	    if ( newDirection != 0 )
	    {
		// Reversing a running move goes to moveSwapDirection, pressing the running direction
		// clears any queued change, and any other case queues the new direction.
		int oppositeDirection = DIRECTION_OPPOSITES[newDirection];
		if ( moveCurrent == oppositeDirection )
		{
		    moveSwapDirection( newDirection );
		}
		else if ( moveCurrent == 0 )
		{
		    moveNext = newDirection;
		}
		else if ( moveCurrent == newDirection )
		{
		    moveNext = 0;
		}
		else
		{
		    moveNext = newDirection;
		}
	    }
	}
    }

    public void onDirectionKeyRelease( int key )
    {
	// A release can undo a step just begun, but not while sliding or when the last move was idle,
	// type 7 or type 8.
	if ( moveSpecialCondition == CONDITION_NONE && moveTypeLast != 7 && moveTypeLast != 0 && moveTypeLast != 8 )
	{
	    int releasedDirection = 0;
	    switch ( key )
	    {
		    case 2:
			releasedDirection = 1;
			break;
		    case 3:
			releasedDirection = 4;
			break;
		    case 4:
			releasedDirection = 2;
			break;
		    case 5:
			releasedDirection = 3;
			break;
	    }
	    
	    if ( moveDirection == releasedDirection )
	    {
		int movingTime = GameData.TIME - moveStart;
		// With a 200-unit step, a release at 40 cancels; one at 70 cancels only if
		// HG.CURRENT_DELAY is at least 70.
		if ( movingTime < ( moveDuration / 4 ) || ( movingTime <= HG.CURRENT_DELAY && movingTime < moveDuration ) )
		{
		    moveCancel();
		    // if we have been pushing, stop the pushed objects move too!
		    if ( pushedObj != null ){
			pushedObj.moveCancel();
                    }
		}
	    }
	}
    }

    public void onAction(){}

    public void moveSwapDirection( int direction )
    {

    }

    public boolean isControllable()
    {
	return true;
    }

    /**
     * While pushing, nothing happens until the pushed object has run its own midpoint check; if
     * that left it idle, the pusher cancels its step too.
     */
    @Override
    protected void midTimeCheck()
    {
	if ( pushedObj == null )
	{
	    super.midTimeCheck();
	}
	else if ( pushedObj.moveDoneMidTimeCheck )
	{
	    if ( pushedObj.moveType == 0 )
	    {
		moveCancel();
	    }
	    else
	    {
		super.midTimeCheck();
	    }
	}
    }

    /**
     * Returns the offset of one step in direction from MOVE_MATRIX, or null when the target cell
     * lies outside the map. Only the MASK_DIRECTION bits of start's tile decide the level drop,
     * while the target tile is looked up relative to position.
     */
    private Position getMoveOffset( Position start, int direction )
    {
	// One MOVE_MATRIX row gives the z, y, x offset of a step; add( -1, 0, 0 ) below lowers the
	// level.
	int [] matrix = MOVE_MATRIX[direction];
	Position target = new Position( matrix );
	
	int currentAllowance = GameData.currentMap.getTileInfo( start ) & Map.MASK_DIRECTION;
	boolean failMove = false;
	
	if ( !GameData.currentMap.isPositionValid( position.z + target.z, position.y + target.y, position.x + target.x ) )
	{
	    target = null;
	}
	else 
	{
	    // leaving a half side tile anywhere but through its own side drops the target one level
	    switch ( currentAllowance )
	    {
	    // A NORTH_RAISE cell keeps the target level only when the target has the same slope or
	    // moveNext is 1. The other three slopes pair with directions 3, 2 and 4 the same way.
	    case Map.DIRECTION_NORTH_RAISE:
		if ( ( GameData.currentMap.map[position.z + target.z][position.y + target.y][position.x + target.x] & Map.MASK_DIRECTION ) != currentAllowance && moveNext != 1 )
		{
		    target.add( -1, 0, 0 );
		}
		break;
	    case Map.DIRECTION_NORTH_LOWER:
		if ( ( GameData.currentMap.map[position.z + target.z][position.y + target.y][position.x + target.x] & Map.MASK_DIRECTION ) != currentAllowance && moveNext != 3 )
		{
		    target.add( -1, 0, 0 );
		}
		break;
	    case Map.DIRECTION_EAST_RAISE:
		if ( ( GameData.currentMap.map[position.z + target.z][position.y + target.y][position.x + target.x] & Map.MASK_DIRECTION ) != currentAllowance && moveNext != 2 )
		{
		    target.add( -1, 0, 0 );
		}
		break;
	    case Map.DIRECTION_EAST_LOWER:
		if ( ( GameData.currentMap.map[position.z + target.z][position.y + target.y][position.x + target.x] & Map.MASK_DIRECTION ) != currentAllowance && moveNext != 4 )
		{
		    target.add( -1, 0, 0 );
		}
		break;
	    case Map.DIRECTION_SPECIAL:
		int info = GameData.currentMap.getTileInfo( position ) & 0xFF;
		break;
	    }
	    
	    if ( failMove )
	    {
		target = null;
	    }
	}
	
	return target;
    }

    /**
     * Classifies the tile at advancePos into an ADJUST_ code. Only ADJUST_ALLOW_AND_CHANGED alters
     * target, raising it one level to climb onto a DIRECTION_BLOCKED tile.
     */
    private int adjustMoveOffset( Position target, Position advancePos )
    {
	int tileAllowance = GameData.currentMap.getTileInfo( advancePos ) & Map.MASK_DIRECTION;
	int allowMove = ADJUST_BLOCKED;
	
	switch ( tileAllowance )
	{
	// A cell with no direction bits allows the step unchanged.
	case 0:
	    allowMove = ADJUST_ALLOW;
	    break;
	// A DIRECTION_BLOCKED cell can only be climbed when the cell above is in the map and is either
	// open while GameData.pigsCanJump holds, or a slope whose paired direction equals moveNext;
	// otherwise the result stays ADJUST_BLOCKED.
	case Map.DIRECTION_BLOCKED:
	    // check if we want to go up. if so, align ourselves.
	    if ( advancePos.z + 1 < GameData.currentMap.RESOLUTION_Z )
	    {
		int upperAllowance = GameData.currentMap.map[advancePos.z + 1][advancePos.y][advancePos.x] & Map.MASK_DIRECTION;
		
		switch ( upperAllowance )
		{
		case 0:
		    // allow moving upwards. scale target Z by one, so the move is moved one level upwards.
		    if ( GameData.pigsCanJump )
		    {
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			target.add( 1, 0, 0 );
		    }
		    break;
		case Map.DIRECTION_NORTH_RAISE:
		    if ( moveNext == 1 )
		    {
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			target.add( 1, 0, 0 );
		    }
		    break;
		case Map.DIRECTION_NORTH_LOWER:
		    if ( moveNext == 3 )
		    {
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			target.add( 1, 0, 0 );
		    }
		    break;
		case Map.DIRECTION_EAST_RAISE:
		    if ( moveNext == 2 )
		    {
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			target.add( 1, 0, 0 );
		    }
		    break;
		case Map.DIRECTION_EAST_LOWER:
		    if ( moveNext == 4 )
		    {
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			target.add( 1, 0, 0 );
		    }
		    break;
		}
	    }
	    break;
	// Slopes are entered at their own level, with target unchanged.
	case Map.DIRECTION_NORTH_RAISE:
	case Map.DIRECTION_NORTH_LOWER:
	case Map.DIRECTION_EAST_RAISE:
	case Map.DIRECTION_EAST_LOWER:
	    allowMove = ADJUST_ALLOW;
	    break;
	case Map.DIRECTION_AIR:
	    allowMove = ADJUST_CHASM;
	    break;
	case Map.DIRECTION_SPECIAL:
	    // the tile below decides what kind of area this is
	    int belowInfo = GameData.currentMap.getTileInfo( advancePos.z - 1, advancePos.y, advancePos.x ) & 0xFF;
	    // CLOUD makes a cloud and PLAGUE_BLOCK makes plague. Other values leave the step blocked.
	    switch ( belowInfo )
	    {
	    case Block.NONE:
		int downZ = advancePos.z - 1;
		if ( ( GameData.currentMap.getTileInfo( downZ, advancePos.y, advancePos.x ) & Map.BIT_OBJECT ) != 0 )
		{
		    int index = GameData.currentMap.getPlaceableIndexFor( downZ, advancePos.y, advancePos.x );
		    int olen = GameData.currentMap.objects.size();
		    for ( int objIndex = index; objIndex < olen; ++objIndex )
		    {
			MapObject mo = (MapObject )GameData.currentMap.objects.get( objIndex );
			if ( !mo.getPosition().equals( downZ, advancePos.y, advancePos.x ) ) // map is ordered, so we can break at first mismatch!
			{
			    break;
			}
			if ( mo instanceof MovementClone )
			{
			    Movable original = ( (MovementClone )mo ).original;
			}
		    }
		}
		break;
	    case Block.CLOUD:
		allowMove = ADJUST_CLOUD;
		break;
	    case Block.PLAGUE_BLOCK:
		allowMove = ADJUST_PLAGUE;
		break;
	    }
	    break;
	}
	return allowMove;
    }

    // returns 0 if blocked, 1 if open, 3 for a further chasm and 6 if lethal
    private int getChasmMove( Position tilePos, int depth )
    {
	// Works on a copy moved depth levels down, so the caller's tilePos stays as it was.
	Position pos = new Position( tilePos );
	pos.add( -depth, 0, 0 );
	
	int fieldInfo;
	// A cell below the map counts as blocked.
	if ( !GameData.currentMap.isPositionValid( pos ) )
	{
	    return 0;
	}
	
	fieldInfo = GameData.currentMap.getTileInfo( pos );
	
	// Objects are checked before the tile. They are sorted by position, so the scan from
	// getPlaceableIndexFor ends at the first one elsewhere. Push type 1 or 2 blocks, 5 is lethal,
	// other types fall through to the tile.
	if ( ( fieldInfo & Map.BIT_OBJECT ) != 0 )
	{
	    int index = GameData.currentMap.getPlaceableIndexFor( pos );
	    int olen = GameData.currentMap.objects.size();
	    for ( int objIndex = index; objIndex < olen; ++objIndex )
	    {
		MapObject mo = (MapObject )GameData.currentMap.objects.elementAt( objIndex );
		if ( pos.equals( mo.getPosition() ) ) // map is ordered, so we can break at first mismatch!
		{
		    if ( mo instanceof MovementClone )
		    {
			mo = ( (MovementClone )mo ).original;
		    }
		    if ( mo instanceof Placeable )
		    {
			Placeable pla = (Placeable )mo;
			int pushy = pla.getPushType( this );
			if ( pushy == 1 || pushy == 2 )
			{
			    return 0;
			}
			if ( pushy == 5 )
			{
			    return 6;
			}
		    }
		}
		else
		{
		    break;
		}
	    }
	}
	
	int tileInfo = fieldInfo & Map.MASK_DIRECTION;
	switch ( tileInfo )
	{
	case 0:
	    return 1;
	case Map.DIRECTION_BLOCKED:
	    return 0;
	// Air over an object of push type 1 or 2 counts as open and over type 5 as lethal, otherwise
	// as a further chasm; air at level 0 has nothing below and is blocked.
	case Map.DIRECTION_AIR:
	    if ( pos.z > 0 )
	    {
		pos.add( -1, 0, 0 );
		int lowerInfo = GameData.currentMap.getTileInfo( pos );
		if ( ( lowerInfo & Map.BIT_OBJECT ) != 0 )
		{
		    int index = GameData.currentMap.getPlaceableIndexFor( pos );
		    int olen = GameData.currentMap.objects.size();
		    for ( int objIndex = index; objIndex < olen; ++objIndex )
		    {
			MapObject mo = (MapObject )GameData.currentMap.objects.elementAt( objIndex );
			if ( pos.equals( mo.getPosition() ) ) // map is ordered, so we can break at first mismatch!
			{
			    if ( mo instanceof MovementClone )
			    {
				mo = ( (MovementClone )mo ).original;
			    }
			    if ( mo instanceof Placeable )
			    {
				Placeable pla = (Placeable )mo;
				int pushy = pla.getPushType( this );
				
				if ( pushy == 1 || pushy == 2 )
				{
				    return 1;
				}
				else if ( pushy == 5 )
				{
				    return 6;
				}
			    }
			}
			else
			{
			    break;
			}
		    }
		}
		return 3;
	    }
	    else
	    {
		return 0;
	    }
	// A special cell is open only over a cloud or plague block the figure may walk on; anything
	// else blocks.
	case Map.DIRECTION_SPECIAL:
	    if ( pos.z > 0 )
	    {
		pos.add( -1, 0, 0 );
		int lowerInfo = GameData.currentMap.getTileInfo( pos );
		
		if ( ( lowerInfo & 0xFF ) == Block.CLOUD )
		{
		    return mayCloudWalk?1:0;
		}
		else if ( ( lowerInfo & 0xFF ) == Block.PLAGUE_BLOCK )
		{
		    return mayPlagueWalk?1:0;
		}
	    }
	    return 0;
	}
	// Tile kinds not named above count as open.
	return 1;
    }

    /**
     * Private and called only from tick while idle. Every path that returns clears moveNext, so
     * each plan uses up one queued direction whether it moves, turns, pauses or fails.
     */
    private void movePlanNext()
    {
	boolean changeFacing = false;
	// With slowTurn, a new facing spends a 100-unit type 7 move with a zero goal; the step itself
	// waits until a direction is queued again.
	if ( moveDirection != moveNext )
	{
	    changeFacing = true;
	    if ( slowTurn )
	    {
		moveDirection = moveCurrent = moveNext;
		moveNext = 0;
		moveType = 7;
		moveStart = GameData.TIME - moveTimeOffset;
		moveDuration = 100;
		moveGoal = new Position( 0, 0, 0 );
		return;
	    }
	}
	// check for walls.
	
	boolean failMove = false;
	boolean fallingMotion = false;
	
	// get the movement offset and a target position
	Position target = getMoveOffset( position, moveNext );
	// A null offset means the next cell is off the map; the zero offset only keeps later
	// arithmetic valid on a failed move.
	if ( target == null )
	{
	    failMove = true;
	    target = new Position( 0, 0, 0 );
	}
	
	Position advancePos = new Position( position );
	advancePos.add( target );
	if ( !GameData.currentMap.isPositionValid( advancePos ) )
	{
	    failMove = true;
	}
	
	// check if we should allow tile height change.
	int allowMove = ADJUST_BLOCKED;
	
	if ( !failMove )
	{
	    allowMove = adjustMoveOffset( target, advancePos );
	    if ( allowMove != ADJUST_ALLOW )
	    {
		advancePos.set( position );
		advancePos.add( target ); // adjustMoveOffset might alter the target, so recalculate advancePos with the new offset.
	    }
	    // Cloud and plague cells are settled here by the figure's abilities.
	    if ( allowMove == ADJUST_CLOUD )
	    {
		if ( mayCloudWalk )
		{
		    allowMove = ADJUST_ALLOW;
		}
		else
		{
		    allowMove = ADJUST_BLOCKED;
		}
	    }
	    if ( allowMove == ADJUST_PLAGUE )
	    {
		if ( mayPlagueWalk )
		{
		    allowMove = ADJUST_ALLOW;
		}
		else
		{
		    allowMove = ADJUST_BLOCKED;
		}
	    }
	}
	
	Position pushTarget = null;
	boolean wasAlreadyPushing = false;
	// Whether a push ran before this plan decides below if starting one needs a type 8 move first.
	if ( pushedObj != null )
	{
	    wasAlreadyPushing = true;
	}
	pushedObj = null;
	
	if ( !failMove )
	{
	    // Objects in the target cell: push type 0 is ignored; 1 and 5 always block and call
	    // onBlock, and so does any type but 3 when mayPush is false. Other types let the step go
	    // on, and type 2 on a Movable starts a push.
	    if ( (GameData.currentMap.getTileInfo( advancePos ) & Map.BIT_OBJECT) != 0 )
	    {
		int index = GameData.currentMap.getPlaceableIndexFor( advancePos );
		int olen = GameData.currentMap.objects.size();
		for ( int objIndex = index; objIndex < olen; ++objIndex )
		{
		    MapObject mo = (MapObject )GameData.currentMap.objects.elementAt( objIndex );
		    if ( advancePos.equals( mo.getPosition() ) ) // map is ordered, so we can break at first mismatch!
		    {
			if ( mo instanceof MovementClone )
			{
			    mo = ( (MovementClone )mo ).original;
			}
			if ( mo instanceof Placeable )
			{
			    Placeable pla = (Placeable )mo;
			    int pushy = pla.getPushType( this );
			    
			    if ( pushy != 0 )
			    {
				if (( mayPush
				|| pushy == 3 )
				&& pushy != 1
				&& pushy != 5 )
				{
				    if ( pushy == 2 && pla instanceof Movable )
				    {
					pushedObj = (Movable )pla;
					// An object already in a move other than type 7 or 8 is stopped instead of
					// pushed, and does not block the step.
					if ( pushedObj.isMoving() && pushedObj.moveType != 8 && pushedObj.moveType != 7 ){
					    pushedObj.moveCancel();
					    pushedObj = null;
					}
					else {
					    // The pushed object's cell one further ahead follows the same rules. A
					    // climb, a blocked cell or any object there with a non-zero push type
					    // against it fails the whole step. A cloud counts as a chasm for it.
					    pushTarget = getMoveOffset( advancePos, moveNext );
					    Position pushPos = new Position( advancePos );
					    pushPos.add( pushTarget );

					    if ( !GameData.currentMap.isPositionValid( pushPos ) )
					    {
						failMove = true;
					    }
					    else 
					    {
						int pushAdjust = adjustMoveOffset( pushTarget, pushPos );

						if ( pushAdjust == ADJUST_CLOUD )
						{
						    pushAdjust = ADJUST_CHASM;
						}
						
						if ( pushAdjust == ADJUST_ALLOW_AND_CHANGED || pushAdjust == ADJUST_BLOCKED )
						{
						    failMove = true;
						}
						else if ( (GameData.currentMap.getTileInfo( pushPos ) & Map.BIT_OBJECT) != 0 )
						{
						    int pushIndex = GameData.currentMap.getPlaceableIndexFor( pushPos );
						    for ( ; pushIndex < olen; ++pushIndex )
						    {
							MapObject mo2 = (MapObject )GameData.currentMap.objects.elementAt( pushIndex );
							if ( pushPos.equals( mo2.getPosition() ) ) // map is ordered, so we can break at first mismatch!
							{
							    if ( mo2 instanceof MovementClone )
							    {
								mo2 = ( (MovementClone )mo2 ).original;
							    }
							    if ( mo2 instanceof Placeable )
							    {
								Placeable ob2 = (Placeable )mo2;
								if ( ob2 != null && ob2.getPushType( pla ) != 0 )
								{
								    failMove = true;
								    ob2.onBlock( pla );
								}
							    }
							}
							else
							{
							    break;
							}
							
						    }
						}
					    }
					}
				    }
				}
				else // silly, cannot walk into the object without being able to push it!
				{
				    failMove = true;
				    pla.onBlock( this );
				    break;
				}
			    }
			}
		    }
		    else
		    {
			break;
		    }
		}
	    }
	}
	
	// A failed attempt still turns the figure toward moveNext and starts the repeat wait in
	// onDirectionKey.
	if ( failMove )
	{
	    moveDirection = moveNext;
	    moveNext = 0;
	    ignoreRepeatedKeys = true;
	    moveBlocked = true;
	}
	else
	{
	    // special chasm part.
	    if ( allowMove == ADJUST_CHASM )
	    {
		// Over a chasm the step stays blocked unless the probes below find footing.
		allowMove = ADJUST_BLOCKED;
		// see whether we have something to step on or are about to fall
		boolean aheadFieldPassable = true;
		// An object in the air cell ahead blocks unless it is the one being pushed. Then the
		// figure may follow only if the cell below probes as blocked.
		if ( (GameData.currentMap.getTileInfo( advancePos ) & Map.BIT_OBJECT) != 0 )
		{
		    int index = GameData.currentMap.getPlaceableIndexFor( advancePos );
		    int olen = GameData.currentMap.objects.size();
		    for ( int objIndex = index; objIndex < olen; ++objIndex )
		    {
			MapObject mo = (MapObject )GameData.currentMap.objects.elementAt( objIndex );
			if ( advancePos.equals( mo.getPosition() ) ) // map is ordered, so we can break at first mismatch!
			{
			    if ( mo instanceof MovementClone )
			    {
				mo = ( (MovementClone )mo ).original;
			    }
			    if ( mo instanceof Placeable )
			    {
				Placeable ob2 = (Placeable )mo;
				if ( ob2 != null && ob2.getPushType( this ) != 0 )
				{
				    if ( ob2 != pushedObj )
				    {
					ob2.onBlock( this );
					aheadFieldPassable = false;
				    }
				    else
				    {
					if ( getChasmMove( advancePos, 1 ) == 0 )
					{
					    allowMove = ADJUST_ALLOW;
					}
					aheadFieldPassable = false;
				    }
				}
			    }
			}
			else
			{
			    break;
			}
			
		    }
		}
		// Depth 1 open: fall one level as a type 3 move. Blocked: step only if the cell itself
		// probes open. Lethal: stay. Further chasm: try depth 2. For example, air, then air, then
		// a cell with no direction bits gives 3 then 1, so target z becomes -2; anything else
		// leaves the step blocked.
		if ( aheadFieldPassable )
		{
		    int nextAllow = getChasmMove( advancePos, 1 );
		    if ( nextAllow == 1 )
		    {
			target.add( -1, 0, 0 );
			allowMove = ADJUST_ALLOW_AND_CHANGED;
			fallingMotion = true;
			ignoreRepeatedKeys = true;
		    }
		    else if ( nextAllow == 0 )
		    {
			if ( getChasmMove( advancePos, 0 ) == 1 )
			{
			    // is a floor tile that is not blocked by anything. allow movement.
			    allowMove = ADJUST_ALLOW;
			}
		    }
		    else if ( nextAllow == 6 )
		    {
			allowMove = ADJUST_BLOCKED;
		    }
		    else // we won't fall down one block, so we'll check the next
		    {
			nextAllow = getChasmMove( advancePos, 2 );
			if ( nextAllow == 1 )
			{
			    target.add( -2, 0, 0 );
			    allowMove = ADJUST_ALLOW_AND_CHANGED;
			    fallingMotion = true;
			    ignoreRepeatedKeys = true;
			}
		    }
		}
	    }

	    // A new facing that would start a push or a level change is taken as its own type 7 turn
	    // first, even without slowTurn.
	    if ( changeFacing )
	    {
		if ( pushedObj != null || allowMove == ADJUST_ALLOW_AND_CHANGED )
		{
		    moveDirection = moveCurrent = moveNext;
		    moveNext = 0;
		    moveType = 7;
		    moveStart = GameData.TIME - moveTimeOffset;
		    moveDuration = 100;
		    moveGoal = new Position( 0, 0, 0 );
		    return;
		}
	    }
	    else if ( (moveTypeLast != 8 && moveTypeLast != 0 && target.z < 0)
        || ( !wasAlreadyPushing && pushedObj != null ) )
	    {
		// Sloped cells skip this pause.
		int currentInfo = GameData.currentMap.getTileInfo( position ) & Map.MASK_DIRECTION;
		if ( currentInfo != Map.DIRECTION_EAST_LOWER
			&& currentInfo != Map.DIRECTION_EAST_RAISE
			&& currentInfo != Map.DIRECTION_NORTH_LOWER
			&& currentInfo != Map.DIRECTION_NORTH_RAISE )
		{
		    moveDirection = moveCurrent = moveNext;
		    moveNext = 0;
		    moveType = 8;
		    moveStart = GameData.TIME - moveTimeOffset;
		    moveDuration = 100;
		    moveGoal = new Position( 0, 0, 0 );
		    return;
		}
	    }
	    // The pushed object gets the same start and 200-unit duration and is ticked first, so both
	    // move in step.
	    if ( allowMove == ADJUST_ALLOW || allowMove == ADJUST_ALLOW_AND_CHANGED )
	    {
		moveStart( target );
		if ( pushedObj != null )
		{
		    pushedObj.moveStart( pushTarget );
		}
		moveGoal = target;
		moveType = 1;
		// A fall runs as type 3 instead of type 1.
		if ( fallingMotion )
		{
		    moveType = 3;
		}
		if ( pushedObj != null )
		{
		    pushedObj.moveGoal = pushTarget;
		    // The pushed object's move runs as type 9.
		    pushedObj.moveType = 9;
		}
		moveCurrent = moveDirection = moveNext;
		moveNext = 0;
		moveStart = GameData.TIME - moveTimeOffset;
		moveDuration = 200;
		if ( pushedObj != null )
		{
		    pushedObj.moveStart = moveStart;
		    pushedObj.moveDuration = moveDuration;
		    pushedObj.moveTick();
		}
		moveTick();
		moveBlocked = false;
	    }
	    else if ( allowMove == ADJUST_BLOCKED )
	    {
		// Blocked: face the direction without moving.
		moveDirection = moveNext;
		moveNext = 0;
		moveBlocked = true;
	    }
	}
    }

    @Override
    public void moveCancel()
    {
	// Only a running move is cancelled; marking it blocked stops an ice slide until a step starts.
	if ( moveType != 0 )
	{
	    super.moveCancel();
	    moveBlocked = true;
	}
    }

    @Override
    public void collect( Position target )
    {
	// Without mayCollect, a collectable in the target cell is left in place.
	if ( mayCollect )
	    {
		Collectable collObj = GameData.currentMap.getCollectableAt( target );

		if ( collObj != null )
		{
		    collObj.collect();
		}
	    }
    }

    /**
     * Standing on ICE or ICE_FOX means sliding. While idle and not blocked, the current
     * direction is queued again unless the next tile has DIRECTION_BLOCKED. moveBlocked, set by a
     * cancel or a blocked step, stops the slide until a step starts again.
     */
    public void specialMovesTick()
    {
	// get the current info for looking at the block we're walking on (e.g. for keeping the slide)
	int fieldInfo = GameData.currentMap.getTileInfo( position.z - 1, position.y, position.x ) & 0xFF;
	
	switch ( fieldInfo )
	{
	case Block.ICE:
	case Block.ICE_FOX:
	    if ( !moveBlocked )
	    {
		// Queued again only between moves, and only if the next cell in facing is in the map and
		// not DIRECTION_BLOCKED; any other obstacle is left to movePlanNext.
		if ( moveType == 0 || moveCurrent == 0 )
		{
		    Position goalPos = new Position( position );
		    goalPos.add( new Position( MOVE_MATRIX[moveDirection] ) );
		    if ( GameData.currentMap.isPositionValid( goalPos ) )
		    {
			if ( ( GameData.currentMap.getTileInfo( goalPos ) & Map.MASK_DIRECTION ) != Map.DIRECTION_BLOCKED )
			{
			    moveNext = moveDirection;
			}
		    }
		}
	    }
	    // The slide flag is set on ice even while blocked, so key releases still cannot cancel.
	    moveSpecialCondition = CONDITION_SLIDE;
	    break;
	default:
	    moveSpecialCondition = CONDITION_NONE;
	}
    }

    /**
     * Refreshes the slide state first so a slide can queue moveNext in the same tick. Then a
     * running move advances, or the queued one is planned. With nothing queued, moveTimeOffset and
     * moveTypeLast are reset.
     */
    @Override
	public void tick()
    {
	specialMovesTick();
	
	if ( moveType != 0 )
	{
	    super.tick();
	}
	else if ( moveNext != 0 )
	{
	    // Directions queued while control is withheld are dropped.
	    if ( !controlAllowance )
	    {
		moveNext = 0;
	    }
	    else if ( moveType == 0 )
	    {
		moveCurrent = 0;
		movePlanNext();
	    }
	}
	else
	{
	    moveTimeOffset = 0;
	    moveTypeLast = 0;
	}
    }

    public boolean canInteractWith( MapObject mo )
    {
	return false;
    }

    public void allowControl( boolean allowance )
    {
	controlAllowance = allowance;
    }

    /**
     * Caging withholds control and uncaging gives it back.
     */
    public void setCaged( boolean caged )
    {
	isCaged = caged;
	allowControl( !caged );
    }

    /**
     * While control is withheld this reports moving whatever the move state.
     */
    @Override
    public boolean isMoving()
    {
	return controlAllowance?super.isMoving():true;
    }
    
    /**
     * Only when the clone is one row or column away, saves the current clip, then narrows it at
     * drawY + TILE_HEIGHT or drawX + TILE_WIDTH. The side kept depends on whether the tile being
     * drawn is the figure's cell or the clone's; otherwise the clip and saved fields stay
     * untouched.
     */
    protected void generateDrawClip( Graphics g, Position drawTilePos, int drawX, int drawY )
    {
	if ( clone.position.y == position.y + 1 )
	{
	    clipX = g.getClipX();
	    clipY = g.getClipY();
	    clipW = g.getClipWidth();
	    clipH = g.getClipHeight();
	    if ( drawTilePos.y == position.y )
	    {
		g.setClip( clipX, Math.max( Map.TILE_HEIGHT + drawY, clipY ), clipW, clipH );
	    }
	    else
	    {
		g.setClip( clipX, clipY, clipW, Math.min( Map.TILE_HEIGHT + drawY, clipH ) );
	    }
	}
	else if ( clone.position.y == position.y - 1 )
	{
	    clipX = g.getClipX();
	    clipY = g.getClipY();
	    clipW = g.getClipWidth();
	    clipH = g.getClipHeight();
	    if ( drawTilePos.y == clone.position.y )
	    {
		g.setClip( clipX, Math.max( Map.TILE_HEIGHT + drawY, clipY ), clipW, clipH );
	    }
	    else
	    {
		g.setClip( clipX, clipY, clipW, Math.min( Map.TILE_HEIGHT + drawY, clipH ) );
	    }
	}
	else if ( clone.position.x == position.x + 1 )
	{
	    clipX = g.getClipX();
	    clipY = g.getClipY();
	    clipW = g.getClipWidth();
	    clipH = g.getClipHeight();
	    if ( drawTilePos.x == position.x )
	    {
		g.setClip( Math.max( Map.TILE_WIDTH + drawX, clipX ), clipY, clipW, clipH );
	    }
	    else
	    {
		g.setClip( clipX, clipY, Math.min( Map.TILE_WIDTH + drawX, clipW ), clipH );
	    }
	}
	else if ( clone.position.x == position.x - 1 )
	{
	    clipX = g.getClipX();
	    clipY = g.getClipY();
	    clipW = g.getClipWidth();
	    clipH = g.getClipHeight();
	    if ( drawTilePos.x == clone.position.x )
	    {
		g.setClip( Math.max( Map.TILE_WIDTH + drawX, clipX ), clipY, clipW, clipH );
	    }
	    else
	    {
		g.setClip( clipX, clipY, Math.min( Map.TILE_WIDTH + drawX, clipW ), clipH );
	    }
	}
    }
    
    /**
     * Shifts the draw point by the cell difference, per x one TILE_WIDTH, per y one TILE_HEIGHT,
     * and per z level TILE_DEPTH upward. A clone one x right and one level up draws TILE_WIDTH
     * right and TILE_DEPTH higher.
     */
    public void drawCloneForced( Graphics g, int drawX, int drawY, Position drawTilePos )
    {
	drawClone( g,
	    drawX + ( clone.position.x - drawTilePos.x ) * Map.TILE_WIDTH,
	    drawY + ( clone.position.y - drawTilePos.y ) * Map.TILE_HEIGHT - ( clone.position.z - drawTilePos.z ) * Map.TILE_DEPTH,
	    clone.position );
    }

    /**
     * Frames cycle every 100 units while moving, with frame 1 fixed while sliding. Standing still
     * animates only in the second second of every five, for example TIME 6000 to 6999, and
     * otherwise shows frame 0.
     */
    @Override
    public void draw( Graphics g, int drawX, int drawY, Position drawTilePos )
    {
	int anim = 0;
	int img = dirImages[moveDirection];

	if ( moveType != 0 )
	{
	    ++img;
	    if ( moveSpecialCondition == CONDITION_SLIDE )
	    {
		anim = 1;
	    }
	    else
	    {
		anim = ( GameData.TIME / 100 ) % Gfx.getImageProperty( img, Gfx.IMAGE_PROPERTY_FRAMES_X );
	    }
	}
	else if ( GameData.TIME / 1000 % 5 == 1 )
	{
	    anim = ( GameData.TIME / 100 ) % Gfx.getImageProperty( img, Gfx.IMAGE_PROPERTY_FRAMES_X );
	}

	// Subtracts half a tile and the running move's subpixel offsets from the cell's draw point.
	int imgX = drawX - Map.TILE_WIDTH / 2 - xSubpixels;
	int imgY = drawY - ySubpixels;
	
	Gfx.drawImage( g, imgX, imgY + zSubpixels, img, anim, 33 );
    }

    public void drawShadow(Graphics g,  int drawPosX, int drawPosY)
	{
		// Drawn only when the shadows option is on.
		if( HG.getOption(HG.OPTION_SHADOWS, J2MEActivity.getInstance()) != 0 )
		{
			Gfx.drawImage( g, drawPosX, drawPosY, 173, 0, 33 );
		}

    }

    public void drawSpotlight( Graphics g, int drawX, int drawY )
    {
	// Shown only when standing still or in a type 7 or 8 move, on an END tile.
	if ( ( !isMoving() || moveType == 8 || moveType == 7 )
	&&    ( ( GameData.currentMap.getTileInfo( position ) & 0xFF) == Block.END ) )
	{
	    Gfx.drawImage( g, drawX, drawY, 89, 0, 40 );
	}
    }

    /**
     * Only the facing is saved, as one byte; restore reads it back and sets moveTypeLast to 6.
     */
    @Override
    public void store( DataOutputStream stream ) throws IOException
    {
	stream.writeByte(moveDirection);
    }

    @Override
    public void restore( DataInputStream inStream ) throws IOException
    {
	moveDirection = inStream.readByte();
	moveTypeLast = 6;
    }

    public void activateFlashing()
    {
	isFlashing = true;
    }

    /**
     * A plague block kills the figure unless it may walk on plague.
     */
    @Override
    protected void reactToPlagueBlock()
    {
	if ( !mayPlagueWalk )
	{
	    die();
	}
    }
}
