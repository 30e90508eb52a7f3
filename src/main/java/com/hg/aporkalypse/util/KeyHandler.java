package com.hg.aporkalypse.util;

import android.view.MotionEvent;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.j2me.lcdui.Canvas;

public final class KeyHandler
{
	public static final int	CTRL_MODE_KEYPAD	= 1;
	public static final int	CTRL_MODE_POINTER	= 2;
	
	// Pointer event data offsets
	private static final int POINTER_EVENT_TYPE = 0;
	/**
	 * Each queued pointer event is stored as 3 ints: type, x, y.
	 */
	private static final int POINTER_EVENT_X = POINTER_EVENT_TYPE + 1;
	private static final int POINTER_EVENT_Y = POINTER_EVENT_X + 1;
	private static final int POINTER_EVENT_PROPS_COUNT = POINTER_EVENT_Y + 1;
	private static final int POINTER_EVENT_QUEUE_SIZE = 10;
	
	// Joystick event queue size
	private static final int JOYSTICK_EVENT_QUEUE_SIZE = 3;
	private static final int JOYSTICK_PADS_NUMBER = 2;
	
	private static final int JOYSTICK_PRESS_TIMEOUT = 50;
	
	private static int			controlMode			= 0;
	private static int			controlModeOld		= 0;
	private static int			keyStates			= 0;
	private static int			keyStatesOld		= 0;
	private static int			keyPressEvents		= 0;
	private static int			keyReleaseEvents	= 0;
	
	// Temporary virtual key combo
	private static int					virtualKeyStates	= 0;
	private static int					virtualKeyStatesOld	= 0;
	
	/**
	 * Flags of a map entry: SINGLE fires on each new press, REPEAT fires while held, DOUBLE fires
	 * on a second quick press.
	 */
	public static final int		VKEY_SINGLE			= 1 << 0;
	public static final int		VKEY_REPEAT			= 1 << 1;
	public static final int		VKEY_DOUBLE			= 1 << 2;
	public static final int		VKEY_ALL			= 0xFF;
	
	/**
	 * Each virtual key entry has 3 ints: flags, last activation time and a mask of key table bits.
	 */
	private static final int	VKEY_MAP_FLAGS				= 0;
	private static final int	VKEY_MAP_LAST_ACTIVATION	= 1;
	private static final int	VKEY_MAP_KEY_LIST			= 2;
	private static final int	VKEY_MAP_SIZE				= VKEY_MAP_KEY_LIST + 1;
	
	public static final int		POINTER_STATE_NONE	= 0;
	public static final int		POINTER_STATE_RELEASED	= 1;
	public static final int		POINTER_STATE_PRESSED	= 2;
	public static final int		POINTER_STATE_DRAG		= 3;
	public static final int		POINTER_STATE_HOLD		= 4;
	private static int			pointerState		= POINTER_STATE_NONE;
	private static int			pointerX			= 0;
	private static int			pointerY			= 0;
	private static int			pointerStateOld		= POINTER_STATE_NONE;
	private static int			pointerXOld			= 0;
	private static int			pointerYOld			= 0;
	
	private static int			pointerPressTime	= 0;
	
	private static int			pointerLastClickTime	= 0;
	private static int			pointerLastClickX		= 0;
	private static int			pointerLastClickY		= 0;
	
	private static int			pointerPressX		= 0;
	private static int			pointerPressY		= 0;
	private static boolean		pointerRecentPressEvent	= false;
	
	/**
	 * Filled by the input side under eventsLock; eventsQueue is the copy that processKeys reads.
	 */
	private static final int[][]		events		= new int [POINTER_EVENT_QUEUE_SIZE] [POINTER_EVENT_PROPS_COUNT];
	
	private static int[][]				eventsQueue		= new int [POINTER_EVENT_QUEUE_SIZE] [POINTER_EVENT_PROPS_COUNT];
	private static int					eventsSize		= 0;
	
	private static final Object	eventsLock		= new Object();
	
	// Queue to store the joystick touch events
	private static final Canvas.PointerData[][]	mJoystickEvents					= new Canvas.PointerData[ JOYSTICK_PADS_NUMBER ][ JOYSTICK_EVENT_QUEUE_SIZE ];
	// Double buffered version of the joystick touch events queue
	private static Canvas.PointerData[][]	mJoystickEventsQueue			= null;
	// Amount of joystick events stored in the queue
	private static int[]	mJoystickEventsSize				= new int[ JOYSTICK_PADS_NUMBER ];
	// Provides thread safety for referencing joystick
	// touch events from the joystick queue
	private static final Object		mJoystickEventsLock		= new Object();
	
	// Represents the last valid joystick touch event that was not skipped
	private static Canvas.PointerData[]	mJoystickLastEvent				= new Canvas.PointerData[JOYSTICK_PADS_NUMBER];
	private static long[] mJoystickLastEventTime = new long[JOYSTICK_PADS_NUMBER];
	
	public static void init()
	{
		// Both modes start equal, so the first processKeys reports no mode change.
		controlModeOld = CTRL_MODE_POINTER;
		controlMode = CTRL_MODE_POINTER;
	}
	
	public static void processKeys()
	{
		if( controlModeOld != controlMode )
		{
			// HG decides whether a change of control mode clears all key state.
			final boolean reset = HG.handleControlModeChanged( controlMode, controlModeOld );
			if( reset )
			{
				releaseAllKeys();
				keyStates = 0;
				keyStatesOld = 0;
				keyPressEvents = 0;
				keyReleaseEvents = 0;
			}
			
			controlModeOld = controlMode;
		}
		
		// Handle joystick events
		processJoystickEvents();
		
		{
			int eventCount;
			synchronized( eventsLock )
			{
				// Events are copied under the lock and handled after it is released, so the HG
				// handlers run without holding eventsLock.
				eventCount = eventsSize;
				for( int i = 0; i < eventsSize; ++i )
					System.arraycopy( events[i], 0, eventsQueue[i], 0, POINTER_EVENT_PROPS_COUNT );
				eventsSize = 0;
			}
			if( eventCount == 0 )
			{
				// Fire hold event
				if( pointerState != POINTER_STATE_NONE )
				{
					final boolean handled = HG.handlePointerHold( pointerX, pointerY );
					if( handled )
					{
						pointerState = POINTER_STATE_NONE;
						pointerStateOld = POINTER_STATE_NONE;
					}
					else
					{
						pointerStateOld = pointerState;
						pointerXOld = pointerX;
						pointerYOld = pointerY;
					}
				}    
			}
			else
			{
				for( int i = 0; i < eventCount; ++i )
				{
					final int[] pointerEvent = eventsQueue[i];
					pointerState = pointerEvent[POINTER_EVENT_TYPE];
					pointerX = pointerEvent[POINTER_EVENT_X];
					pointerY = pointerEvent[POINTER_EVENT_Y];
					boolean handled = false;
					
					switch( pointerState )
					{
					case POINTER_STATE_NONE:
						{
							handled = true;
							break;
						}
					case POINTER_STATE_PRESSED:
						{
							switch( pointerStateOld )
							{
							case POINTER_STATE_NONE:
								{
									handled = HG.handlePointerPressed( pointerX, pointerY, false, false );
									pointerPressTime = HG.NOW;
									break;
								}
							case POINTER_STATE_PRESSED:
								{
									// A press repeated for at least 300 ms after the first press
									// turns into a hold.
									if( HG.NOW - pointerPressTime >= 300 )
									{
										pointerState = POINTER_STATE_HOLD;
									}
									break;
								}
							}
							break;
						}
					case POINTER_STATE_RELEASED:
						{
							switch( pointerStateOld )
							{
							case POINTER_STATE_PRESSED:
								{
									// A click counts as double within 500 ms of the previous click
									// and within POINTER_CLICK_TOLERANCE on each axis.
									final boolean doubleclick = ( HG.NOW - pointerLastClickTime < 500 ) && Math.abs( pointerX - pointerLastClickX ) <= Config.POINTER_CLICK_TOLERANCE && Math.abs( pointerY - pointerLastClickY ) <= Config.POINTER_CLICK_TOLERANCE;
									handled = HG.handlePointerPressed( pointerX, pointerY, true, doubleclick );
									pointerLastClickTime = HG.NOW;
									pointerLastClickX = pointerX;
									pointerLastClickY = pointerY;
								}
							}
							HG.handlePointerReleased( pointerX, pointerY );
							pointerState = POINTER_STATE_NONE;
							
							// The press point is cleared so a later drag is measured from the next
							// press.
							pointerPressY = pointerPressX = 0;
							break;
						}
					case POINTER_STATE_DRAG:
						{
							handled = HG.handlePointerMove( pointerX, pointerY, pointerXOld, pointerYOld );
							break;
						}
					}
					// A handled event resets both states, so the next event is judged as if the
					// pointer had been idle.
					if( handled )
					{
						pointerState = POINTER_STATE_NONE;
						pointerStateOld = POINTER_STATE_NONE;
					}
					else
					{
						pointerStateOld = pointerState;
						pointerXOld = pointerX;
						pointerYOld = pointerY;
					}
				}
				// the handled copies are done; events queued meanwhile stay for the next call
				eventCount = 0;
			}
		}
		
		virtualKeyStatesOld = virtualKeyStates;
		virtualKeyStates = 0;
		keyStates |= keyPressEvents;
		// Presses are merged before releases, so a key pressed and released within one frame stays
		// down for that frame. tmp holds the releases of keys not pressed this frame; those are
		// cleared now. Releases of keys also pressed this frame keep their bit and are applied on
		// the next call. Example: press and release of bit 2 in one frame keeps bit 2 set now and
		// clears it next frame.
		if( keyReleaseEvents != 0 )
		{
			// Remove key release events for keys that weren't pressed
			keyReleaseEvents &= keyStates;
			// Leave release events for keys that have been pressed in the same frame
			final int releasedKeys = keyReleaseEvents & ~keyPressEvents;
			// Remove release events for keys that aren't being released this frame
			keyReleaseEvents &= ~releasedKeys;
			// Remove keys that need to be released from state
			keyStates &= ~releasedKeys;
		}
		keyPressEvents = 0;
		
		final int keyStatesLocal = keyStates;
		// Walks the map entries from last to first; vk is the entry number. Example: length 9
		// gives i = 6, 3, 0 and vk = 2, 1, 0.
		for( int i = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; ( i -= VKEY_MAP_SIZE ) >= 0; )
		{
			final int vk = i / VKEY_MAP_SIZE;
			boolean handled = false;
			
			final boolean vkOldPressed = ( virtualKeyStatesOld & 1 << vk ) != 0 && ( keyReleaseEvents & 1 << vk ) == 0;
			boolean vkNewPressed = false;
			final int flags = Config.KEYHANDLER_VIRTUAL_KEY_MAP[ i + VKEY_MAP_FLAGS ];
			final int keys = Config.KEYHANDLER_VIRTUAL_KEY_MAP[ i + VKEY_MAP_KEY_LIST ];
			if( ( keys & keyStatesLocal ) != 0 )
			{
				vkNewPressed = true;
			}
			
			if( vkNewPressed )
			{
				virtualKeyStates |= 1 << vk;
				if( vkOldPressed )
				{
					if( ( flags & VKEY_REPEAT ) != 0 )
					{
						handled = HG.handleKeyPress( vk, false, true );
					}
				}
				else
				{
					boolean isDouble = false;
					final int now = HG.NOW;
					if( ( flags & VKEY_DOUBLE ) != 0 )
					{
						final int lastActivation = Config.KEYHANDLER_VIRTUAL_KEY_MAP[ i + VKEY_MAP_LAST_ACTIVATION ];
						// A double press needs a new press within 500 ms of this key's previous
						// activation.
						isDouble = now - lastActivation <= 500;
						if( isDouble )
						{
							// Check whether any other virtual key has been
							// pressed between.
							for( int j = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length; ( j -= VKEY_MAP_SIZE ) >= 0; )
							{
								// Another virtual key activated after this one's last activation
								// cancels the double press. Keys sharing any physical key with
								// this one are ignored, so this entry itself never cancels it.
								if( Config.KEYHANDLER_VIRTUAL_KEY_MAP[ j + VKEY_MAP_LAST_ACTIVATION ] > lastActivation && ( Config.KEYHANDLER_VIRTUAL_KEY_MAP[ j + VKEY_MAP_KEY_LIST ] & keys ) == 0 )
								{
									isDouble = false;
									break;
								}
							}
						}
					}
					// The activation time is stamped on every new press, whether or not it is
					// handled.
					Config.KEYHANDLER_VIRTUAL_KEY_MAP[ i + VKEY_MAP_LAST_ACTIVATION ] = now;
					
					if( ( flags & VKEY_SINGLE ) != 0 || isDouble )
					{
						handled = HG.handleKeyPress( vk, isDouble, false );
					}
				}
			}
			else
			{
				if( vkOldPressed )
				{
					handled = HG.handleKeyRelease( vk );
				}
			}
			
			// HG may signal to clear all key states (and perform no further key handling)
			if( handled )
			{
				// A handled key stops the scan; the remaining virtual keys are not processed this
				// frame.
				releaseAllKeys();
				break;
			}
		}
	}
	
	public static int getKeytableIndex( final int gameAction )
	{
		// KEYHANDLER_KEY_MAP holds pairs (game action, text id); the pair number is the bit index
		// in keyStates. Example: a match at slot 6 gives index 3, bit 1 << 3. Only 32 pairs fit in
		// an int mask.
		for( int i = Config.KEYHANDLER_KEY_MAP.length; ( i -= 2 ) >= 0; )
			if( Config.KEYHANDLER_KEY_MAP[i] == gameAction ) return i >> 1;
		
		// Value not found
		return -1;
	}
	
	public static void handleKey( final int gameAction, final boolean state )
	{
		final int keyIndex = getKeytableIndex( gameAction );
		if( keyIndex != -1 )
		{
			if( state )
			{
				controlMode = CTRL_MODE_KEYPAD;
				// Only presses switch to keypad mode; releases leave the mode as it is.
				keyPressEvents |= 1 << keyIndex;
			}
			else
			{
				keyReleaseEvents |= 1 << keyIndex;
			}
		}
	}
	
	public static void updatePointerState( final int x, final int y, final int state )
	{
		controlMode = CTRL_MODE_POINTER;
		
		synchronized( eventsLock )
		{
			int[] previous = null;
			if( eventsSize > 0 )
			{
				// Keep the queue size within bounds
				if( eventsSize >= POINTER_EVENT_QUEUE_SIZE )
					eventsSize = POINTER_EVENT_QUEUE_SIZE - 1;
				previous = events[ eventsSize - 1 ];
			}
			switch( state )
			{
			case POINTER_STATE_DRAG:
				{
					// Consecutive drags collapse into one event holding the newest position.
					if( previous != null && previous[POINTER_EVENT_TYPE] == POINTER_STATE_DRAG )
					{
						previous[POINTER_EVENT_X] = x;
						previous[POINTER_EVENT_Y] = y;
					}
					else
						if( pointerState != POINTER_STATE_DRAG && Math.abs( pointerPressX - x ) + Math.abs( pointerPressY - y ) <= Config.POINTER_CLICK_TOLERANCE )
						{
							// Do not add POINTER_STATE_DRAG if the pointer isn't dragged already and the movement distance is within the click tolerance
						}
						else if( eventsSize < POINTER_EVENT_QUEUE_SIZE )
						{
							events[ eventsSize ][POINTER_EVENT_TYPE] = state;
							events[ eventsSize ][POINTER_EVENT_X] = x;
							events[ eventsSize ][POINTER_EVENT_Y] = y;
							++eventsSize;
						}
					break;
				}
			case POINTER_STATE_PRESSED:
				{
					pointerPressX = x;
					pointerPressY = y;
					// A press after a queued release drops everything queued, release included, so
					// only the new press remains.
					if( previous != null && previous[POINTER_EVENT_TYPE] == POINTER_STATE_RELEASED )
					{
						eventsSize = 0;
					}
					if( eventsSize < POINTER_EVENT_QUEUE_SIZE )
					{
						events[ eventsSize ][POINTER_EVENT_TYPE] = state;
						events[ eventsSize ][POINTER_EVENT_X] = x;
						events[ eventsSize ][POINTER_EVENT_Y] = y;
						++eventsSize;
					}
					break;
				}
				case POINTER_STATE_RELEASED:
				 {
					// A full queue gets its last event overwritten
					if( eventsSize >= POINTER_EVENT_QUEUE_SIZE )
						eventsSize = POINTER_EVENT_QUEUE_SIZE - 1;
					events[ eventsSize ][POINTER_EVENT_TYPE] = state;
					events[ eventsSize ][POINTER_EVENT_X] = x;
					events[ eventsSize ][POINTER_EVENT_Y] = y;
					++eventsSize;
					break;
				}
			}
		}
	}
	
	public static void releaseAllKeys()
	{
		// Held and just-pressed keys all get release events, applied on the next processKeys.
		keyReleaseEvents |= keyStates | keyPressEvents;
		pointerPressY = pointerPressX = 0;
		eventsSize = 0;
		// A pressed pointer is turned into a release
		if( pointerState != POINTER_STATE_NONE )
		{
			pointerStateOld = POINTER_STATE_NONE;
			pointerState = POINTER_STATE_RELEASED;
		}
		else
		{
			pointerStateOld = POINTER_STATE_NONE;
			pointerState = POINTER_STATE_NONE;
		}
	}
	
	public static void releaseAllDoubleClicks()
	{
		// The +1 makes i land on the VKEY_MAP_LAST_ACTIVATION slot of each entry, from last to
		// first, so only activation times are zeroed. Example: length 9 visits 7, 4, 1.
		for( int i = Config.KEYHANDLER_VIRTUAL_KEY_MAP.length + 1; ( i -= VKEY_MAP_SIZE ) >= 0; )
			Config.KEYHANDLER_VIRTUAL_KEY_MAP[i] = 0;
	}
	
	public static final int getControlMode()
	{
		return controlMode;
	}
	
	public static boolean isVKeyPressed( final int virtualKey )
	{
		return ( virtualKeyStates & 1 << virtualKey ) != 0;
	}
	
	public static int getKeyPressTime( final int virtualKey )
	{
		// Milliseconds since the last activation of this virtual key, in HG.NOW units.
		return HG.NOW - Config.KEYHANDLER_VIRTUAL_KEY_MAP[virtualKey * VKEY_MAP_SIZE + VKEY_MAP_LAST_ACTIVATION];
	}
	
	public static boolean isPointerPressed()
	{
		return pointerState != POINTER_STATE_NONE;
	}
	
	public static int getPointerX()
	{
		return pointerX;
	}
	
	public static int getPointerY()
	{
		return pointerY;
	}
	
	public static int getPointerPressTime()
	{
		return pointerPressTime;
	}
	
	public static int getPointerPressX()
	{
		return pointerPressX;
	}
	
	public static int getPointerPressY()
	{
		return pointerPressY;
	}
	
	public static String getKeyDescription( int virtualKey, int langTextId )
	{
		StringBuffer buf = null;
		final int l = Config.KEYHANDLER_VIRTUAL_KEY_MAP[ virtualKey * VKEY_MAP_SIZE + VKEY_MAP_KEY_LIST ];
		for( int i = 0; i < 32; ++i )
		{
			if( ( l & 1 << i ) == 0 ) continue;
			// Odd slots of the key map hold text ids; -1 means the key has no text and is left
			// out.
			final int id = Config.KEYHANDLER_KEY_MAP[ i * 2 + 1 ];
			if( id == -1 ) continue;
			if( buf == null ) buf = new StringBuffer();
			else buf.append( ',' ).append( ' ' );
			buf.append( Language.get( id ) );
		}
		// none of the keys has a text
		if( buf == null ) buf = new StringBuffer();
		
		if( langTextId != -1 )
		{
			final int[] desc = Config.KEYHANDLER_KEY_DESC[ langTextId ];
			buf.append( ':' )
			.append( '\n' );
			final int c = desc.length;
			for( int i = 0; i < c; ++i )
			{
				buf.append( Language.get( desc[i] ) ).append( ' ' );
				if( i + 1 < c ) buf.append( '/' ).append( ' ' );
			}
			
			buf.append( '\n' )
			.append( '\n' );
		}
		
		return buf.toString();
	}
	
	/**
	 * Update joystick move event
	 * @param id Joystick id
	 * @param event The joystick touch event
	 */
	public static void updateJoystickState( final int id, final Canvas.PointerData event )
	{
		// Buffers are allocated on first use by either the producer or the consumer.
		if( mJoystickEventsQueue == null )
			setupJoystickQueue();
		
		synchronized( mJoystickEventsLock )
		{
			// Used to reference the previous joystick event on
			// the received joystick
			final Canvas.PointerData previous = mJoystickEventsSize[id] > 0 ? mJoystickEvents[id][mJoystickEventsSize[id] - 1] : null;
			
			// Used to parse the event action type
			switch( event.action )
			{
			// Joystick touch events of the same type are in
			// continuous succession except for touch down and touch up events:
			//
			// Touch down event
			case MotionEvent.ACTION_DOWN:
				{
					// Clear event queue to zero if the previous event on the
					// target joystick is a touch up event
					if( previous != null && previous.action == MotionEvent.ACTION_UP )
						mJoystickEventsSize[id] = 0;
					// A full queue gives its last slot to the new event
					if( mJoystickEventsSize[id] >= JOYSTICK_EVENT_QUEUE_SIZE )
						mJoystickEventsSize[id] = JOYSTICK_EVENT_QUEUE_SIZE - 1;
					
					// Store event
					mJoystickEvents[id][mJoystickEventsSize[id]].action = event.action;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchX = event.touchX;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchY = event.touchY;
					
					// Increse queue size
					++mJoystickEventsSize[id];
					
					break;
				}
			// Touch up event and the actions that end a touch like it
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				{
					// Skip the touch up event if the previous event on the
					// target joystick is a touch up event
					if( previous != null && previous.action == MotionEvent.ACTION_UP )
						break;
					// A full queue gives its last slot to the release
					if( mJoystickEventsSize[id] >= JOYSTICK_EVENT_QUEUE_SIZE )
						mJoystickEventsSize[id] = JOYSTICK_EVENT_QUEUE_SIZE - 1;
					
					// Store event as a touch up event
					mJoystickEvents[id][mJoystickEventsSize[id]].action = MotionEvent.ACTION_UP;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchX = event.touchX;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchY = event.touchY;
					
					// Increase queue size
					++mJoystickEventsSize[id];
					break;
				}
			// Joystick touch move event
			case MotionEvent.ACTION_MOVE:
				{
					// Replace the previous joystick touch event if it
					// was also a touch move event to prevent several
					// consecutive touch move events
					if( previous != null && previous.action == MotionEvent.ACTION_MOVE )
					{
						// Update (move) previous event with current data
						mJoystickEvents[id][mJoystickEventsSize[id] - 1].touchX = event.touchX;
						mJoystickEvents[id][mJoystickEventsSize[id] - 1].touchY = event.touchY;
						break;
					}
					// A move that finds the queue full is dropped, so a release before it stays
					if( mJoystickEventsSize[id] >= JOYSTICK_EVENT_QUEUE_SIZE )
						break;
					// Store event
					mJoystickEvents[id][mJoystickEventsSize[id]].action = event.action;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchX = event.touchX;
					mJoystickEvents[id][mJoystickEventsSize[id]].touchY = event.touchY;
					
					// Increse queue size
					++mJoystickEventsSize[id];
					break;
				}
			}
		}
	}
	
	private static void processJoystickEvents()
	{
		if( mJoystickEventsQueue == null )
			setupJoystickQueue();
		// Sizes are captured under the lock because the shared counters are reset to 0 there.
		final int[] eventSizes = new int[ JOYSTICK_PADS_NUMBER ];
		
		synchronized( mJoystickEventsLock )
		{
			for( int j = 0; j < JOYSTICK_PADS_NUMBER; ++j )
			{
				eventSizes[j] = mJoystickEventsSize[j];
				for( int i = 0; i < mJoystickEventsSize[j]; ++i )
				{
					// Field values are copied rather than references, so the producer can refill
					// its slots while this frame handles the copies.
					mJoystickEventsQueue[j][i].action = mJoystickEvents[j][i].action;
					mJoystickEventsQueue[j][i].prevTouchX = mJoystickEvents[j][i].prevTouchX;
					mJoystickEventsQueue[j][i].prevTouchY = mJoystickEvents[j][i].prevTouchY;
					mJoystickEventsQueue[j][i].touchX = mJoystickEvents[j][i].touchX;
					mJoystickEventsQueue[j][i].touchY = mJoystickEvents[j][i].touchY;
				}
				mJoystickEventsSize[j] = 0;
			}
		}
		
		for( int j = 0; j < JOYSTICK_PADS_NUMBER; ++j )
		{
			// If we did not receive any joystick touch event for the
			// target joystick then we check if old data for the
			// specified joystick exists and if so, we create a different
			// kind of touch move event
			if( eventSizes[j] == 0 )
			{
				// Check if we did not already fire a joystick up event
				// for this joystick pad and if we have at least one
				// joystick event stored for the corresponding joystick
				if( mJoystickLastEvent[j] != null && mJoystickLastEvent[j].action != MotionEvent.ACTION_UP )
				{
					// With no events for more than JOYSTICK_PRESS_TIMEOUT ms, a release is sent at
					// the last position. Until then the last position is sent again as a move with
					// zero delta (previous equals current).
					if( HG.NOW - mJoystickLastEventTime[j] > JOYSTICK_PRESS_TIMEOUT )
					{
						// Clear previous joystick pad event
						HG.handleJoystickRelease( j, mJoystickLastEvent[j].touchX, mJoystickLastEvent[j].touchY );
						// Cleared so the timeout release is sent only once.
						mJoystickLastEvent[j] = null;
					}
					else
					{
						HG.handleJoystickMove( j, mJoystickLastEvent[j].touchX, mJoystickLastEvent[j].touchY, mJoystickLastEvent[j].touchX, mJoystickLastEvent[j].touchY );
					}
					continue;
				}
				continue;
			}
			
			for( int i = 0; i < eventSizes[j]; ++i )
			{
				final Canvas.PointerData event = mJoystickEventsQueue[j][i];
				
				// Check if the old event is the same as the new one i.e.
				// if the user is still touching the joystick pad
				if( mJoystickLastEvent[j] != null && mJoystickLastEvent[j].action == event.action )
				{
				}
				
				// Store new event, replacing the old one
				mJoystickLastEvent[j] = event;
				mJoystickLastEventTime[j] = HG.NOW;
				
				switch( event.action )
				{
				// Joystick touch down event
				case MotionEvent.ACTION_DOWN:
					{
						// Fire joystick press event
						HG.handleJoystickPress( j, event.touchX, event.touchY );
						
						break;
					}
				// Joystick touch up event
				case MotionEvent.ACTION_UP:
					{
						// Fire joystick release event
						HG.handleJoystickRelease( j, event.touchX, event.touchY );
						
						break;
					}
				// Joystick touch move event
				case MotionEvent.ACTION_MOVE:
					{
						// Fire joystick move event
						HG.handleJoystickMove( j, event.touchX, event.touchY, event.prevTouchX, event.prevTouchY );
						break;
					}
				} // End of switch( event.action ) block
			} // End of for( int i = 0; i < eventSizes[ j ]; ++i ) block
		}
	}
	
	/**
	 * Allocate the joystick event buffers and their double buffered copies
	 */
	private static void setupJoystickQueue()
	{
		// Double buffered copy
		mJoystickEventsQueue = new Canvas.PointerData[ JOYSTICK_PADS_NUMBER ][ JOYSTICK_EVENT_QUEUE_SIZE ];
		
		// Setup both copies
		for( int j = 0; j < JOYSTICK_PADS_NUMBER; ++j )
			for( int i = 0; i < JOYSTICK_EVENT_QUEUE_SIZE; ++i )
		{
			mJoystickEvents[ j ][ i ] = new Canvas.PointerData();
			mJoystickEventsQueue[ j ][ i ] = new Canvas.PointerData();
		}
	}
}
