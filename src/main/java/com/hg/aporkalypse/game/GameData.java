package com.hg.aporkalypse.game;

import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.view.Camera;

import java.util.Timer;

/**
 * aggregates values of the game as well as gameitem-objects
 */
public class GameData {

	/**
	 * Used for flashing the numbers of the the coin-display when
	 * a new coin is collected.
	 */
	public static boolean flashCoinBox 		= false;
	
	/** X translation of the map set by the camera. */
	public static int offsetX 				= 0;
	/** Y translation of the map set by the camera. */
	public static int offsetY 				= 0;

	/** The camera object currently active. */
	public static Camera camera  			= null;
	/** The time when the current camera object started its update. For scripting. */
	public static int cameraTime         	= 0;

	/** The map currently active. */
	public static Map currentMap  			= null;
	/** The level currently played. */
	public static int level		 			= -1;

	/** Index of the currently controllable pig in the <b>pigs</b>-Array */
	public static int currentPigIndex 		= -1;
	/** The BoxHandler which renders descriptive texts */
	public static BoxHandler box   			= new BoxHandler();
	/** SmartboxGrowString that "types" in the message */
	public static SmartboxGrowString growString  = null;	
	/** The time where the endbox was fired */
	public static int gameEndTime = 0;
	/**
	 * BoxHandler shows this when no description box is queued. It may be null.
	 */
	public static Smartbox endBox = null;

	/** An object, removed after the animation is drawn */
	public static DeathPig death = null;

	/** did the native system register a keypress and reset the flag? */
	public static int keyActionPressed     = -1;
	/**
	 * Follows the same -1 start value as keyActionPressed.
	 */
	public static int keyLSKPressed        = -1;
	public static int keyRSKPressed        = -1;
	public static int keyPausePressed      = -1;
	
	public static int TIME					= 0;
	
	/** Debug flag. Enable all pigs to control/jump. */
	public static boolean pigsCanJump       = false;
	/** Debug flag. */
	public static boolean controllThemAll   = false;

	public static int backgroundType = 0;	// 0 - daytime  , 1 - night
	public static int levelCoinsCollected = 0;
	/**
	 * -1 makes createEndBox leave out the coin lines. Otherwise it reports the gain over this
	 * value when the gain is positive.
	 */
	public static int levelCoinsPrevious = 0;	// for end display

	/** Coins collected of all levels */
	public static int coinsTotal = 0;
	
	public static int hurtTimer = 0;
	
	/**
	 * Defines the end condition of the level.
	 */
	public static int levelEndCondition = 0;
	/** Flag for victory dance and end-menu. */
	public static boolean levelWon			= false;
	/** Persistent storing of the last won level */
	public static boolean storeNewLevel       = false;
	
	/**
	 * Chooses the fail box hint: text 115 when true, 117 otherwise.
	 */
	public static boolean wantsToUseSavegame  = false;
	
	public static boolean showsAdBanner      = false;
	/**
	 * BoxHandler lifts boxes by this many pixels, both for drawing and for hit tests.
	 */
	public static int     adBannerHeight     = 0;
	
	/**
	 * Custom command to use on init.
	 */
	public static int initialCommand = -1; 
	public static int initialParameter = 0; 

	public static int viewMode = 0;
	public static int viewTime = 0;
	
	public static boolean readyForDrawing = false;
	
	public static int ingameHelpState = 0;
	public static int ingameHelpTime = 0;
	
	public static int ingameHelpLastPointerInput = 0;
	
	/** Timer for requesting new ads. */
	public static Timer adTimer = null;
	
	/** would the user like to see the virtual pad? */
	public static boolean  showVirtualDpad    = false;
	
	/** When the arrow keys are used the game logic can switch sets of controls. */
	public static boolean  useLegacyControls  = false;
	
	public static int cameraLimitMaxX = 0;
	public static int cameraLimitMinX = 0;
	public static int cameraLimitMaxY = 0;
	public static int cameraLimitMinY = 0;

	/* keyboard status */
	public static boolean keyboardVisible = false;
	
	public static int selectedIngameButton = 0;
	
	public static boolean useBitmapBufferDraw = true;
	
	public static boolean freeVersion = false;
	
	public static int weightInterstitialAdmob = 2;
	public static int weightInterstitialChartboost = 3;
	public static int weightInterstitialAdColony = 5;
}
