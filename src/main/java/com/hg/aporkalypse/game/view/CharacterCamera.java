/*
 * Keeps the view on one player-controlled MovingFigure and turns key, pointer and joystick input
 * into moves, actions, pig selection and map scrolling. getSubX and getSubY build the view offset
 * from the character's subpixel position plus one of two terms. The first is a start offset that
 * fades out over 500 time units after construction or after resetJoystickOffset. The second is a
 * joystick pan offset that joystickCheckLimits clamps to the camera limits. pointerLastDirection
 * and joystickLastDirection hold the direction each source currently presses, with 6 meaning none;
 * tick() repeats it and the release handlers clear it. releaseCamera replaces GameData.camera with
 * a FreeCameraImpr built from this camera.
 */
package com.hg.aporkalypse.game.view;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.DrawFunctions;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.GamePointer;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.Placeable;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.KeyHandler;
import com.hg.j2me.J2MEActivity;

public class CharacterCamera implements Camera
{
	private static final boolean ALLOW_SELECT_CLICK = true;
	public static float screenRatio = -1;					// ratio of screen width to height.
	/**
	 * Passed to FreeCameraImpr.bestBetFor as its base value wherever a pointer may pick another
	 * pig; it equals half the squared tile width.
	 */
	private final int SELECT_PIG_BASE_BEST_VALUE = Map.TILE_WIDTH * Map.TILE_WIDTH / 2;
	
	// direction codes: 2 = up, 3 = left, 4 = right, 5 = down, 6 = none
	private float joystickOffsetX = 0, joystickOffsetY = 0;
	/**
	 * Set only when a press yields a real direction; onPointerDrag re-evaluates the direction only
	 * while it is set, and otherwise pans the view.
	 */
	private boolean startPressDirection = false;			// initially pressed direction == start pressing inside circle?
	private int pointerLastDirection = 6;					// last direction key pressed via pointer
	private int joystickLastDirection = 6;					// last direction key "pressed" via joystick
	/**
	 * Time of the last tick in which the character was moving; drawSelector compares against it.
	 */
	public int lastMoving = 0;
	private static final int VIRTUAL_PAD_MIN_DISTANCE = 4;	// min distance from center to determine a direction
	/**
	 * Time the scrolling pad (pad 1) was released, or 0 when no reset is pending; tick resets the
	 * pan once JOYSTICK_RELEASE_DELAY has passed.
	 */
	private int mJoystickReleaseTime = 0;
	private static final int JOYSTICK_RELEASE_DELAY = 5 * 60000;
	
	/**
	 * One flag shared by both pads; while it is set, direction input leaves the pan offset alone.
	 */
	private boolean joystickStatePressed = false;			// last state of button is stored, because it
															// is not distinguished between press and move.
	
	// constants for key-input source identification
	private static final int SOURCE_KEY = 0, SOURCE_POINTER = 1, SOURCE_JOYSTICK = 2;
	
	private final MovingFigure character;
	/**
	 * Pixel offset the view starts from, faded out by getSubX/getSubY over 500 time units; tick
	 * zeroes it once that time is over.
	 */
	private int startSubX, startSubY;                      /* Scrolling in the beginning */
	private int startTime;

	/**
	 * Squared hit radius for onMapPointerClick; for a tile width of 32 it is 512, a radius of
	 * about 22.6 pixels.
	 */
	private static final int MAX_SQUARE_DISTANCE = Map.TILE_WIDTH * Map.TILE_WIDTH / 2;
	
	/** Creates a new <code>CharacterCamera</code>.
	 *  @param mf The character that can be moved by the player. 
	 */
	public CharacterCamera(MovingFigure mf, Camera oldCamera)
	{
		character = mf;
		// An Enemy must be switched to active control before the player can steer it.
		if (mf instanceof Enemy)
			((Enemy)mf).activeControl();
		startTime = GameData.TIME;
		if (oldCamera != null)
		{
			// Pixel distance from the old camera's view to the new character, so the view starts
			// near the old camera's position and eases over.
			this.startSubX =
				(oldCamera.getCenterX() - mf.position.x) * Map.TILE_WIDTH
				+ oldCamera.getSubX() - mf.xSubpixels;
			// The height terms are taken out here because getSubY adds them back separately during
			// the transition.
			this.startSubY =
				(oldCamera.getCenterY() - mf.position.y) * Map.TILE_WIDTH
				+ oldCamera.getSubY() - mf.ySubpixels
				- (- (mf.position.z - 1) * Map.TILE_DEPTH + mf.zSubpixels);
		}
		else
		{
			this.startSubX = 0;
			this.startSubY = 0;
		}
		
		// Defaults to 1 only while still unset (negative), so a ratio set elsewhere is kept.
		if (screenRatio < 0)
			screenRatio = 1.0f;

		updateOptions();
	}

	@Override
	public void updateOptions()
	{
		// virtual pad
		GameData.useLegacyControls = HG.getOption(HG.OPTION_INPUT, J2MEActivity.getInstance()) == 0;
		GameData.showVirtualDpad = !GameData.useLegacyControls;

		if(DecisionMaker.getInstance().hasPsxKeys() && GameData.keyboardVisible)
			GameData.showVirtualDpad = false;
	}

	public int getCenterX()
	{
		return character.position.x;
	}

	public int getCenterY()
	{
		return character.position.y;
	}

	public int getCenterZ()
	{
		// Uses the same z - 1 level that getSubY multiplies by TILE_DEPTH.
		return character.position.z - 1;
	}

	public int getSubX()
	{
		int subX, timePassed = GameData.TIME- this.startTime;
		// Quadratic ease-out: startSubX = 100 at timePassed = 250 gives 100*250*250/500/500 = 25
		// pixels left. Multiplying before dividing keeps small values from truncating to 0.
		if (timePassed < 500)
		{
			int timeMissing = 500 - timePassed;
			subX = - this.character.xSubpixels + this.startSubX * timeMissing * timeMissing / 500 / 500;
		}
		else
		{
			// After the transition, the pan offset takes the place of the start offset.
			subX = - this.character.xSubpixels + Math.round(joystickOffsetX);
		}
		return subX;
	}

	public int getSubY()
	{
		int subY, timePassed = GameData.TIME- this.startTime;
		if (timePassed < 500)
		{
			int timeMissing = 500 - timePassed;
			// Each level of height shifts the view by TILE_DEPTH pixels, and zSubpixels moves it
			// back within a level.
			subY = - this.character.ySubpixels - (this.character.position.z - 1) * Map.TILE_DEPTH + this.character.zSubpixels
			+ this.startSubY * timeMissing * timeMissing / 500 / 500;
		}
		else
		{
			// The tile's zOffset is added only once the start transition is over.
			int addZOff = -GameData.currentMap.zOffset[character.position.y][character.position.x];
			subY = - this.character.ySubpixels - (this.character.position.z - 1) * Map.TILE_DEPTH + this.character.zSubpixels + addZOff
			+ Math.round(joystickOffsetY);
		}
		return subY;
	}

	public int getSubZ()
	{
		return - this.character.zSubpixels;
	}

	/** Key input for character.
	 * @param vkeyCode key code.
	 * @param repeat whether key is hold or a new key press event.
	 * @param source <code>SOURCE_KEY</code>, <code>SOURCE_POINTER</code> or <code>SOURCE_JOYSTICK</code>.
	 */
	private void onCharacterDirectionKey(int vkeyCode, boolean repeat, int source)
	{
		// reset joystick offset
		if(!joystickStatePressed && (joystickOffsetX != 0 || joystickOffsetY != 0))
		{
			resetJoystickOffset();
		}
		
		character.onDirectionKey(vkeyCode, repeat);
	}

	/** Key release input for character. Like <code>onCharacterDirectionKey()</code>
	 *  @see #onCharacterDirectionKey(int, boolean, int)
	 */
	private void onCharacterDirectionKeyRelease(int vkeyCode, int source)
	{
		character.onDirectionKeyRelease(vkeyCode);
	}

	public void onKeyPressed(int vkeyCode, boolean repeat)
	{
		switch (vkeyCode)
		{
			case 2:
			case 3:
			case 4:
			case 5:
				onCharacterDirectionKey(vkeyCode, repeat, SOURCE_KEY);
				break;
			case 7:
			case 20:
				// Repeats are ignored so a held key switches pig only once; the sound plays only
				// when there is more than one character to switch to.
				if (!repeat)
				{
					Game.onPigNext();
					if (GameData.currentMap.characters.size() > 1 && Sound.isSoundAvailable(28))
					{
						SoundHandler.queueSound(null, 28);
					}
				}
				break;
			case 8:
			case 18:
				if (!repeat) {
					this.releaseCamera();
				}
				break;
			case 19:
				if (!repeat)
				{
					Game.onPigPrevious();
					if (GameData.currentMap.characters.size() > 1 && Sound.isSoundAvailable(28))
					{
						SoundHandler.queueSound(null, 28);
					}
				}
				break;
			case 21:
				GameData.viewMode = 2;
				GameData.viewTime = HG.NOW;
				break;
			case 6:
				if (!repeat)
				{
					character.onAction();
				}
				break;
		}
	}

	public void onKeyReleased(int vkeyCode)
	{
		switch (vkeyCode)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			onCharacterDirectionKeyRelease(vkeyCode, SOURCE_KEY);
			break;
		}
	}

	public void releaseCamera()
	{
		GameData.camera = new FreeCameraImpr(this);
		// The free camera takes over, so the virtual pad is hidden.
		if (Sound.isSoundAvailable(28))
		{
			SoundHandler.queueSound(character.position, 28);
		}
		
		// virtual pad
		GameData.showVirtualDpad = false;
	}

	/** Converts pointer coordinates to the direction it points to.
	 *  @param x Pointer x-coordinate
	 *  @param y Pointer y-coordinate
	 *  @return direction code.
	 */
	private int getPointerDirection(int x, int y)
	{
		int direction = 6;
		// Box 9 is the virtual pad. Outside it, a direction comes only in legacy mode, from the
		// pointer's position relative to the screen center; the vertical center excludes the ad
		// banner.
		if(GamePointer.getInstance().hits(9, x, y))
		{
			direction = getVirtualPadDirection(x, y);
		}
		else if (GameData.useLegacyControls)
		{
			int relX = x - Gfx.canvasWidth / 2;
			int relY = y - (Gfx.canvasHeight - GameData.adBannerHeight) / 2;
			// Presses within half a tile width of the center give no direction (squared:
			// TILE_WIDTH² / 4).
			if (relX * relX + relY * relY >= Map.TILE_WIDTH * Map.TILE_WIDTH / 4)
			{
				direction = 6;
				
				// squash relative coordinates in one direction
				// to make the decision between horizontal and vertical easier
				if (this.pointerLastDirection == 2 || this.pointerLastDirection == 5)
					relX = relX * 3/4;
				
				if (this.pointerLastDirection == 3 || this.pointerLastDirection == 4)
					relY = relY * 3/4;
				
				// screenRatio weights horizontal against vertical offsets by the square of the
				// ratio, because one side is multiplied by it and the other divided.
				if ( Math.abs(relX * screenRatio) > Math.abs(relY / screenRatio))
				{
					if (relX > 0)
					{
						direction = 4;
					}
					else if (relX < 0)
					{
						direction = 3;
					}
				}
				else
				{
					if (relY > 0)
					{
						direction = 5;
					}
					else if (relY < 0)
					{
						direction = 2;
					}
				}
				
			}
		}
		return direction;
	}

	public void onPointerClick(int x, int y)
	{
		// A press that already steered the character does not also count as a click.
		if (pointerLastDirection != 6)
			return;
		
		int key = Game.pointerGetPressSoftkeyArea(x, y);
		switch(key)
		{
			case 1:
				Game.onShowOptionMenu(1);
				break;
			case 6:
				character.onAction();
				break;
			case 7:
				Game.onPigNext();
				if (Sound.isSoundAvailable(28))
				{
					SoundHandler.queueSound(null, 28);
				}
				break;
			case 8:
				releaseCamera();
				break;
			case 22:	// virtual pad button
				// Stores 1 for the virtual pad and 0 for legacy, matching how updateOptions reads
				// the option.
				GameData.useLegacyControls = !GameData.useLegacyControls;
				GameData.showVirtualDpad = !GameData.useLegacyControls;
				// store
				HG.setOption(HG.OPTION_INPUT,
					(GameData.showVirtualDpad==true)?1:0, J2MEActivity.getInstance());
				break;
			default:
				// check if in center.
				int relX = x - Gfx.canvasWidth / 2;
				int relY = y - (Gfx.canvasHeight - GameData.adBannerHeight) / 2;
				// A click in the central circle acts; when an Enemy is controlled it does nothing.
				if(relX * relX + relY * relY < Map.TILE_WIDTH * Map.TILE_WIDTH / 4)
				{
					// perform action unless an enemy is controlled
					if(!(character instanceof Enemy))
						character.onAction();
				}
				
				// clicks on the virtual pad are ignored here
				else if (GamePointer.getInstance().hits(9, x, y))
				{
				}
				
				// handle other cases
				else if(ALLOW_SELECT_CLICK)
				{
					// check if map object in clicked
					int realX = getCenterX() * Map.TILE_WIDTH + getSubX() + Math.round((x - Gfx.canvasWidth / 2 + Map.TILE_WIDTH / 2) / DrawFunctions.bufferScale);
					// Converts the screen point to world pixels using the current view offset,
					// scaled by DrawFunctions.bufferScale.
					int realY = getCenterY() * Map.TILE_HEIGHT + getSubY() + Math.round((y - Gfx.canvasHeight / 2 + Map.TILE_HEIGHT / 2) / DrawFunctions.bufferScale);
					Placeable plac = onMapPointerClick(realX, realY);
					if (plac != null)
					{
						// A hit on an interactable object triggers the character's action; the
						// break leaves the switch, so no pig is selected.
						character.onAction();
						break;
					}
					
					// check if another pig is clicked
					MovingFigure bet = FreeCameraImpr.bestBetFor(realX, realY, SELECT_PIG_BASE_BEST_VALUE, character);
					if(bet != null && bet != character)
						FreeCameraImpr.selectPig(bet);
					
				}
				break;
		}
	}

	/** Called when user clicks on map.
	 * 	@param realX x coordinate of click relative to world.
	 * 	@param realY y coordinate of click relative to world.
	 */
	public Placeable onMapPointerClick(int realX, int realY)
	{
		Placeable hitTarget = null;
		// Runs backward, so where hit areas overlap, the object later in the list wins; the first
		// hit is returned, or null if there is none.
		for (int i = GameData.currentMap.objects.size() - 1; i >= 0; i--)
		{
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
			if (character.canInteractWith(mo) == false)
				continue;

			if (mo instanceof Placeable)
			{
				// Target point: the tile center, raised by TILE_DEPTH per z level and, for a
				// Movable, shifted by its subpixels.
				int fakeX = ((Placeable) mo).position.x * Map.TILE_WIDTH + Map.TILE_WIDTH / 2;
				int baseY = ((Placeable) mo).position.y * Map.TILE_HEIGHT;
				int fakeY = Map.TILE_HEIGHT / 2 + baseY - ((Placeable) mo).position.z * Map.TILE_DEPTH;
				if (mo instanceof Movable)
				{
					fakeX += - ((Movable) mo).xSubpixels;
					fakeY += - ((Movable) mo).ySubpixels + ((Movable) mo).zSubpixels;
				}

				int distX = fakeX - realX;
				int distY = fakeY - realY;
				int value = distX * distX + distY * distY;

				if (value < MAX_SQUARE_DISTANCE)
				{
					hitTarget = (Placeable)mo;
					break;
				}
			}
		}
		return hitTarget;
	}
	
	public int getVirtualPadDirection(int x, int y)
	{
		GamePointer gamePointer = GamePointer.getInstance();
		int boxX = gamePointer.getBoxX(9);
		int boxY = gamePointer.getBoxY(9);
		int boxW = gamePointer.getBoxWidth(9);
		int boxH = gamePointer.getBoxHeight(9);
		int relX = x - (boxW/2 + boxX);
		int relY = y - (boxH/2 + boxY);
		// Outside the pad circle, enlarged by 1.1 in squared terms, the result is 6. For boxH =
		// 100 the limit is 2750; relX = -30 and relY = 10 give 1000, and the x axis dominates, so
		// the result is 3 (left).
		if(relX * relX + relY * relY > boxH * boxH / 4 * 11 / 10)
			return 6;
		
		// The dominant axis decides, with ties going vertical; offsets within
		// VIRTUAL_PAD_MIN_DISTANCE give 6.
		if(Math.abs(relX) > Math.abs(relY))
		{
			if(relX < -VIRTUAL_PAD_MIN_DISTANCE)
				return 3;
			else if(relX > VIRTUAL_PAD_MIN_DISTANCE)
				return 4;
		}
		else
		{
			if(relY < -VIRTUAL_PAD_MIN_DISTANCE)
				return 2;
			else if(relY > VIRTUAL_PAD_MIN_DISTANCE)
				return 5;
		}
		return 6;
	}

	public void onPointerPress(int x, int y)
	{
		GameData.ingameHelpLastPointerInput = GameData.TIME;
		int key = Game.pointerGetPressSoftkeyArea(x, y);
		// -1 means no softkey area was hit. When an object is under the pointer nothing happens
		// here, and onPointerClick handles it.
		if (key == -1)
		{
			int realX = getCenterX() * Map.TILE_WIDTH + getSubX() + x - Gfx.canvasWidth / 2  + Map.TILE_WIDTH / 2;
			int realY = getCenterY() * Map.TILE_HEIGHT + getSubY() + y - Gfx.canvasHeight / 2  + Map.TILE_HEIGHT / 2;
			Placeable clickTarget = onMapPointerClick(realX, realY);
			if(clickTarget == null) /* Handle as direction press */
			{
				int directionKey = getPointerDirection(x, y);
				// If the press may be meant to select another pig, no direction starts, leaving
				// the selection to the click.
				if (GameData.useLegacyControls || directionKey == 6)
				{
					MovingFigure bet = FreeCameraImpr.bestBetFor(realX, realY, SELECT_PIG_BASE_BEST_VALUE, character);
					if(bet != null && bet != character)
					{
						pointerLastDirection = 6;
						return;
					}
				}
				this.pointerLastDirection = directionKey;

				if (directionKey != 6)
				{
					onCharacterDirectionKey(directionKey, false, SOURCE_POINTER);
					startPressDirection = true;
				}
				else
					startPressDirection = false;
			}
		}
	}

	public void onPointerRelease(int x, int y)
	{
		GameData.ingameHelpLastPointerInput = GameData.TIME;
		// Clearing the direction stops tick() from repeating it and lets the next click through.
		if (pointerLastDirection != 6)
		{
			onCharacterDirectionKeyRelease(pointerLastDirection, SOURCE_POINTER);
			pointerLastDirection = 6;
		}

		startPressDirection = false;
	}

	public void onPointerDrag(int x, int y, int oldX, int oldY)
	{
		// While no direction is held, dragging over another pig does nothing.
		if (pointerLastDirection == 6)	// no direction pressed via pointer
		{
			int realX = getCenterX() * Map.TILE_WIDTH + getSubX() + Map.TILE_WIDTH / 2;
			int realY = getCenterY() * Map.TILE_HEIGHT + getSubY() + Map.TILE_HEIGHT / 2;
			MovingFigure bet = FreeCameraImpr.bestBetFor(realX + x - Gfx.canvasWidth / 2, realY + y - Gfx.canvasHeight / 2, SELECT_PIG_BASE_BEST_VALUE, character);
			if(bet != null && bet != character)
				return;
		}

		if (startPressDirection)
		{
			int directionKey = getPointerDirection(x, y);
			if (pointerLastDirection != directionKey)
			{
				onCharacterDirectionKeyRelease(pointerLastDirection, SOURCE_POINTER);
				pointerLastDirection = directionKey;
				if (directionKey != 6)
				{
					onCharacterDirectionKey(directionKey, false, SOURCE_POINTER);
				}
			}
		}
		else if(pointerLastDirection == 6 && !GameData.useLegacyControls)
		{
			// Pans against the finger: a drag 10 pixels right lowers the offset by 10.
			joystickOffsetX += oldX - x;
			joystickOffsetY += oldY - y;
		}
	}

	public void onPointerHold(int x, int y)
	{
		if (pointerLastDirection == 6)
		{
			int key = Game.pointerGetPressSoftkeyArea(x, y);
			if (key == -1)
			{
				// A press held on the map for more than 300 time units without a direction starts
				// moving, for example after onPointerPress held back for a possible pig selection.
				if (HG.NOW - KeyHandler.getPointerPressTime() > 300)
				{
					int directionKey = getPointerDirection(x, y);
					pointerLastDirection = directionKey;
					if (pointerLastDirection != 6)
						onCharacterDirectionKey(pointerLastDirection, false, SOURCE_POINTER);
				}
			}
		}
	}
	
	private void resetJoystickOffset()
	{
		// The current pan becomes the start offset and the timer restarts, so the view eases back
		// to the character over 500 time units.
		startSubX = Math.round(joystickOffsetX);
		startSubY = Math.round(joystickOffsetY);
		startTime = GameData.TIME;
		
		joystickOffsetX = 0;
		joystickOffsetY = 0;
		mJoystickReleaseTime = 0;
	}

	public void tick()
	{
		if(character.isMoving())
			this.lastMoving = GameData.TIME;
		
		// Held directions are repeated with repeat = true each tick; the joystick takes priority,
		// so only one source is repeated.
		if (joystickLastDirection != 6)
			onCharacterDirectionKey(joystickLastDirection, true, SOURCE_JOYSTICK);
		else if (pointerLastDirection != 6)
			onCharacterDirectionKey(pointerLastDirection, true, SOURCE_POINTER);
		
		if(mJoystickReleaseTime > 0 && GameData.TIME - mJoystickReleaseTime > JOYSTICK_RELEASE_DELAY)
		{	
			resetJoystickOffset();
		}
		
		// Zeroing here ends the transition; onJoystickInput treats any nonzero start offset as a
		// transition still running.
		if (GameData.TIME - startTime >= 500)
			startSubX = startSubY = 0;
		
		// The character keeps moving, so the pan is clamped again every tick.
		if(joystickOffsetX != 0 || joystickOffsetY != 0)
			joystickCheckLimits();
	}
	
	public boolean drawSelector()
	{
		// The selector shows once the character has stood still for 200 time units.
		return GameData.TIME - this.lastMoving >= 200;
	}

	public MovingFigure getCharacter()
	{
		return this.character;
	}
	
	private int joystickDirection(float x, float y)
	{
		// Like getVirtualPadDirection but with no dead zone; only an exact zero gives 6.
		int direction = 6;
		if(Math.abs(x) > Math.abs(y))
		{
			if(x < 0)
				direction = 3;
			else if(x > 0)
				direction = 4;
		}else
		{
			if(y < 0)
				direction = 2;
			else if(y > 0)
				direction = 5;
		}
		return direction;
	}
	
	private void joystickCheckLimits()
	{
		// set offset to border if character is outside of limits.
		int realPosX = character.position.x
				* Map.TILE_WIDTH - character.xSubpixels
				+ Math.round(joystickOffsetX);
		int realPosY = character.position.y
				* Map.TILE_HEIGHT - character.ySubpixels
				+ Math.round(joystickOffsetY);

		// Shifts the offset by the excess, for example realPosX = max + 15 lowers joystickOffsetX
		// by 15. The rounded offset is used, so a fractional part remains.
		if (realPosX > GameData.cameraLimitMaxX)
		{
			int diffX = realPosX - GameData.cameraLimitMaxX;
			joystickOffsetX -= diffX;
		}
		else if (realPosX < GameData.cameraLimitMinX)
		{
			int diffX = realPosX - GameData.cameraLimitMinX;
			joystickOffsetX -= diffX;
		}
		if (realPosY > GameData.cameraLimitMaxY)
		{
			int diffY = realPosY - GameData.cameraLimitMaxY;
			joystickOffsetY -= diffY;
		}
		else if (realPosY < GameData.cameraLimitMinY)
		{
			int diffY = realPosY - GameData.cameraLimitMinY;
			joystickOffsetY -= diffY;
		}
	}
	
	// padId: 0 = movement pad, 1 = scrolling pad; action: 1 = release, 2 = press, 3 = move
	private void onJoystickInput(int padId, float x, float y, int action)
	{
		switch(padId)
		{
		case 0:
			switch(action)
			{
			case 2:
				// tick() should handle the continuous input
				int direction = joystickDirection(x, y);
				if(direction != 6)
				{
					// Storing the direction lets tick() repeat it while the pad stays pressed.
					joystickLastDirection = direction;
					onCharacterDirectionKey(direction, false, SOURCE_JOYSTICK);
				}
				break;
				
			case 3:
				direction = joystickDirection(x, y);
				// On a change, the old direction is released before the new one is pressed.
				if(direction != joystickLastDirection)
				{
					onCharacterDirectionKeyRelease(joystickLastDirection, SOURCE_JOYSTICK);
					if(direction != 6)
						onCharacterDirectionKey(direction, false, SOURCE_JOYSTICK);
					// else: character is already stopping
					joystickLastDirection = direction;
				}
				break;
				
			case 1:
				// The character gets the release, and clearing the direction stops tick() from
				// repeating it.
				if(joystickLastDirection != 6)
					onCharacterDirectionKeyRelease(joystickLastDirection, SOURCE_JOYSTICK);
				joystickLastDirection = 6;
				break;
			}
			break;
	
		case 1:
			// A running start transition is folded into the pan, and startTime is pushed back 1000
			// so timePassed exceeds 500 and the transition ends without a jump.
			if(startSubX != 0 || startSubY != 0)
			{
				int timePassed = GameData.TIME - this.startTime;
				int timeMissing = 500 - timePassed;
				joystickOffsetX += startSubX * timeMissing * timeMissing / 500 / 500;
				joystickOffsetY += startSubY * timeMissing * timeMissing / 500 / 500;
				startTime = GameData.TIME - 1000;
			}
			
			// Pad 1 scrolls by its deflection scaled by HG.CURRENT_DELAY on every action,
			// including release.
			float MAP_SCROLL_FACTOR = HG.CURRENT_DELAY;
			joystickOffsetX += MAP_SCROLL_FACTOR * x;
			joystickOffsetY += MAP_SCROLL_FACTOR * y;
			
			joystickCheckLimits();
			break;
		}
	}
	
	public void onJoystickMove(int padId, float x, float y, float oldX, float oldY)
	{
		onJoystickInput(padId, x, y, 3);
		joystickStatePressed = true;
	}

	public void onJoystickPress(int padId, float x, float y)
	{
		onJoystickInput(padId, x, y, 2);
		joystickStatePressed = true;
		mJoystickReleaseTime = 0;
	}

	public void onJoystickRelease(int padId, float x, float y)
	{
		onJoystickInput(padId, x, y, 1);
		
		// Only the scrolling pad starts the delayed pan reset; joystickStatePressed is cleared for
		// either pad.
		if(padId == 1)
			mJoystickReleaseTime = GameData.TIME;
		
		joystickStatePressed = false;
	}
}
