package com.hg.aporkalypse.conf;

/**
 * Build settings of the game. HG sets the scale and pointer sizes from the screen density in
 * startApp; the key tables map Android key codes to the game's virtual keys.
 */
public final class Config {

	/** Drawing scale in eighths: 8 is the reference size. */
	public static int SCALE = 8;

	public static boolean GRAPHICS_USE_TRANSFORMS = true;

	public static int POINTER_SOFTKEY_WIDTH = 32;

	public static int POINTER_SOFTKEY_HEIGHT = 32;

	/** Pixels a pointer may move and still count as a click. */
	public static int POINTER_CLICK_TOLERANCE = 32;

	/**
	 * Pairs of key code (Android KeyEvent) and text id; the pair number is the key's bit. Pair n
	 * (n = 0..21) is the main key of virtual key n; pairs 22-24 are second keys.
	 */
	public static final int[] KEYHANDLER_KEY_MAP = {
			62, -1, // 0 SPACE: any key
			108, -1, // 1 BUTTON_START: pause
			19, -1, // 2 DPAD_UP
			21, -1, // 3 DPAD_LEFT
			22, -1, // 4 DPAD_RIGHT
			20, -1, // 5 DPAD_DOWN
			23, -1, // 6 DPAD_CENTER: fire
			1, -1, // 7 SOFT_LEFT
			4, -1, // 8 BACK
			7, -1, 8, -1, 9, -1, 10, -1, 11, -1, 12, -1, 13, -1, 14, -1, 15, -1, 16, -1, // 9-18 digits 0-9
			17, -1, // 19 STAR: previous pig
			18, -1, // 20 POUND: next pig
			82, -1, // 21 MENU: option menu
			66, -1, // 22 ENTER: fire
			102, -1, // 23 BUTTON_L1: previous pig
			103, -1 // 24 BUTTON_R1: next pig
	};

	private static final int SINGLE = 1;
	private static final int SINGLE_REPEAT = 3;

	/** Per virtual key: flags, last activation, mask of key bits. */
	public static final int[] KEYHANDLER_VIRTUAL_KEY_MAP = {
			SINGLE, 0, (1 << 25) - 1, // 0 any key
			SINGLE, 0, 1 << 1, // 1 pause
			SINGLE_REPEAT, 0, 1 << 2, // 2 up
			SINGLE_REPEAT, 0, 1 << 3, // 3 left
			SINGLE_REPEAT, 0, 1 << 4, // 4 right
			SINGLE_REPEAT, 0, 1 << 5, // 5 down
			SINGLE, 0, 1 << 6 | 1 << 22, // 6 fire
			SINGLE, 0, 1 << 7, // 7 left softkey
			SINGLE, 0, 1 << 8, // 8 right softkey, back
			SINGLE, 0, 1 << 9, SINGLE, 0, 1 << 10, SINGLE, 0, 1 << 11, SINGLE, 0, 1 << 12, SINGLE, 0, 1 << 13,
			SINGLE, 0, 1 << 14, SINGLE, 0, 1 << 15, SINGLE, 0, 1 << 16, SINGLE, 0, 1 << 17, SINGLE, 0, 1 << 18, // 9-18 digits
			SINGLE, 0, 1 << 19 | 1 << 23, // 19 previous pig
			SINGLE, 0, 1 << 20 | 1 << 24, // 20 next pig
			SINGLE, 0, 1 << 21 // 21 option menu
	};

	public static final int[][] KEYHANDLER_KEY_DESC = {};

	/** How each text group loads (Language: 1 static); all groups load with the game. */
	public static final int[] MACROGROUP_LOADING = { 1, 1, 1, 1 };

	/** The text group files are assets/LANG.NAME.lng. */
	public static final String[] MACROGROUP_NAMES = { "0", "1", "2", "3" };

	private Config() {
	}
}
