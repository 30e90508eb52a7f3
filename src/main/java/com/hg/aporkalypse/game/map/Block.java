/*
 * Defines the numeric ids of map blocks and pig icons as short constants, along with draw-method
 * and opacity codes, and a lookup table `info` whose rows hold an id, an image index and an
 * opacity code. The ids run from 0 to 156 with no gaps: NONE is 0, the four pig icons take 1 to 4,
 * and each block from GRASS on is the previous id plus one. Rows in `info` are written mostly in
 * id order, but a few pairs and groups are out of place. The table therefore only lines up with
 * the ids after `sortInfo` has run, and `Field.draw` relies on that when it reads
 * `Block.info[type][1]`. `sortInfo` swaps rows in place and sets `sortingDone`, so later calls
 * return at once.
 */
package com.hg.aporkalypse.game.map;

/**
 * The Class Block. Collection of available Blocks.
 * 
 *         Draw Method:
 *         <ul>
 *         <li>BLOCK: Standard tiles block, painted on logic
 *         coordinates</li>
 *         <li>IMAGE: Standard image, painted on logic coordinates</li>
 *         <li>AMBIENT: Painted on pixel coordinates</li>
 *         </ul>
 * 
 *         Opaque:
 *         <ul>
 *         <li>TRANSPARENT: You can 'see' through the field around it. (e.g.
 *         background, unimportant props)</li>
 *         <li>OPAQUE: Painted on logic coordinates</li>
 *         <li>TRANSPARENCY: painted right above pigs, left of foreground</li>
 *         <li>TRANSPARENT_OBJECT: like transparent, but can't walk through
 *         (target, levers, doors, ...)</li>
 *         </ul>
 */
public class Block {
	/**
	 * Id 0 marks an empty field: `Field.draw` returns without drawing when `type` is 0 or below,
	 * and the matching row has image -1.
	 */
	public final static short NONE = 0;
	/**
	 * GRASS starts at 5 because ids 1 to 4 belong to the pig icon constants further down, which
	 * share this id space and the `info` table. Every later id is its predecessor plus one, so
	 * inserting a constant here shifts all ids after it. Their rows in `info` would then need to
	 * move as well, or `sortInfo` would pair them wrongly.
	 */
	public final static short GRASS = 5;
	public final static short DIRT = GRASS + 1;
	public final static short STONE = DIRT + 1;
	public final static short WOOD = STONE + 1;
	public final static short WOOD_FENCE_HOR = WOOD + 1;
	public final static short WOOD_FENCE_VERT = WOOD_FENCE_HOR + 1;
	public final static short WOOD_BRIDGE_HOR = WOOD_FENCE_VERT + 1;
	public final static short WOOD_BRIDGE_VERT = WOOD_BRIDGE_HOR + 1;
	public final static short STAIRS_EAST = WOOD_BRIDGE_VERT + 1;
	public final static short STAIRS_WEST = STAIRS_EAST + 1;
	public final static short STAIRS_SOUTH = STAIRS_WEST + 1;
	public final static short STAIRS_NORTH = STAIRS_SOUTH + 1;
	public final static short PLATFORM_NEUTRAL = STAIRS_NORTH + 1;
	public final static short WATER = PLATFORM_NEUTRAL + 1;
	/**
	 * Shares image 30 with WATER, but its row is OPAQUE where WATER's is TRANSPARENT.
	 */
	public final static short WATER_FILLER = WATER + 1;
	public final static short CLOUD = WATER_FILLER + 1;
	public final static short ICE = CLOUD + 1;
	public final static short FRAGILE = ICE + 1;
	public final static short LAVA = FRAGILE + 1;
	/**
	 * Shares image 31 with LAVA; only the opacity differs (OPAQUE against TRANSPARENT).
	 */
	public final static short LAVA_FILLER = LAVA + 1;
	public final static short DOOR_RED = LAVA_FILLER + 1;
	public final static short DOOR_BLUE = DOOR_RED + 1;
	public final static short DOOR_YELLOW = DOOR_BLUE + 1;
	public final static short BALANCE = DOOR_YELLOW + 1;
	/**
	 * Both balance poles, right and left, point to the same image index, 41.
	 */
	public final static short BALANCE_POLE_R = BALANCE + 1;
	public final static short BALANCE_POLE_L = BALANCE_POLE_R + 1;
	public final static short STONE_BLACK = BALANCE_POLE_L + 1;
	public final static short STONE_BLACK_HOT = STONE_BLACK + 1;
	public final static short CAGE = STONE_BLACK_HOT + 1;
	public final static short BUTTON_RED = CAGE + 1;
	public final static short BUTTON_BLUE = BUTTON_RED + 1;
	public final static short BUTTON_YELLOW = BUTTON_BLUE + 1;
	public final static short LEVER_RED = BUTTON_YELLOW + 1;
	public final static short LEVER_BLUE = LEVER_RED + 1;
	public final static short LEVER_YELLOW = LEVER_BLUE + 1;
	public final static short TARGET_RED = LEVER_YELLOW + 1;
	public final static short TARGET_BLUE = TARGET_RED + 1;
	public final static short TARGET_YELLOW = TARGET_BLUE + 1;
	/**
	 * All six left and right target variants use image 146, the same image as TARGET_RED, whatever
	 * colour their names carry.
	 */
	public final static short TARGET_RED_LEFT = TARGET_YELLOW + 1;
	public final static short TARGET_BLUE_LEFT = TARGET_RED_LEFT + 1;
	public final static short TARGET_YELLOW_LEFT = TARGET_BLUE_LEFT + 1;
	public final static short TARGET_RED_RIGHT = TARGET_YELLOW_LEFT + 1;
	public final static short TARGET_BLUE_RIGHT = TARGET_RED_RIGHT + 1;
	public final static short TARGET_YELLOW_RIGHT = TARGET_BLUE_RIGHT + 1;
	/**
	 * TRAP_SPIKES is among the rows marked TRANSPARENCY, as are COIN, the skull and bone
	 * decorations, END, the keys, the enemies and ESSENTIAL_MARKER.
	 */
	public final static short TRAP_SPIKES = TARGET_YELLOW_RIGHT + 1;
	public final static short BALE_HAY = TRAP_SPIKES + 1;
	public final static short WEIGHT = BALE_HAY + 1;
	public final static short CONCRETE = WEIGHT + 1;
	public final static short COIN = CONCRETE + 1;
	/**
	 * Decorations 54 to 66 mix two opacity codes: bones, flowers, DECO_HELL_03 and the skull are
	 * TRANSPARENCY, while the rest are TRANSPARENT_OBJECT.
	 */
	public final static short DECO_BONE_01 = COIN + 1;
	public final static short DECO_BONE_02 = DECO_BONE_01 + 1;
	public final static short DECO_FLOWER_01 = DECO_BONE_02 + 1;
	public final static short DECO_FLOWER_02 = DECO_FLOWER_01 + 1;
	public final static short DECO_FLOWER_03 = DECO_FLOWER_02 + 1;
	public final static short DECO_HELL_01 = DECO_FLOWER_03 + 1;
	public final static short DECO_HELL_02 = DECO_HELL_01 + 1;
	public final static short DECO_HELL_03 = DECO_HELL_02 + 1;
	public final static short DECO_HELL_04 = DECO_HELL_03 + 1;
	public final static short DECO_MAIL = DECO_HELL_04 + 1;
	public final static short DECO_MILK = DECO_MAIL + 1;
	public final static short DECO_SKULL = DECO_MILK + 1;
	public final static short DECO_BUCKET = DECO_SKULL + 1;
	public final static short BARN = DECO_BUCKET + 1;
	public final static short BARN_L = BARN + 1;
	public final static short BARN_R = BARN_L + 1;
	public final static short COLUMN = BARN_R + 1;
	public final static short SNOW = COLUMN + 1;
	public final static short SNOW_L = SNOW + 1;
	public final static short SNOW_R = SNOW_L + 1;
	/**
	 * STAIRS_WOOD_SOUTH is 74, yet its row follows SNOW_U and SNOW_D in `info`. Sorting cascades:
	 * at i=74 it swaps with index 76, at 75 WEST with 77, at 76 EAST with 78, at 77 NORTH with 79,
	 * and at 78 SNOW_D with SNOW_U.
	 */
	public final static short STAIRS_WOOD_SOUTH = SNOW_R + 1;
	public final static short STAIRS_WOOD_WEST = STAIRS_WOOD_SOUTH + 1;
	public final static short STAIRS_WOOD_EAST = STAIRS_WOOD_WEST + 1;
	public final static short STAIRS_WOOD_NORTH = STAIRS_WOOD_EAST + 1;
	/**
	 * SNOW_D (78) is declared before SNOW_U (79), but their rows appear in the opposite order and
	 * ahead of the wooden stairs.
	 */
	public final static short SNOW_D = STAIRS_WOOD_NORTH + 1;
	public final static short SNOW_U = SNOW_D + 1;
	public final static short BONES = SNOW_U + 1;
	public final static short END = BONES + 1;
	public final static short DECO_SNOWMAN = END + 1;
	public final static short DECO_SNOWTREE = DECO_SNOWMAN + 1;
	public final static short DECO_SNOWPILE = DECO_SNOWTREE + 1;
	/**
	 * The plain and armed variants share images: 231 for both ENEMY_GOOD rows and 247 for both
	 * ENEMY_EVIL rows.
	 */
	public final static short ENEMY_GOOD = DECO_SNOWPILE + 1;
	public final static short ENEMY_EVIL = ENEMY_GOOD + 1;
	public final static short ENEMY_GOOD_WEAPON = ENEMY_EVIL + 1;
	public final static short ENEMY_EVIL_WEAPON = ENEMY_GOOD_WEAPON + 1;
	/**
	 * DECO_BUNNY has image -1, like NONE, INVISIBLE_FREE, INVISIBLE_BLOCK and the lever, switch
	 * and ice-skin rows.
	 */
	public final static short DECO_BUNNY = ENEMY_EVIL_WEAPON + 1;
	public final static short SAND = DECO_BUNNY + 1;
	public final static short CRATE = SAND + 1;
	/**
	 * The heaven gate rows are listed LEFT, RIGHT, TOP, so `sortInfo` swaps TOP (93) and RIGHT
	 * (94) into id order. The LEFT and RIGHT sides are OPAQUE, while TOP and CLOSED are
	 * TRANSPARENT.
	 */
	public final static short GATE_HEAVEN_LEFT = CRATE + 1;
	public final static short GATE_HEAVEN_TOP = GATE_HEAVEN_LEFT + 1;
	public final static short GATE_HEAVEN_RIGHT = GATE_HEAVEN_TOP + 1;
	public final static short GATE_HEAVEN_CLOSED = GATE_HEAVEN_RIGHT + 1;
	/**
	 * The hell gate rows are listed CLOSED, LEFT, RIGHT, TOP. As with heaven, RIGHT (99) and TOP
	 * (98) trade places during sorting.
	 */
	public final static short GATE_HELL_CLOSED = GATE_HEAVEN_CLOSED + 1;
	public final static short GATE_HELL_LEFT = GATE_HELL_CLOSED + 1;
	public final static short GATE_HELL_TOP = GATE_HELL_LEFT + 1;
	public final static short GATE_HELL_RIGHT = GATE_HELL_TOP + 1;
	public final static short PLATFORM_RED = GATE_HELL_RIGHT + 1;
	public final static short PLATFORM_BLUE = PLATFORM_RED + 1;
	/**
	 * PLATFORM_YELLOW reuses image 28 from PLATFORM_NEUTRAL, while red and blue have images of
	 * their own (29 and 27).
	 */
	public final static short PLATFORM_YELLOW = PLATFORM_BLUE + 1;
	public final static short KEY_HEAVEN = PLATFORM_YELLOW + 1;
	public final static short KEY_HELL = KEY_HEAVEN + 1;
	public final static short ICE_FOX = KEY_HELL + 1;
	/**
	 * Both elevator ids map to image 42 and are OPAQUE.
	 */
	public final static short ELEVATOR_01 = ICE_FOX + 1;
	public final static short ELEVATOR_02 = ELEVATOR_01 + 1;
	public final static short BIGBOSS = ELEVATOR_02 + 1;
	public final static short CHAIN_BLOCK = BIGBOSS + 1;
	public final static short COLUMN_HELL_02 = CHAIN_BLOCK + 1;
	public final static short CAPITAL_HELL = COLUMN_HELL_02 + 1;
	public final static short HEAVEN_01 = CAPITAL_HELL + 1;
	public final static short COLUMN_HEAVEN_01 = HEAVEN_01 + 1;
	public final static short SOCKET_HEAVEN = COLUMN_HEAVEN_01 + 1;
	public final static short CAPITAL_HEAVEN = SOCKET_HEAVEN + 1;
	public final static short BRIDGE_HEAVEN = CAPITAL_HEAVEN + 1;
	public final static short PLAGUE_BLOCK = BRIDGE_HEAVEN + 1;
	/**
	 * TOFU_BLOCK and DECO_TOFU share image 311 and the TRANSPARENT code.
	 */
	public final static short TOFU_BLOCK = PLAGUE_BLOCK + 1;
	public final static short HEAVEN_SKY = TOFU_BLOCK + 1;
	public final static short DECO_TOFU = HEAVEN_SKY + 1;
	public final static short SOCKET_HELL = DECO_TOFU + 1;
	public final static short BRIDGE_HELL = SOCKET_HELL + 1;
	public final static short COLUMN_HELL_01 = BRIDGE_HELL + 1;
	public final static short HELL_GLOW = COLUMN_HELL_01 + 1;
	public final static short COLUMN_HEAVEN_02 = HELL_GLOW + 1;
	public final static short HEAVEN_02 = COLUMN_HEAVEN_02 + 1;
	/**
	 * INVISIBLE_FREE and INVISIBLE_BLOCK both have image -1 but differ in opacity: TRANSPARENT and
	 * OPAQUE respectively.
	 */
	public final static short INVISIBLE_FREE = HEAVEN_02 + 1;
	public final static short HEAVEN_03 = INVISIBLE_FREE + 1;
	public final static short SKIN_01 = HEAVEN_03 + 1;
	public final static short SKIN_02 = SKIN_01 + 1;
	public final static short LIFE_RUNE_RED = SKIN_02 + 1;
	public final static short LIFE_RUNE_BLUE = LIFE_RUNE_RED + 1;
	public final static short LIFE_RUNE_YELLOW = LIFE_RUNE_BLUE + 1;
	/**
	 * GARGOYLE_LEFT and GARGOYLE_RIGHT share image 300; UP and DOWN use 301 and 299.
	 */
	public final static short GARGOYLE_LEFT = LIFE_RUNE_YELLOW + 1;
	public final static short GARGOYLE_RIGHT = GARGOYLE_LEFT + 1;
	public final static short GARGOYLE_UP = GARGOYLE_RIGHT + 1;
	public final static short GARGOYLE_DOWN = GARGOYLE_UP + 1;
	public final static short HEAVEN_STATUE_01 = GARGOYLE_DOWN + 1;
	public final static short HEAVEN_STATUE_02 = HEAVEN_STATUE_01 + 1;
	public final static short HEAVEN_TREE_01 = HEAVEN_STATUE_02 + 1;
	public final static short HEAVEN_TREE_02 = HEAVEN_TREE_01 + 1;
	public final static short SKY_COLUMN = HEAVEN_TREE_02 + 1;
	public final static short HEAVEN_VASE_01 = SKY_COLUMN + 1;
	public final static short HEAVEN_VASE_02 = HEAVEN_VASE_01 + 1;
	public final static short HELLFIRE_01 = HEAVEN_VASE_02 + 1;
	public final static short HELLFIRE_02 = HELLFIRE_01 + 1;
	public final static short INVISIBLE_BLOCK = HELLFIRE_02 + 1;
	/**
	 * SOLID_CLOUD shares image 19 and the TRANSPARENT code with CLOUD.
	 */
	public final static short SOLID_CLOUD = INVISIBLE_BLOCK + 1;
	public final static short GREAT_PIGTATOR = SOLID_CLOUD + 1;
	public final static short ANGEL_BOSS = GREAT_PIGTATOR + 1;
	public final static short DEVIL_BOSS = ANGEL_BOSS + 1;
	/**
	 * The rows for 152 to 154 are written SWITCH, LEVER_OFF, LEVER_ON. Sorting swaps index 152
	 * with 153, then 153 with 154, which leaves LEVER_OFF, LEVER_ON, SWITCH.
	 */
	public final static short LEVER_OFF = DEVIL_BOSS + 1;
	public final static short LEVER_ON = LEVER_OFF + 1;
	public final static short SWITCH = LEVER_ON + 1;
	/**
	 * ESSENTIAL_MARKER (155) is the last row of `info`, placed after ICE_SKIN (156), so the final
	 * sorting step swaps the two.
	 */
	public final static short ESSENTIAL_MARKER = SWITCH + 1;
	public final static short ICE_SKIN = ESSENTIAL_MARKER + 1;
	
	// PIG-ICON
	public final static short PIG_HUNGER = 1;
	
	/**
	 * The pig icon ids 1 to 4 fill the gap below GRASS. Their rows are written DEATH first, so at
	 * i=1 `sortInfo` swaps the PIG_DEATH and PIG_HUNGER rows.
	 */
	public final static short PIG_DEATH = PIG_HUNGER + 1;
	public final static short PIG_PEST = PIG_DEATH + 1;
	public final static short PIG_WAR = PIG_PEST + 1;

	// DRAW METHOD
	public static final int BLOCK = 0;
	/**
	 * The draw-method codes count up from BLOCK=0. They are kept apart from the opacity codes,
	 * which reuse the values 0 to 3.
	 */
	public static final int IMAGE = BLOCK + 1;
	public static final int AMBIENT  = IMAGE + 1;

	// OPAQUE

	public static final int TRANSPARENT = 0;
	/**
	 * The opacity codes 0 to 3 are what the third column of each `info` row holds.
	 */
	public static final int OPAQUE = TRANSPARENT + 1;
	public static final int TRANSPARENCY = OPAQUE + 1;
	public static final int TRANSPARENT_OBJECT = TRANSPARENCY + 1;

	/**
	 * [ID][IMAGE][OPAQUE]
	 */
	public final static int[][] info = {
			{ NONE, -1, TRANSPARENT }, // NONE 0
			{ PIG_DEATH, 225, TRANSPARENT }, { PIG_HUNGER, 187, TRANSPARENT },
			{ PIG_PEST, 213, TRANSPARENT }, { PIG_WAR, 201, TRANSPARENT },
			{ GRASS, 13, OPAQUE }, // GRASS 5
			{ DIRT, 14, OPAQUE }, // DIRT 6
			{ STONE, 12, OPAQUE }, // STONE 7
			{ WOOD, 15, OPAQUE }, // WOOD 8
			{ WOOD_FENCE_HOR, 17, TRANSPARENT }, // WOOD_FENCE_HOR 9
			{ WOOD_FENCE_VERT, 18, TRANSPARENT }, // WOOD_FENCE_VERT 10
			{ WOOD_BRIDGE_HOR, 21, TRANSPARENT }, // WOOD_BRIDGE_HOR 11
			{ WOOD_BRIDGE_VERT, 22, TRANSPARENT }, // WOOD_BRIDGE_VERT 12
			{ STAIRS_EAST, 25, TRANSPARENT }, // STAIRS_EAST 13
			{ STAIRS_WEST, 24, TRANSPARENT }, // STAIRS_WEST 14
			{ STAIRS_SOUTH, 23, TRANSPARENT }, // STAIRS_SOUTH 15
			{ STAIRS_NORTH, 26, TRANSPARENT }, // STAIRS_NORTH 16
			{ PLATFORM_NEUTRAL, 28, TRANSPARENT }, // PLATFORM_NEUTRAL 17
			{ WATER, 30, TRANSPARENT }, // WATER 18
			{ WATER_FILLER, 30, OPAQUE }, // WATER_FILLER 19
			{ CLOUD, 19, TRANSPARENT }, // CLOUD 20
			{ ICE, 32, OPAQUE }, // ICE 21
			{ FRAGILE, 35, OPAQUE }, // FRAGILE 22
			{ LAVA, 31, TRANSPARENT }, // LAVA 23
			{ LAVA_FILLER, 31, OPAQUE }, // LAVA_FILLER 24
			{ DOOR_RED, 36, TRANSPARENT }, // DOOR_RED 25
			{ DOOR_BLUE, 37, TRANSPARENT }, // DOOR_BLUE 26
			{ DOOR_YELLOW, 38, TRANSPARENT }, // DOOR_YELLOW 27
			{ BALANCE, 39, TRANSPARENT }, // BALANCE 28
			{ BALANCE_POLE_R, 41, TRANSPARENT }, // BALANCE_POLE_R 29
			{ BALANCE_POLE_L, 41, TRANSPARENT }, // BALANCE_POLE_L 30
			{ STONE_BLACK, 43, OPAQUE }, // STONE_BLACK 31
			{ STONE_BLACK_HOT, 44, OPAQUE }, // STONE_BLACK_HOT 32
			{ CAGE, 271, TRANSPARENT }, // CAGE 33
			{ BUTTON_RED, 139, TRANSPARENT }, // BUTTON_RED 34
			{ BUTTON_BLUE, 140, TRANSPARENT }, // BUTTON_BLUE 35
			{ BUTTON_YELLOW, 141, TRANSPARENT }, // BUTTON_YELLOW 36
			{ LEVER_RED, 142, TRANSPARENT }, // LEVER_RED 37
			{ LEVER_BLUE, 143, TRANSPARENT }, // LEVER_BLUE 38
			{ LEVER_YELLOW, 144, TRANSPARENT }, // LEVER_YELLOW 39
			{ TARGET_RED, 146, TRANSPARENT }, // TARGET_RED 40
			{ TARGET_BLUE, 147, TRANSPARENT }, // TARGET_BLUE 41
			{ TARGET_YELLOW, 148, TRANSPARENT }, // TARGET_YELLOW 42
			{ TARGET_RED_LEFT, 146, TRANSPARENT }, // TARGET_RED_LEFT 43
			{ TARGET_BLUE_LEFT, 146, TRANSPARENT }, // TARGET_BLUE_LEFT 44
			{ TARGET_YELLOW_LEFT, 146, TRANSPARENT }, // TARGET_YELLOW_LEFT 45
			{ TARGET_RED_RIGHT, 146, TRANSPARENT }, // TARGET_RED_RIGHT 46
			{ TARGET_BLUE_RIGHT, 146, TRANSPARENT }, // TARGET_BLUE_RIGHT 47
			{ TARGET_YELLOW_RIGHT, 146, TRANSPARENT }, // TARGET_YELLOW_RIGHT 48
			{ TRAP_SPIKES, 145, TRANSPARENCY }, // TRAP_SPIKES 49
			{ BALE_HAY, 151, TRANSPARENT }, // BALE_HAY 50
			{ WEIGHT, 149, TRANSPARENT }, // WEIGHT 51
			{ CONCRETE, 34, OPAQUE }, // CONCRETE 52
			{ COIN, 154, TRANSPARENCY }, // COIN 53
			{ DECO_BONE_01, 155, TRANSPARENCY }, // DECO_BONE_01 54
			{ DECO_BONE_02, 156, TRANSPARENCY }, // DECO_BONE_02 55
			{ DECO_FLOWER_01, 157, TRANSPARENCY }, // DECO_FLOWER_01 56
			{ DECO_FLOWER_02, 158, TRANSPARENCY }, // DECO_FLOWER_02 57
			{ DECO_FLOWER_03, 159, TRANSPARENCY }, // DECO_FLOWER_03 58
			{ DECO_HELL_01, 160, TRANSPARENT_OBJECT }, // DECO_HELL_01 59
			{ DECO_HELL_02, 161, TRANSPARENT_OBJECT }, // DECO_HELL_02 60
			{ DECO_HELL_03, 162, TRANSPARENCY }, // DECO_HELL_03 61
			{ DECO_HELL_04, 163, TRANSPARENT_OBJECT }, // DECO_HELL_04 62
			{ DECO_MAIL, 164, TRANSPARENT_OBJECT }, // DECO_MAIL 63
			{ DECO_MILK, 165, TRANSPARENT_OBJECT }, // DECO_MILK 64
			{ DECO_SKULL, 166, TRANSPARENCY }, // DECO_SKULL 65
			{ DECO_BUCKET, 167, TRANSPARENT_OBJECT }, // DECO_BUCKET 66
			{ BARN, 45, OPAQUE }, // BARN 67
			{ BARN_L, 46, TRANSPARENT }, // BARN_L 68
			{ BARN_R, 47, TRANSPARENT }, // BARN_R 69
			{ COLUMN, 48, TRANSPARENT }, // COLUMN 70
			{ SNOW, 49, OPAQUE }, // SNOW 71
			{ SNOW_L, 50, TRANSPARENT }, // SNOW_L 72
			{ SNOW_R, 51, TRANSPARENT }, // SNOW_R 73
			{ SNOW_U, 52, TRANSPARENT }, // SNOW_U 79
			{ SNOW_D, 53, TRANSPARENT }, // SNOW_D 78
			{ STAIRS_WOOD_SOUTH, 54, TRANSPARENT }, // STAIRS_WOOD_SOUTH 74
			{ STAIRS_WOOD_WEST, 55, TRANSPARENT }, // STAIRS_WOOD_WEST 75
			{ STAIRS_WOOD_EAST, 56, TRANSPARENT }, // STAIRS_WOOD_EAST 76
			{ STAIRS_WOOD_NORTH, 57, TRANSPARENT }, // STAIRS_WOOD_NORTH 77
			{ BONES, 58, OPAQUE }, // BONES 80
			{ END, 87, TRANSPARENCY }, // END 81
			{ DECO_SNOWMAN, 169, TRANSPARENT_OBJECT }, // DECO_SNOWMAN 82
			{ DECO_SNOWTREE, 170, TRANSPARENT_OBJECT }, // DECO_SNOWTREE 83
			{ DECO_SNOWPILE, 168, TRANSPARENT_OBJECT }, // DECO_SNOWPILE 84
			{ ENEMY_GOOD, 231, TRANSPARENCY }, // ENEMY_GOOD 85
			{ ENEMY_EVIL, 247, TRANSPARENCY }, // ENEMY_EVIL 86
			{ ENEMY_GOOD_WEAPON, 231, TRANSPARENCY }, // ENEMY_GOOD_WEAPON 87
			{ ENEMY_EVIL_WEAPON, 247, TRANSPARENCY}, // ENEMY_EVIL_WEAPON 88
			{ DECO_BUNNY, -1, TRANSPARENCY}, // DECO_BUNNY 89
			{ SAND, 16, OPAQUE }, // SAND 90
			{ CRATE, 150, TRANSPARENT }, // CRATE 91
			{ GATE_HEAVEN_LEFT, 63, OPAQUE }, // GATE_HEAVEN_LEFT 92
			{ GATE_HEAVEN_RIGHT, 64, OPAQUE }, // GATE_HEAVEN_RIGHT 94
			{ GATE_HEAVEN_TOP, 65, TRANSPARENT }, // GATE_HEAVEN_TOP 93
			{ GATE_HEAVEN_CLOSED, 66, TRANSPARENT }, // GATE_HEAVEN_CLOSED 95
			{ GATE_HELL_CLOSED, 62, TRANSPARENT }, // GATE_HELL_CLOSED 96
			{ GATE_HELL_LEFT, 59, OPAQUE }, // GATE_HELL_LEFT 97
			{ GATE_HELL_RIGHT, 60, OPAQUE }, // GATE_HELL_RIGHT 99
			{ GATE_HELL_TOP, 61, TRANSPARENT }, // GATE_HELL_TOP 98
			{ PLATFORM_RED, 29, TRANSPARENT }, // PLATFORM_RED 100
			{ PLATFORM_BLUE, 27, TRANSPARENT }, // PLATFORM_BLUE 101
			{ PLATFORM_YELLOW, 28, TRANSPARENT }, // PLATFORM_YELLOW 102
			{ KEY_HEAVEN, 152, TRANSPARENCY }, // KEY_HEAVEN 103
			{ KEY_HELL, 153, TRANSPARENCY }, // KEY_HELL 104
			{ ICE_FOX, 33, OPAQUE }, // ICE_FOX 105
			{ ELEVATOR_01, 42, OPAQUE }, // ELEVATOR_01 106
			{ ELEVATOR_02, 42, OPAQUE }, // ELEVATOR_02 107
			{ BIGBOSS, 177, TRANSPARENT_OBJECT }, // BIGBOSS 108
			{ CHAIN_BLOCK, 284, OPAQUE }, // CHAIN_BLOCK 109
			{ COLUMN_HELL_02, 280, TRANSPARENT }, // COLUMN_HELL_02 110
			{ CAPITAL_HELL, 274, TRANSPARENT }, // CAPITAL_HELL 111
			{ HEAVEN_01, 281, OPAQUE }, // HEAVEN_01 112
			{ COLUMN_HEAVEN_01, 277, TRANSPARENT }, // COLUMN_HEAVEN_01 113
			{ SOCKET_HEAVEN, 287, TRANSPARENT }, // SOCKET_HEAVEN 114
			{ CAPITAL_HEAVEN, 273, TRANSPARENT }, // CAPITAL_HEAVEN 115
			{ BRIDGE_HEAVEN, 275, TRANSPARENT }, // BRIDGE_HEAVEN 116
			{ PLAGUE_BLOCK, 310, TRANSPARENT }, // PLAGUE_BLOCK 117
			{ TOFU_BLOCK, 311, TRANSPARENT }, // TOFU_BLOCK 118
			{ HEAVEN_SKY, 314, TRANSPARENT }, // HEAVEN_SKY 119
			{ DECO_TOFU, 311, TRANSPARENT }, // DECO_TOFU 120
			{ SOCKET_HELL, 288, TRANSPARENT }, // SOCKET_HELL 121
			{ BRIDGE_HELL, 276, TRANSPARENT }, // BRIDGE_HELL 122
			{ COLUMN_HELL_01, 279, TRANSPARENT }, // COLUMN_HELL_01 123
			{ HELL_GLOW, 272, OPAQUE }, // HELL_GLOW 124
			{ COLUMN_HEAVEN_02, 278, TRANSPARENT }, // COLUMN_HEAVEN_02 125
			{ HEAVEN_02, 283, OPAQUE }, // HEAVEN_02 126
			{ INVISIBLE_FREE, -1, TRANSPARENT }, // INVISIBLE_FREE 127
			{ HEAVEN_03, 282, OPAQUE }, // HEAVEN_03 128
			{ SKIN_01, 285, OPAQUE }, // SKIN_01 129
			{ SKIN_02, 286, OPAQUE }, // SKIN_02 130
			{ LIFE_RUNE_RED, 307, TRANSPARENT }, // LIFE_RUNE_RED 131
			{ LIFE_RUNE_BLUE, 306, TRANSPARENT }, // LIFE_RUNE_BLUE 132
			{ LIFE_RUNE_YELLOW, 308, TRANSPARENT }, // LIFE_RUNE_YELLOW 133
			{ GARGOYLE_LEFT, 300, TRANSPARENT }, // GARGOYLE_LEFT 134
			{ GARGOYLE_RIGHT, 300, TRANSPARENT }, // GARGOYLE_RIGHT 135
			{ GARGOYLE_UP, 301, TRANSPARENT }, // GARGOYLE_UP 136
			{ GARGOYLE_DOWN, 299, TRANSPARENT }, // GARGOYLE_DOWN 137
			{ HEAVEN_STATUE_01, 302, TRANSPARENT }, // HEAVEN_STATUE_01 138
			{ HEAVEN_STATUE_02, 303, TRANSPARENT }, // HEAVEN_STATUE_02 139
			{ HEAVEN_TREE_01, 304, TRANSPARENT }, // HEAVEN_TREE_01 140
			{ HEAVEN_TREE_02, 305, TRANSPARENT }, // HEAVEN_TREE_02 141
			{ SKY_COLUMN, 313, TRANSPARENT }, // SKY_COLUMN 142
			{ HEAVEN_VASE_01, 332, TRANSPARENT }, // HEAVEN_VASE_01 143
			{ HEAVEN_VASE_02, 333, TRANSPARENT }, // HEAVEN_VASE_02 144
			{ HELLFIRE_01, 334, TRANSPARENT }, // HELLFIRE_01 145
			{ HELLFIRE_02, 335, TRANSPARENT }, // HELLFIRE_02 146
			{ INVISIBLE_BLOCK, -1, OPAQUE }, // INVISIBLE_BLOCK 147
			{ SOLID_CLOUD, 19, TRANSPARENT }, // SOLID_CLOUD 148
			{ GREAT_PIGTATOR, 171, TRANSPARENT }, // GREAT_PIGTATOR 149
			{ ANGEL_BOSS, 175, TRANSPARENT }, // ANGEL_BOSS 150
			{ DEVIL_BOSS, 315, TRANSPARENT }, // DEVIL_BOSS 151
			{ SWITCH, -1, TRANSPARENT}, //SWITCH 154
			{ LEVER_OFF, -1, TRANSPARENT}, //LEVER_OFF 152
			{ LEVER_ON, -1, TRANSPARENT}, //LEVER_ON 153
			{ ICE_SKIN, -1, TRANSPARENT}, //ICE_SKIN 156
			{ ESSENTIAL_MARKER, 97, TRANSPARENCY }, //ESSENTIAL MARKER 155
	};



	/**
	 * Set by `sortInfo` after a full pass, so repeated calls leave `info` untouched. It is public,
	 * so other code can read or reset it.
	 */
	public static boolean sortingDone=false; 
	
	private static void filterInfo(int[] item) {
		int image = item[1];
	}
	
	/** Reorders info so that each row sits at the index of its block id. */
	public static void sortInfo() {
		// Returns early once sorting is done, which keeps the one-time reordering from repeating
		// on every call.
		if (sortingDone)
			return;
		// Walks the positions in order. Every index below `i` already holds its own id, so the row
		// wanted at `i` can only be further down. When every id from 0 to `info.length-1` appears
		// in exactly one row, the pass ends with `info[id]` holding the row for `id`.
		for (int i=0; i<info.length; ++i) {
			// Rows already at their id's index are left in place; most of the table is written
			// that way.
			if (info[i][0] != i) {
				// Searches only after `i`. If no later row carries id `i`, the position keeps its
				// current row.
				for (int j=i+1; j<info.length; ++j) {
					if (info[j][0]==i) {
						// Swaps the row references rather than their contents: the row for id `i`
						// moves in, and the displaced row goes to `j`, where a later step will
						// place it.
						int[] hilf = info[i];
						info[i] = info[j];
						info[j] = hilf;
						// Stops at the first match, since only one row is needed to fill position
						// `i`.
						break;
					}
				}
			}
			filterInfo(info[i]);
		}
		// Set only after the loop has visited every index, so an interrupted pass would run again
		// on the next call.
		sortingDone = true;
	}

}
