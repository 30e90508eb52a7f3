package com.hg.aporkalypse.menu;

import com.hg.aporkalypse.HG;

/**
 * The menu definitions. A row of MENUS describes one menu state: state, style, title text,
 * accept and decline icons, accept command and parameter, decline command and parameter, then
 * its items, six ints each: a kind (ITEM_*) and the arguments of that item's constructor.
 */
public interface MenuDef {

	int ITEM_BUTTON = 1; // label, command, parameter
	int ITEM_CHECKBOX = 2; // label, option, group, value
	int ITEM_SLIDER = 3; // option, min, max, stepping, steps
	int ITEM_TEXT = 4; // text
	int ITEM_IMAGE_AND_TEXT = 5; // text, image, frame, indent
	int ITEM_CONTROL_IMAGE = 6; // image, frame
	int ITEM_CONTROL_BUTTON = 7; // label, offset x, offset y
	int ITEM_CONTROL_NEXT = 8; // next state, previous state

	int STYLE_DEFAULT = 0;
	int STYLE_MESSAGE = 3;

	/** Text ids of the menus (group 0 of the language files). */
	int T_CHEATS = 127;
	int T_CHEAT_JUMP = 128;
	int T_CHEAT_CONTROL_ALL = 129;
	int T_CHEAT_COINS = 130;
	int T_CHEAT_RESET_COINS = 131;
	int T_SCRIPT_DEBUG_ON = 132;
	int T_SCRIPT_DEBUG_OFF = 133;
	int T_OPTIONS = 134;
	int T_VIBRATION = 135;
	int T_SHADOWS = 136;
	int T_VIRTUAL_PAD = 137;
	int T_BACK = 138;

	/** Soft-key icons of the menus. */
	int ICON_ACCEPT = 104;
	int ICON_DECLINE = 105;

	int[][] MENUS = {
			// 15: cheats, opened from the pause screen
			{ 15, STYLE_DEFAULT, T_CHEATS, -1, ICON_DECLINE, -1, 0, 0x1005, 0,
					ITEM_BUTTON, T_CHEAT_JUMP, 8, 0, 0, 0,
					ITEM_BUTTON, T_CHEAT_CONTROL_ALL, 10, 0, 0, 0,
					ITEM_BUTTON, T_CHEAT_COINS, 11, 0, 0, 0,
					ITEM_BUTTON, T_CHEAT_RESET_COINS, 16, 0, 0, 0,
					ITEM_BUTTON, T_SCRIPT_DEBUG_ON, 0x1007, 0, 0, 0,
					ITEM_BUTTON, T_SCRIPT_DEBUG_OFF, 0x1008, 0, 0, 0,
					ITEM_BUTTON, T_BACK, 0x1005, 0, 0, 0 },
			// 18: options; entering backs them up, decline restores them
			{ 18, STYLE_DEFAULT, T_OPTIONS, ICON_ACCEPT, ICON_DECLINE, 0x1002, 0, 0x1003, 0,
					ITEM_SLIDER, HG.OPTION_VOLUME_MUSIC, 0, 100, 10, 0,
					ITEM_SLIDER, HG.OPTION_VOLUME_SOUND, 0, 100, 10, 0,
					ITEM_CHECKBOX, T_VIBRATION, HG.OPTION_VIBRATION, 0, 1, 0,
					ITEM_CHECKBOX, T_SHADOWS, HG.OPTION_SHADOWS, 0, 1, 0,
					ITEM_CHECKBOX, T_VIRTUAL_PAD, HG.OPTION_INPUT, 0, 1, 0 } };
}
