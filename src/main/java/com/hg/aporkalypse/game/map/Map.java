/*
 * Holds a level as a 3-D grid of 16-bit tiles indexed [z][y][x], plus a vector of game objects
 * kept sorted in draw order, and renders both row by row from back to front. read builds the grid
 * from a stream and turns object tiles into queued objects via readSpecialBlock. The walkmesh
 * methods then derive each tile's direction bits. Objects never enter or leave the lists directly:
 * add, remove and tagForMove queue requests, and tick applies them after triggers and tickables
 * have run, then re-sorts so the binary searches behind the lookup methods stay valid. Much state
 * is shared through GameData statics, including GameData.currentMap, which several methods query
 * instead of this instance.
 */
package com.hg.aporkalypse.game.map;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.DrawFunctions;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.objects.Collectable;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.objects.Door;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.FragileBlock;
import com.hg.aporkalypse.game.objects.Gargoyle;
import com.hg.aporkalypse.game.objects.HungerPig;
import com.hg.aporkalypse.game.objects.Lever;
import com.hg.aporkalypse.game.objects.LifeRune;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Movable;
import com.hg.aporkalypse.game.objects.MovementClone;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.PestiPig;
import com.hg.aporkalypse.game.objects.Placeable;
import com.hg.aporkalypse.game.objects.Platform;
import com.hg.aporkalypse.game.objects.PushItem;
import com.hg.aporkalypse.game.objects.SpecialGate;
import com.hg.aporkalypse.game.objects.SpikesTrap;
import com.hg.aporkalypse.game.objects.Target;
import com.hg.aporkalypse.game.objects.TofuBlock;
import com.hg.aporkalypse.game.objects.WarPig;
import com.hg.aporkalypse.game.objects.WeightButton;
import com.hg.aporkalypse.game.triggers.Trigger;
import com.hg.aporkalypse.game.view.Camera;
import com.hg.aporkalypse.levelselect.PiggyBankView;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Map {
	
	public static final int NOWHERE = 	-1;
	/**
	 * Flag bits stored above the 8-bit base id and the 3-bit direction field. For example a tile
	 * with base id 40, BIT_ANIMATED and DIRECTION_BLOCKED holds 40 | 4096 | 256 = 4392, and
	 * masking with MASK_BASE gives back 40.
	 */
	public static final short 	BIT_HIDDEN = (short)(1<<11),
								BIT_ANIMATED = (short)(1<<12),
								BIT_OBJECT = (short)(1<<13);
	/**
	 * The low byte is the base id that indexes Block.info; bits 8 to 10 hold one of eight
	 * direction codes written by updateWalkmesh. DIRECTION_AIR is code 6 (1536), and
	 * DIRECTION_SPECIAL is code 7, which fills the whole MASK_DIRECTION field.
	 */
	public static final short	MASK_BASE =			(short)255,
								MASK_DIRECTION = 	(short)(7<<8),
								DIRECTION_FREE_SAME_Z =	(short)(0),
								DIRECTION_BLOCKED =		(short)(1<<8),
								DIRECTION_NORTH_RAISE =	(short)(2<<8),
								DIRECTION_NORTH_LOWER =	(short)(3<<8),
								DIRECTION_EAST_RAISE = 	(short)(4<<8),
								DIRECTION_EAST_LOWER = 	(short)(5<<8),
								DIRECTION_AIR = (short)((1<<9)+(1<<10)),
								DIRECTION_SPECIAL = (short)((1<<8)+(1<<9)+(1<<10));
	/**
	 * Indexes into one row of BG_BORDER_IMG, going clockwise from the top edge; draw uses them for
	 * the frame around the grid at row -1, row RESOLUTION_Y and columns -1 and RESOLUTION_X.
	 */
	private static final int 	TOP =			0,
								TOP_RIGHT =		1,
								RIGHT =			2,
								BOTTOM_RIGHT =	3,
								BOTTOM =		4,
								BOTTOM_LEFT =	5,
								LEFT =			6,
								TOP_LEFT =		7;
	
	/**
	 * GameData.backgroundType packs a gradient index in the low nibble (BG_MASK_GRADIENT) and
	 * border style bits in the high nibble (BG_MASK_BORDER). For example BG_PURPLE |
	 * BG_BORDER_HELL = 2 | 32 = 34 selects GRADIENT_CONFIGS row 2 and BG_BORDER_IMG row 2. Only
	 * gradient values 0 to 2 have a row.
	 */
	public static final int BG_BLUE = 0;
	public static final int BG_ORANGEBLUE = 1;
	public static final int BG_PURPLE = 2;
	public static final int BG_BORDER_DEFAULT = 0;
	public static final int BG_BORDER_CLOUD = 1<<4;
	public static final int BG_BORDER_HELL = 1<<5;
	private static final int BG_MASK_GRADIENT = 0xf;
	private static final int BG_MASK_BORDER = 0xf0;
	
	/**
	 * Index 0 is the image tiled across the sky. draw fills the area above the map with the color
	 * of index 1 and clears the screen with the color of index 2, both looked up through
	 * Gfx.getColor.
	 */
	private static final int[][] GRADIENT_CONFIGS = new int[][] {
		//img, top, bottom
		{ 9, 24, 25 },
		{ 10, 26, 27 },
		{ 11, 28, 29 }
	};
	/**
	 * One row per border style (default, cloud, hell), matching the selection in draw and
	 * requestBackgroundImages; each row holds eight images addressed by the TOP to TOP_LEFT
	 * constants.
	 */
	private static final int[][] BG_BORDER_IMG = {
									{ 	81, 83, 80, 78, 76, 77, 79, 82 },
									{ 	321, 323, 320, 318, 316, 317, 319, 322 },
									{ 	329, 331, 328, 326, 324, 325, 327, 330 },
	};
	
	/**
	 * Tile grid indexed [z][y][x]; each short combines base id, direction code and flag bits as
	 * laid out by the masks above.
	 */
	public short[][][] map;
	/**
	 * Pixel offset per column, indexed [y][x], subtracted from the screen y of every layer of that
	 * column in draw; while it is nonzero, no shadows are drawn for that column.
	 */
	public int[][] zOffset;
	/**
	 * Grid size in tiles. The constructors and read replace these defaults, and clearAllData sets
	 * all three to 0.
	 */
	public int RESOLUTION_X = 7;
	public int RESOLUTION_Y = 5;
	public int RESOLUTION_Z = 5;
	/**
	 * Tile size in pixels, scaled by Config.SCALE and reset in clearAllData. Depth is half the
	 * height, so each layer up shifts a tile half a row up the screen; a SCALE of 8 gives 96, 80
	 * and 40.
	 */
	public static int TILE_WIDTH = Config.SCALE*96/8;
	public static int TILE_HEIGHT = Config.SCALE*80/8;
	public static int TILE_DEPTH = Config.SCALE*40/8;

	/**
	 * Pig figures created while tiles are read; they are appended here at once, while their
	 * objects entry is only queued. checkWinCondition walks this list.
	 */
	public final Vector<MovingFigure> characters = new Vector<MovingFigure>();
	/**
	 * Every placed object, sorted by getPositionValue and then getTileOrder, so draw order and the
	 * binary search in getPlaceableIndexFor agree. It stays null until read, and tick does nothing
	 * while it is null.
	 */
	public Vector objects = null;
	/**
	 * Filled by runAdd and emptied by runRemove for queued entries that are Triggers or Tickables;
	 * tick checks and ticks them every frame.
	 */
	public final Vector triggers = new Vector<Trigger>();
	public final Vector ticker = new Vector<Tickable>();
	
	/**
	 * Set whenever an add, remove or move may have broken the order of objects; sortRun only does
	 * work while it is set.
	 */
	private boolean needSorting = false; 
	/**
	 * Deferred requests, filled through add, remove and tagForMove and drained by tick, so code
	 * running inside a tick can change the object lists without disturbing the loops over them.
	 * moveDoneList holds Movement records whose surroundings checkAfterMove must recheck.
	 */
	private final Vector removeSchedule = new Vector();
	private final Vector addSchedule = new Vector();
	private final Vector moveSchedule = new Vector();
	private final Vector moveDoneList = new Vector();
	
	/**
	 * Android drawables loaded on demand by getBitmapDrawbles, getCoinDrawables and
	 * getVirtualPadDrawables; they stay null until those run.
	 */
	public BitmapDrawable bdHelpRt = null;
	public BitmapDrawable bdHelpUp = null;
	public BitmapDrawable bdHelpDn = null;
	public BitmapDrawable bdCoin = null;
	public BitmapDrawable[] bdCoinNums = null;
	public BitmapDrawable bdVirtualPad = null;
	
	
	//    Constructor for an empty map   //
	// ================================ //
	public Map() {
		// Leaves map and zOffset null and all sizes at zero, so read has to run before any tile is
		// accessed.
		clearAllData();
	}

	
	//    Constructor for a new map   //
	// ============================== //
	public Map(int dimension_z, int dimension_y, int dimension_x) {
		RESOLUTION_Z = dimension_z;
		RESOLUTION_Y = dimension_y;
		RESOLUTION_X = dimension_x;
		
		map = new short[RESOLUTION_Z][RESOLUTION_Y][RESOLUTION_X];
		zOffset = new int[RESOLUTION_Y][RESOLUTION_X];
		
		GameData.cameraLimitMinX = TILE_WIDTH*2;
		GameData.cameraLimitMaxX = TILE_WIDTH*(RESOLUTION_X-3);
		
		GameData.cameraLimitMaxY = TILE_HEIGHT*(RESOLUTION_Y-2);
		GameData.cameraLimitMinY = TILE_HEIGHT*3 - TILE_DEPTH * RESOLUTION_Z;
	}
	
	//    Clear everything before new map load   //
	// ========================================= //
	private void clearAllData() {
		// Resets tile sizes, level progress, camera timing, help state and key state in GameData,
		// plus the Trigger and Platform statics, before a level loads. The object lists are not
		// cleared; they are still empty when the no-argument constructor, its only caller, runs
		// this.
		TILE_WIDTH = Config.SCALE*96/8;
		TILE_HEIGHT = Config.SCALE*80/8;
		TILE_DEPTH = Config.SCALE*40/8;
		GameData.death = null;
			
		GameData.backgroundType = 0;
			
		GameData.levelCoinsCollected = 0;
		GameData.hurtTimer = 0;
		GameData.levelEndCondition = 0;
		GameData.levelWon = false;
		Trigger.reset();
		Platform.reset();

		needSorting = false;
		GameData.cameraTime = -200;
		GameData.viewTime = -200;
		GameData.viewMode = 0;
		GameData.endBox = null;
			
		RESOLUTION_X = 0;
		RESOLUTION_Y = 0;
		RESOLUTION_Z = 0;
			
		GameData.ingameHelpLastPointerInput = 0;
		GameData.ingameHelpTime = 0;
		GameData.ingameHelpState = 0;
		
		GameData.keyActionPressed = -1;
		GameData.keyLSKPressed = -1;
		GameData.keyPausePressed = -1;
		GameData.keyRSKPressed = -1;
	}
	
	/**
	 * With hasPsxKeys the camera may roam half a tile past the edges; otherwise it is held inside
	 * them. Example for the second branch with TILE_WIDTH 96 and 10 columns: min x 192, max x 96 *
	 * 7 = 672. Most sizes come from GameData.currentMap, so the limits fit this instance only
	 * while it is the current map.
	 */
	public void calculateCameraLimits() {
		if (DecisionMaker.getInstance().hasPsxKeys()) {
			GameData.cameraLimitMinX = -TILE_WIDTH/2;
			GameData.cameraLimitMaxX = RESOLUTION_X*TILE_WIDTH - TILE_WIDTH/2;
			GameData.cameraLimitMaxY = RESOLUTION_Y*TILE_HEIGHT - TILE_HEIGHT/2;
			GameData.cameraLimitMinY = -(GameData.currentMap.RESOLUTION_Z-2)*TILE_DEPTH;
		} else {
			GameData.cameraLimitMinX = TILE_WIDTH*2;
			GameData.cameraLimitMaxX = TILE_WIDTH*(GameData.currentMap.RESOLUTION_X-3);	
			GameData.cameraLimitMinY = TILE_HEIGHT*3 - TILE_DEPTH * GameData.currentMap.RESOLUTION_Z;
			GameData.cameraLimitMaxY = TILE_HEIGHT*(GameData.currentMap.RESOLUTION_Y-2);
		}
	}
	
	//    Read map data from stream   //
	// =============================== //
	public void read(DataInputStream in) {
		// Reads three signed dimension bytes (x, y, stored layers), then one byte per tile, then
		// the named positions. Tiles are converted as they are read, so the objects made from them
		// are only queued. objects is allocated after the grid so that runAdd can move the queue
		// into it. A null stream or any IOException ends in a RuntimeException without a cause.
		if (in == null) throw new RuntimeException();		
		
		try {
			RESOLUTION_X = in.readByte();
			RESOLUTION_Y = in.readByte();
			int dimension_z = in.readByte();
			// three extra empty layers above the stored ones
			RESOLUTION_Z = dimension_z + 3;

			map = new short[RESOLUTION_Z][RESOLUTION_Y][RESOLUTION_X];
			zOffset = new int[RESOLUTION_Y][RESOLUTION_X];
			
			calculateCameraLimits();
			
			// Loop order y, x, z matches the stream layout, in which each column's stored layers
			// are consecutive; the extra top layers stay 0.
			for (int y = 0; y < RESOLUTION_Y; y++) {
				for (int x = 0; x < RESOLUTION_X; x++) {
					for (int z = 0; z < dimension_z; z++) {
						map[z][y][x] = in.readByte();
						// For example a byte read as -56 becomes 200, a valid Block.info index.
						if (map[z][y][x] < 0) { map[z][y][x] += 256; } // short is used later on, byte gives negative
						// Runs right after conversion, because it may replace the id with a bare
						// BIT_OBJECT before the walkmesh is built.
						readSpecialBlock(z, y, x);		
					}				
				}
			}
			
			// Direction bits are computed only after every tile is final, because each tile looks
			// at the base id of the tile below it.
			generateWalkmesh();
			
			objects = new Vector();
			
			// A count byte, then for each entry a length byte, that many name bytes decoded with
			// the platform default charset, and x, y, z bytes. A negative count or length throws,
			// and a repeated name replaces the earlier position in the Hashtable.
			int namedCount = in.readByte();
			Hashtable<String, Position> named = new Hashtable<String, Position>( namedCount );
			
			for (int i = 0; i < namedCount; i++) {
				int strlen = in.readByte();
				byte[] blist = new byte[strlen];
				for (int l = 0; l < strlen; l++) {
					blist[l] = in.readByte();
				}
				String name = new String(blist);
				byte pos_x = in.readByte();
				byte pos_y = in.readByte();
				byte pos_z = in.readByte();
				Position pos = new Position(pos_z, pos_y, pos_x);
				
				named.put(name, pos);
			}
			
			// Commits and sorts the tile-created objects first, so objects is filled and ordered
			// when prepareSpecials runs.
			runAdd();
			sortRun();
			
			// set objects from named
			LevelData.prepareSpecials(named);
			
			// A second pass commits anything queued during prepareSpecials.
			runAdd();
			sortRun();
		
			
		} catch (IOException e) {
			throw new RuntimeException();
		} 
	}
	
	/**
	 * Converts raw block ids. INVISIBLE_FREE, and ids whose Block.info image is -1, become empty
	 * tiles; INVISIBLE_BLOCK stays as read. Object blocks are replaced by a bare BIT_OBJECT with
	 * base 0, because the created object draws itself. FRAGILE and END keep their base id, and the
	 * listed animated ids only gain BIT_ANIMATED.
	 */
	private void readSpecialBlock(int z, int y, int x) {
		if (map[z][y][x] == Block.INVISIBLE_FREE) {
			map[z][y][x] = 0;
		} else if (map[z][y][x] == Block.INVISIBLE_BLOCK) {
			// left unchanged
		} else if (Block.info[map[z][y][x]][1] == -1) {
			map[z][y][x] = 0;
		} else switch (map[z][y][x]) {
		// Each pig case creates the figure, queues it with add and puts it into characters at
		// once. The tile keeps only BIT_OBJECT, so its base is 0 and updateWalkmesh treats it as
		// passable.
		case Block.PIG_HUNGER:
		{
			Position pos = new Position(z, y, x);
			MovingFigure mf = new HungerPig(z, y, x);
			add(mf);
			characters.addElement(mf);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.PIG_DEATH:
		{
			Position pos = new Position(z, y, x);
			DeathPig mf = new DeathPig(z, y, x);
			add(mf);
			characters.addElement(mf);
			// A second death pig in the same level would replace this reference.
			GameData.death = mf;
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.PIG_PEST:
		{
			Position pos = new Position(z, y, x);
			MovingFigure mf = new PestiPig(z, y, x);
			add(mf);
			characters.addElement(mf);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.PIG_WAR:
		{
			MovingFigure mf = new WarPig(z, y, x);
			add(mf);
			characters.addElement(mf);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.WATER:
		case Block.CLOUD:
		case Block.LAVA:
		case Block.PLAGUE_BLOCK:
		case Block.SOLID_CLOUD:
			map[z][y][x] |= BIT_ANIMATED;
			break;

		case Block.FRAGILE: {
			// Unlike the other object tiles, this keeps the FRAGILE base id, so draw and
			// updateWalkmesh still see that id, and the FragileBlock is also drawn through the
			// object pass.
			map[z][y][x] |= BIT_OBJECT;
			Position pos = new Position(z, y, x);
			FragileBlock fb = new FragileBlock(pos, Block.info[ 22 ][ 1 ]);
			add(fb);
			break;	
		}
		case Block.DOOR_RED :
		case Block.DOOR_BLUE :
		case Block.DOOR_YELLOW : {
			Position pos = new Position(z, y, x);
			// Each colored variant gets the Block.info image of its own tile id.
			Door door = new Door(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(door);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.BUTTON_RED :
		case Block.BUTTON_BLUE :
		case Block.BUTTON_YELLOW : {
			Position pos = new Position(z, y, x);
			WeightButton button = new WeightButton(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(button);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.LEVER_RED :
		case Block.LEVER_BLUE :
		case Block.LEVER_YELLOW : {
			Position pos = new Position(z, y, x);
			Lever lever = new Lever(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(lever);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.TARGET_RED :
		case Block.TARGET_BLUE :
		case Block.TARGET_YELLOW : {
			Position pos = new Position(z, y, x);
			Target target = new Target(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(target);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.TRAP_SPIKES : {
			SpikesTrap spikes = new SpikesTrap(z, y, x, 
					Block.info[ map[z][y][x] ][ 1 ]);
			add(spikes);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.BALE_HAY :
		case Block.WEIGHT :
		case Block.CRATE :
		case Block.KEY_HEAVEN :
		case Block.KEY_HELL : {
			Position pos = new Position(z, y, x);
			PushItem pi = new PushItem(z, y, x, 
					Block.info[ map[z][y][x] ][ 1 ]);
			add(pi);
			// Ids 103 and 104 are also marked essential; all five ids end as a bare BIT_OBJECT.
			if (map[z][y][x] == 103 || 
					map[z][y][x] == 104 ) {
				map[z][y][x] = BIT_OBJECT;
				pi.markAsEssential();
			} else {
				map[z][y][x] = BIT_OBJECT;
			}
			break;
		}
		case Block.COIN : {
			Position pos = new Position(z, y, x);
			Collectable col = new Collectable(z, y, x, 
					Block.info[ map[z][y][x] ][ 1 ]);
			add(col);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.DECO_FLOWER_01 :
		case Block.DECO_FLOWER_02 :
		case Block.DECO_FLOWER_03 :
		case Block.DECO_HELL_02 :
		case Block.DECO_SNOWTREE :
		case Block.HELLFIRE_01 :
		case Block.HELLFIRE_02 :
		case Block.GREAT_PIGTATOR :
		case Block.ANGEL_BOSS :
		case Block.DEVIL_BOSS :
			map[z][y][x] |= BIT_ANIMATED;
			break;
		case Block.END : {
			// Keeps base id END and also gets a weightless Movable; checkWinCondition looks for
			// END under each pig.
			Movable pla = new Movable(z, y, x, 88, 0);
			pla.weight = 0;
			add(pla);
			map[z][y][x] |= BIT_ANIMATED;
			break;
		}
		case Block.ENEMY_GOOD:
		case Block.ENEMY_EVIL:
		case Block.ENEMY_GOOD_WEAPON:
		case Block.ENEMY_EVIL_WEAPON: {
			// The raw tile id is passed before the tile is overwritten below; swapping these lines
			// would hand BIT_OBJECT to the Enemy instead.
			Enemy enemy = new Enemy(z, y, x, map[z][y][x], 0);
			add(enemy);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.GATE_HEAVEN_CLOSED :
		case Block.GATE_HELL_CLOSED : {
			Position pos = new Position(z, y, x);
			SpecialGate gate = new SpecialGate(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(gate);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.BIGBOSS: 
		{
			Movable boss = new Movable(z, y, x, Block.info[map[z][y][x]][1]);
			add(boss);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.TOFU_BLOCK: {
			Position pos = new Position(z, y, x);
			TofuBlock tofu = new TofuBlock(z, y, x, 
					Block.info[ map[z][y][x] ][ 1 ]);
			add(tofu);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.LIFE_RUNE_RED :
		case Block.LIFE_RUNE_BLUE :
		case Block.LIFE_RUNE_YELLOW : {
			Position pos = new Position(z, y, x);
			LifeRune rune = new LifeRune(pos, Block.info[ map[z][y][x] ][ 1 ]);
			add(rune);
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		case Block.GARGOYLE_LEFT:
		case Block.GARGOYLE_RIGHT:
		case Block.GARGOYLE_UP:
		case Block.GARGOYLE_DOWN:
		{
			Gargoyle gargoyle = new Gargoyle(z, y, x, Block.info[map[z][y][x]][1]);
			add(gargoyle);
			// This switch reads the tile id again, so it must come before the overwrite. Left,
			// right, up and down map to directions 4, 2, 1 and 3.
			switch (map[z][y][x]) {
			case Block.GARGOYLE_LEFT : gargoyle.setDirection(4); break;
			case Block.GARGOYLE_RIGHT : gargoyle.setDirection(2); break;
			case Block.GARGOYLE_UP : gargoyle.setDirection(1); break;
			case Block.GARGOYLE_DOWN : gargoyle.setDirection(3); break;
			}
			
			map[z][y][x] = BIT_OBJECT;
			break;
		}
		}
	}
	
	public void updateWalkmesh(Position position) {
		updateWalkmesh(position.z, position.y, position.x);
	}
	
	/**
	 * Recomputes the direction bits of one tile, keeping the base id and flag bits. Empty tiles,
	 * wooden bridges, and blocks with Block.info[..][2] == TRANSPARENCY are passable and take their
	 * direction from the tile below. Levers and ICE_SKIN get DIRECTION_SPECIAL; every other block
	 * is DIRECTION_BLOCKED.
	 */
	public void updateWalkmesh(int z, int y, int x) {
		// Strips the old direction code so each branch below can OR in a fresh one without mixing
		// bits.
		short fieldinfo = (short)(map[z][y][x] & ~MASK_DIRECTION);
		boolean checkBelow = false;

		// Base 0 covers both empty tiles and object tiles reduced to a bare BIT_OBJECT, so such
		// tiles take their direction from the tile below.
		if ((fieldinfo & MASK_BASE) == 0) {
			checkBelow = true;
		} else switch (fieldinfo & MASK_BASE) {
		case Block.WOOD_BRIDGE_HOR :
		case Block.WOOD_BRIDGE_VERT :
			checkBelow = true;
			break;
		case Block.LEVER_RED :
		case Block.LEVER_BLUE :
		case Block.LEVER_YELLOW :
		case Block.LEVER_OFF :
		case Block.LEVER_ON :
		case Block.ICE_SKIN :
			map[z][y][x] = (short)(fieldinfo | DIRECTION_SPECIAL);
			break;
		default: {
			if (Block.info[ fieldinfo & MASK_BASE ][ 2 ] == Block.TRANSPARENCY) {
				checkBelow = true;
				break;
			}
			map[z][y][x] = (short)(fieldinfo | DIRECTION_BLOCKED);
			break;
		}
		}
		
		// A passable tile's code describes the tile under it. The ids listed first give AIR,
		// stair-like ids give a raise or lower code along their axis, and other ids give AIR if
		// transparent and FREE_SAME_Z otherwise. Example: an empty tile above STAIRS_WEST gets
		// DIRECTION_EAST_RAISE (1024).
		if (checkBelow) {
			if (z > 0) {
				switch (map[z-1][y][x] & MASK_BASE) {
				case Block.NONE :
				case Block.WATER :
				case Block.LAVA :
				case Block.HEAVEN_SKY :
				case Block.ICE_SKIN :
					// Down and free for height
					map[z][y][x] = (short)(fieldinfo | DIRECTION_AIR);
					break;
				case Block.STAIRS_EAST :
				case Block.BARN_R :
				case Block.SNOW_R :
				case Block.STAIRS_WOOD_EAST :
					map[z][y][x] = (short)(fieldinfo | DIRECTION_EAST_LOWER);
					break;
				case Block.STAIRS_WEST :
				case Block.BARN_L :
				case Block.SNOW_L :
				case Block.STAIRS_WOOD_WEST :
					map[z][y][x] = (short)(fieldinfo | DIRECTION_EAST_RAISE);
					break;
				case Block.STAIRS_SOUTH :
				case Block.STAIRS_WOOD_SOUTH :
				case Block.SNOW_D :
					map[z][y][x] = (short)(fieldinfo | DIRECTION_NORTH_RAISE);
					break;
				case Block.STAIRS_NORTH :
				case Block.STAIRS_WOOD_NORTH :
				case Block.SNOW_U :
					map[z][y][x] = (short)(fieldinfo | DIRECTION_NORTH_LOWER);
					break;
				case Block.CLOUD :
				case Block.PLAGUE_BLOCK :
					map[z][y][x] = (short)(fieldinfo | DIRECTION_SPECIAL);
					break;	
				default: {
					if (Block.info[ map[z-1][y][x] & MASK_BASE ][ 2 ] == Block.TRANSPARENCY) {
						// Fall down when one level below
						map[z][y][x] = (short)(fieldinfo | DIRECTION_AIR);
					} else {
						map[z][y][x] = (short)(fieldinfo | DIRECTION_FREE_SAME_Z);
					}
					break;
				}
				}
			} else {
				// Layer 0 has no tile below, so the air code is applied.
				map[z][y][x] |= DIRECTION_AIR;
			}
		}
	}
	
	/**
	 * Visiting order does not matter, since updateWalkmesh reads only the base id of the tile
	 * below, never its direction.
	 */
	public void generateWalkmesh() {
		for (int z = 0; z < RESOLUTION_Z; z++) {
			for (int y = 0; y < RESOLUTION_Y; y++) {
				for (int x = 0; x < RESOLUTION_X; x++) {
					updateWalkmesh(z, y, x);
				}
			}
		}
	}
	
	/**
	 * The tile above is refreshed as well, because its direction code depends on this tile's base
	 * id; z must therefore be below RESOLUTION_Z - 1, or the second call indexes past the grid.
	 */
	public void changeBlock(int z, int y, int x, short newBlock) {
		map[z][y][x] = newBlock;
		updateWalkmesh(z, y, x);
		updateWalkmesh(z + 1, y, x);
	}
	
	/**
	 * The BIT_OBJECT test skips the search on tiles without objects. The scan then runs forward
	 * from the binary-search start while objects share pos, resolving MovementClones to their
	 * originals, and returns the first Placeable or null. Like the next two methods, it searches
	 * GameData.currentMap rather than this instance.
	 */
	public Placeable getPlaceableAt(Position pos) {
		int info = map[pos.z][pos.y][pos.x] & BIT_OBJECT;
		if (info != 0) {			
			int idx = GameData.currentMap.getPlaceableIndexFor(pos);		
			int olen = GameData.currentMap.objects.size();
			for (int i = idx; i < olen; i++) {
				MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
				if (!pos.equals(mo.getPosition())) break;
				if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
				if (mo instanceof Placeable) return (Placeable)mo; 
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getPlaceableAt, returning the first Movable at pos.
	 */
	public Movable getMovableAt(Position pos) {
		int info = map[pos.z][pos.y][pos.x] & BIT_OBJECT;
		if (info != 0) {			
			int idx = GameData.currentMap.getPlaceableIndexFor(pos);		
			int olen = GameData.currentMap.objects.size();
			for (int i = idx; i < olen; i++) {
				MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
				if (!pos.equals(mo.getPosition())) break;
				if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
				if (mo instanceof Movable) return (Movable)mo; 
			}
		}
		return null;
	}
	
	/**
	 * Same scan again, returning the first Collectable, or null when the tile has no object flag
	 * or nothing matches.
	 */
	public Collectable getCollectableAt(Position pos) {
		int info = map[pos.z][pos.y][pos.x] & BIT_OBJECT;
		if (info != 0) {			
			int idx = GameData.currentMap.getPlaceableIndexFor(pos);		
			int olen = GameData.currentMap.objects.size();
			for (int i = idx; i < olen; i++) {
				MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
				if (!pos.equals(mo.getPosition())) break;
				if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
				if (mo instanceof Collectable) return (Collectable)mo; 
			}
		}
		return null;
	}
	
	/**
	 * Binary search for the next placeable at or after the given position.
	 * @param pos
	 * 		Position to search
	 * @return
	 * 		Index at which a Placeable in the given position is or should be in the objects-Vector.
	 */
	public int getPlaceableIndexFor(Position pos) {
		return getPlaceableIndexFor(pos.z, pos.y, pos.x);
	}
	
	/**
	 * Halving search by position value. When the middle object sorts after the goal, the window
	 * keeps its start and halves; when it sorts before, the start moves past the middle and the
	 * length is clamped so the window ends at len - 1. The loop stops on an exact match or when
	 * the length reaches 0. The vector must not be empty, because the first probe reads an
	 * element.
	 */
	public int getPlaceableIndexFor(int z, int y, int x) {
		int len = objects.size();
		int curLen = len; // length of current bulk
		int curStart = 0; // index of begin of bulk
		int index = 0;
		int goalPosVal = getPositionValue(z, y, x);
		int curPosVal;
		while (curLen >= 0) {
			int nextLen = curLen / 2; // length of half of the nth bulk
			index = curStart + nextLen; // index of center of the current bulk
			MapObject current = (MapObject)objects.elementAt(index);
			Position curPos = current.getPosition();
			curPosVal = getPositionValue(curPos.z, curPos.y, curPos.x);
			if (goalPosVal == curPosVal) {
				break;
			} else if (curPosVal < goalPosVal) {
				// curLen % 2 skips the middle of odd windows. With len 8 and a goal beyond every
				// object, the probes land on 4, 5, 6 and 7, and 7, the last index, is returned.
				curStart = index + (curLen % 2);
				if ( (curStart + nextLen) >= len) { nextLen = len - curStart - 1; }
			}
			if (curLen <= 0) break;
			curLen = nextLen;
		}
		
		// A match can land inside a group of objects on one tile, so the index steps back up to
		// two places for callers that scan forward until the position changes. Without a match,
		// the index is kept within len - 1.
		if (index > 0 && ((MapObject)objects.elementAt(index-1)).getPosition().equals(z, y, x)) {
			if (index > 1 && ((MapObject)objects.elementAt(index-2)).getPosition().equals(z, y, x)) { 
				--index; // go back twice to avoid skipping the first object on that position
			}
			--index; // go back once to have a safe start point for skipping through the Vector 
		} else { 
			index = Math.min( index, len - 1 );
		}

		return index;
	}
	
	/**
	 * Binary search for the next placeable at or after startIndex and at or before endIndex at the given position.
	 * 		
	 * @param pos
	 * 		Position to search
	 * @return
	 * 		Index at which a Placeable in the given position is or should be in the objects-Vector.
	 */
	public int getPlaceableIndexFor(Position pos, int startIndex, int endIndex) {
		return getPlaceableIndexFor(pos.z, pos.y, pos.x, startIndex, endIndex);
	}
	
	/**
	 * Same search inside a window: a negative startIndex means 0 and a negative endIndex means the
	 * end of the vector. After a match, it steps back at most one place.
	 */
	public int getPlaceableIndexFor(int z, int y, int x, int startIndex, int endIndex) {
		int len = objects.size();
		int curStart;
		if (startIndex < 0) curStart = 0;
		else curStart = startIndex;
    	int index = 0;
    	int goalPosVal = getPositionValue(z, y, x);
    	int curPosVal;
    	int curLen;
    	
		if (endIndex < 0)  curLen = len; // length of current bulk
		else curLen = endIndex + 1; // might need to go all the way to the end of the vector 
		curLen -= curStart;
		while (curLen >= 0) {
			int nextLen = curLen / 2; // length of half of the nth bulk
			index = curStart + nextLen; // index of center of the current bulk
			MapObject current = (MapObject)objects.elementAt(index);
			Position curPos = current.getPosition();
			curPosVal = getPositionValue(curPos.z, curPos.y, curPos.x);
			if (goalPosVal == curPosVal) {
				break;
			} else if (curPosVal < goalPosVal) {
				curStart = index + (curLen % 2);
				if ( curStart + nextLen >= len ) nextLen = len - curStart - 1;
			}
			if (curLen <= 0) break;
			curLen = nextLen;
		}
		
		if (index > 0 && ((MapObject)objects.elementAt(index-1)).getPosition().equals(z, y, x)) {
			--index; // go back once to have a safe start point for skipping through the Vector 
		} else { 
			index = Math.min( index, len - 1 );
		}

		return index;
	}
	
	/**
	 * Clears BIT_OBJECT on pos only when no other object remains there. Placeables count by their
	 * position, and any other MapObject counts by drawAt(pos). movee is skipped, so the result is
	 * the same whether or not movee is still in objects.
	 */
	public void removeObjectFrom(Position pos, MapObject movee) {
		// full scan of objects to see if this position has anything left
		int i = objects.size()-1;
		for (; i >= 0; i--) {
			MapObject mo = (MapObject)objects.elementAt(i);
			if (mo != movee) {
				if (mo instanceof Placeable) {
					Placeable pa = (Placeable)mo;
					if (pa.position.equals(pos)) return;
				} else if (mo.drawAt(pos)) {
					return;
				}
			}
		}
		// if we reach this, the position is really free, so remove the BIT
		andTileInfo(pos, (short)~BIT_OBJECT);
	}
	
	/**
	 * Only flags the tile and requests a sort; movee itself is not changed.
	 */
	public void moveObjectTo(Position pos, MapObject movee) {
		orTileInfo(pos, BIT_OBJECT);
		needSorting = true;
	}
	
	/**
	 * Shifts the column at tile.x, tile.y down one layer: each layer takes the one above, and the
	 * top layer keeps its old value without BIT_OBJECT. With layers a, b, c the column becomes b,
	 * c, c-without-flag, and the old bottom is lost. Placeables and clones in the column move down
	 * with it. Direction bits are not recomputed here.
	 */
	public void lowerTile(Position tile) {
		for (int z = 0; z < RESOLUTION_Z-1; z++) {
			map[z][tile.y][tile.x] = map[z+1][tile.y][tile.x];
			if ( (map[z][tile.y][tile.x] & BIT_OBJECT) != 0) {
			}
		}
		map[RESOLUTION_Z-1][tile.y][tile.x] = (short)(map[RESOLUTION_Z-2][tile.y][tile.x] & ~BIT_OBJECT);
		
		for (int i = objects.size() - 1; i >= 0; i--) {
			MapObject ob = (MapObject)objects.elementAt(i);
			if (ob instanceof Placeable) {
				Placeable plac = (Placeable)ob;
				if (plac.position.inTile(tile.x, tile.y)) {
					plac.position.add(-1, 0, 0);
				}
			} else if (ob instanceof MovementClone) {
				MovementClone clone = ((MovementClone)ob);
				if (clone.position.inTile(tile.x, tile.y)) {
					clone.position.add(-1, 0, 0);
				}				
			}
		}
	}
	
	/**
	 * Opposite shift: each layer takes the one below, and layer 0 copies the new layer 1 without
	 * BIT_OBJECT, so a, b, c becomes a-without-flag, a, b and the old top is lost. A layer-0 base
	 * id of 28 is then replaced by 30, keeping the other bits. Objects in the column rise one
	 * layer.
	 */
	public void liftTile(Position tile) {
		for (int z = RESOLUTION_Z-1; z > 0; z--) {
			map[z][tile.y][tile.x] = map[z-1][tile.y][tile.x];
			if ( (map[z][tile.y][tile.x] & Map.BIT_OBJECT) != 0) {
			}
		}
		map[0][tile.y][tile.x] = (short)(map[1][tile.y][tile.x] & ~BIT_OBJECT);

		if ( (map[0][tile.y][tile.x] & MASK_BASE) == (short)28) {
			map[0][tile.y][tile.x] = (short)((map[0][tile.y][tile.x] & ~MASK_BASE)|30);
		}

		for (int i = objects.size() - 1; i >= 0; i--) {
			MapObject ob = (MapObject)objects.elementAt(i);
			if (ob instanceof Placeable) {
				Placeable plac = (Placeable)ob;
				if (plac.position.inTile(tile.x, tile.y)) {
					plac.position.add(1, 0, 0);
				}
			} else if (ob instanceof MovementClone) {
				MovementClone clone = ((MovementClone)ob);
				if (clone.position.inTile(tile.x, tile.y)) {
					clone.position.add(1, 0, 0);
				}				
			}
		}
	}
	
	/**
	 * One frame. Triggers check and tickables tick; then queued moves, removals and additions are
	 * applied in that order and the vector is re-sorted. checkAfterMove runs last because its
	 * binary searches need the sorted order. Lists are walked from the end, so entries appended
	 * during a loop are not visited until the next frame.
	 */
	public void tick() {
		if (objects != null) {
			if (triggers != null) {
				for (int i = triggers.size()-1; i >= 0; i--) {
					Trigger tr = (Trigger)triggers.elementAt(i);
					tr.check();
				}				
			}
			
			for (int i = ticker.size()-1; i >= 0; i--) {
				Tickable ti = (Tickable)ticker.elementAt(i);
				ti.tick();
			}
			
			runMove();
			runRemove();
			runAdd();
			sortRun();
			checkAfterMove();
		}
	}
	
	/**
	 * Drains addSchedule from its end, so entries are handled in reverse order of queuing. A
	 * MapObject not yet in objects is appended, gets onSpawn if it is Placeable, and flags its
	 * tile. Tickable, Trigger and Movement entries are also registered in ticker, triggers and
	 * moveDoneList. objects must already exist for MapObject entries.
	 */
	public void runAdd() {
		for (int i = addSchedule.size()-1; i >= 0; i--) {
			Object obj = addSchedule.elementAt(i);				
			if (obj instanceof MapObject && !objects.contains(obj))  {
				objects.addElement(obj);
				if (obj instanceof Placeable) { 
					((Placeable)obj).onSpawn(); 
				}
				moveObjectTo(((MapObject)obj).getPosition(), (MapObject)obj);
				needSorting = true;
			}
			if (obj instanceof Tickable) { ticker.addElement(obj); }
			if (obj instanceof Trigger)  { triggers.addElement(obj); }
			if (obj instanceof Movement) { moveDoneList.addElement(obj); }
			addSchedule.removeElementAt(i);
		}
	}
	
	/**
	 * Drains removeSchedule from its end. A MapObject leaves objects, and its tile loses
	 * BIT_OBJECT if nothing else remains there. The isPositionValid check keeps a position outside
	 * the grid from being used as an index. Tickables and Triggers leave their lists.
	 */
	public void runRemove() {
		for (int i = removeSchedule.size()-1; i >= 0; i--) {
			Object obj = removeSchedule.elementAt(i);
			if (obj instanceof MapObject)  {
				Position pos = ((MapObject)obj).getPosition();
				objects.removeElement(obj);
				if (isPositionValid(pos)) {
					removeObjectFrom(pos, (MapObject)obj);
				}
				needSorting = true;
			}
			if (obj instanceof Tickable) { ticker.removeElement(obj); }
			if (obj instanceof Trigger)  { triggers.removeElement(obj); }
			removeSchedule.removeElementAt(i);
		}
	}
	
	/**
	 * Finishes every queued move; for a Movable, the Movement record is built before moveFinish
	 * runs, and checkAfterMove later rechecks footing around it.
	 */
	private void runMove() {
		if (moveSchedule.size() > 0) needSorting = true;
		for (int i = moveSchedule.size()-1; i >= 0; i--) {
			MovingObject movee = (MovingObject)moveSchedule.elementAt(i);
			if (movee instanceof Movable) {
				moveDoneList.addElement(new Movement((Movable)movee));
			}
			movee.moveFinish();
			moveSchedule.removeElementAt(i);
		}
	}
	
	/**
	 * Asks every Movable in objects to recheck its footing, whether or not anything near it moved.
	 */
	public void checkFallForAll() {
		for (int i = objects.size() - 1; i >= 0; i--) {
			MapObject mo = (MapObject)objects.get(i);
			if (mo instanceof Movable) { ((Movable)mo).checkFooting(); }
		}
	}
	
	/**
	 * For each finished move, the mover checks its footing first, then every non-moving Movable
	 * still at move.start, then those one layer above it. The BIT_OBJECT tests skip the searches
	 * on tiles without objects. move.start.z is incremented in place before the record is dropped.
	 */
	private void checkAfterMove() {
		for (int i = moveDoneList.size()-1; i >= 0; i--) {
			Movement move = (Movement)moveDoneList.elementAt(i);
			move.movee.checkFooting();
			if ( (getTileInfo(move.start) & BIT_OBJECT) != 0) {
				int idx = getPlaceableIndexFor(move.start);
				
				int n = idx;
				for (; n < objects.size(); n++) {
					MapObject mo = (MapObject)objects.elementAt(n);
					if (!mo.getPosition().equals(move.start)) break;
					if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
					if (mo instanceof Movable && !((Movable)mo).isMoving()) 
						((Movable)mo).checkFooting();
				}
			}
			move.start.z++;
			if ( (getTileInfo(move.start) & BIT_OBJECT) != 0) {
				int idx = getPlaceableIndexFor(move.start);
				
				int n = idx;
				for (; n < objects.size(); n++) {
					MapObject mo = (MapObject)objects.elementAt(n);
					if (!mo.getPosition().equals(move.start)) break;
					if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
					if (mo instanceof Movable && !((Movable)mo).isMoving()) 
						((Movable)mo).checkFooting();
				}
			}
			moveDoneList.removeElementAt(i);
		}
	}
	
	/**
	 * Sort key for objects: y outermost, then z, then x, the same order in which draw walks rows,
	 * layers and columns. With RESOLUTION_X 7 and RESOLUTION_Z 5, z 2, y 1, x 3 gives 3 + 7 * (2 +
	 * 5 * 1) = 52, and one layer higher gives 59.
	 */
	private int getPositionValue(int z, int y, int x) {
		return x + RESOLUTION_X * (z + RESOLUTION_Z * y);	
	}
	
	private int getPositionValue(Position pos) {
		return pos.x + RESOLUTION_X * (pos.z + RESOLUTION_Z * pos.y);	
	}
	
	/**
	 * One insertion step, which needs the part after index to be sorted already. Each following
	 * object with a smaller key, or with an equal key and a smaller getTileOrder, shifts one place
	 * left, and movee lands just before the first object that must stay after it.
	 */
	private void sortMove(int index, MapObject movee, int moveeVal) {
		int i = index + 1;
		int moveeOrder = movee.getTileOrder();
		for (; i < objects.size(); i++) {
			MapObject target = (MapObject)objects.elementAt(i);
			int targetVal = getPositionValue(target.getPosition());
			if (targetVal < moveeVal) {
				objects.setElementAt(target, i-1);
			} else if (targetVal == moveeVal) {
				int targetOrder = target.getTileOrder();
				if (targetOrder < moveeOrder) {
					objects.setElementAt(target, i-1);
				} else break;
			} else break;
		}
		objects.setElementAt(movee, i-1);
	}
	
	/**
	 * A single backward pass of insertion sort. After each step lastVal equals the key of
	 * objects[i], the head of the sorted tail. A key at or above it goes through sortMove, so
	 * equal keys are ordered by tile order. Example with keys 9, 5, 7: 7 and 5 form the tail, then
	 * 9 slides to the end, giving 5, 7, 9.
	 */
	public void sortRun() {
		if (needSorting) {
			int lastVal = Integer.MAX_VALUE;
			for (int i = objects.size()-1; i >= 0; i--) {
				MapObject cur = (MapObject)objects.elementAt(i);
				int curVal = getPositionValue(cur.getPosition());
				if (curVal >= lastVal) {
					sortMove(i, cur, curVal);
				} else {
					lastVal = curVal;
				}
			}
			needSorting = false;
		}
	}

	/**
	 * Queues mo for the next runAdd; nothing changes until then.
	 */
	public void add(Object mo) {
		addSchedule.addElement(mo);
	}
	/**
	 * Queues mo for removal and cancels one pending add of it, so an object added and removed
	 * within the same frame never enters objects.
	 */
	public void remove(Object mo) {
		removeSchedule.addElement(mo);
		addSchedule.removeElement(mo);
	}
	/**
	 * Queues movee so that runMove calls moveFinish on it during the next tick.
	 */
	public void tagForMove(MovingObject movee) {
		moveSchedule.addElement(movee);
	}
	
	
	
	public short getTileInfo(Position pos) {
		return map[pos.z][pos.y][pos.x];
	}
	
	public short getTileInfo(int z, int y, int x) {
		return map[z][y][x];
	}
	
	public void setTileInfo(Position pos, short info) {
		map[pos.z][pos.y][pos.x] = info;
	}
	
	/**
	 * orTileInfo and andTileInfo change bits in place; for example andTileInfo(pos,
	 * (short)~BIT_OBJECT) clears only the object flag.
	 */
	public void orTileInfo(Position pos, short mask) {
		map[pos.z][pos.y][pos.x] |= mask;
	}
	
	public void andTileInfo(Position pos, short mask) {
		map[pos.z][pos.y][pos.x] &= mask;
	}
	
	/**
	 * Checks all three axes; runRemove uses it before indexing map with a position that may lie
	 * outside the grid.
	 */
	public boolean isPositionValid(Position pos) {
		return ((pos.z >= 0 && pos.z < RESOLUTION_Z) && 
			(pos.y >= 0 && pos.y < RESOLUTION_Y) && 
			(pos.x >= 0 && pos.x < RESOLUTION_X));
	}
	
	public boolean isPositionValid(int z, int y, int x) {
		return ((z >= 0 && z < RESOLUTION_Z) && 
			(y >= 0 && y < RESOLUTION_Y) && 
			(x >= 0 && x < RESOLUTION_X));
	}
	
	/**
	 * Returns the controllable MovingFigure with the greatest z in column tileX, tileY, or null.
	 * On equal z, the one nearer the end of objects wins, because the scan runs backwards and only
	 * a strictly higher z replaces the current pick.
	 */
	public MovingFigure getHighestPigAt(int tileX, int tileY) {
		MovingFigure topChar = null;
		for (int i = objects.size()-1; i >= 0; i--) {
			MapObject mo = (MapObject)objects.elementAt(i);
			if (mo instanceof MovingFigure) {
				MovingFigure mf = (MovingFigure) mo;
				if (mf.isControllable()) {
					if (mf.position.inTile(tileX, tileY)) {
						if (topChar == null || mf.position.z > topChar.position.z) {
							topChar = mf;
						}	
					}
				}
			}
		}
		return topChar;
	}
	
	/**
	 * Renders the sky, the grid and its border into g, or into the buffer canvas when
	 * GameData.useBitmapBufferDraw is set. Rows go back to front and layers bottom to top. Within
	 * a layer, plain tiles are drawn before the object pass, so objects and higher layers cover
	 * what lies behind them.
	 */
	public void draw(Graphics g, Camera camera) {
		// how much to draw?
		boolean drawShadows;
		if (HG.getOption(HG.OPTION_SHADOWS, J2MEActivity.getInstance()) != 0)
			drawShadows = true;
		else drawShadows = false;
			
		// draw a map
		int fieldWidth = TILE_WIDTH;
		int fieldHeight = TILE_HEIGHT;
        int fieldDepth = TILE_DEPTH;
        int centerOffsetX = fieldWidth/2;
        int canvasWidth = Gfx.canvasWidth;
        int canvasHeight = Gfx.canvasHeight;
		
		Canvas originalCanvas = null;
		DrawFunctions.updateBufferBitmap();
		// With buffered drawing, sizes come from the buffer and g draws to the buffer canvas. The
		// block at the end copies the buffer back through bufferMatrix and restores the original
		// canvas, so the two steps must stay paired.
		if (GameData.useBitmapBufferDraw) {
			canvasWidth = DrawFunctions.bufferCanvasWidth;
			canvasHeight = DrawFunctions.bufferCanvasHeight;
			originalCanvas = g.getCanvas();
			g.setCanvas(DrawFunctions.bufferCanvas);
		}
		
        boolean drawCameraSelector;
			
		// positions to draw
		int camX = camera.getCenterX(); 
		int camY = camera.getCenterY();
        camera.getCenterZ();
        // Screen position of tile x 0, y 0, layer 0, chosen so the camera tile lands in the middle
        // of the view above the ad banner. With TILE_WIDTH 96, width 480, camX 3 and no sub
        // offset: startX = 288 - 288 = 0, and tile 3 has drawX 288 and is drawn at 288 - 48 = 240.
        int startX = ((TILE_WIDTH + canvasWidth)/2) - TILE_WIDTH*camX - camera.getSubX();
        int startY = TILE_HEIGHT + (canvasHeight - GameData.adBannerHeight)/2 - 
        		TILE_HEIGHT*camY - camera.getSubY();
        drawCameraSelector = camera.drawSelector();
        int highZ = camera.getCenterZ();

        // When the selector is shown but the camera reports layer -1, the selector goes on the
        // highest non-empty block of the camera column, or on layer 0 if the column is empty.
        if (drawCameraSelector && highZ == -1 && 
        		camX >= 0 && camX < RESOLUTION_X && camY >= 0 && camY < RESOLUTION_Y) {
        	highZ = RESOLUTION_Z-1; // find highest non-empty block
        	while (highZ > 0 && (map[highZ][camY][camX] & MASK_BASE) == 0) { 
        		highZ--; 
        	}
        }
        
        // prepare areas to draw
      	int[] graCo = GRADIENT_CONFIGS[GameData.backgroundType & BG_MASK_GRADIENT];
		// Clearing with the bottom gradient color means any area not drawn later shows that color.
		Gfx.clearScreen(g, Gfx.getColor(graCo[2]));
        
        Gfx.resetClip(g);
        
        //    Draw sky border upwards   //
        // =============================== //
        
		// Gradient
		int drawBorderY = startY - TILE_HEIGHT;
		// Above the top border row, the sky gets the top color, and the gradient image is tiled
		// from a start aligned to startX so it scrolls with the map. With an image width of 100,
		// startX 130 gives 30 and then -70; startX -130 gives -30 and then -130, since Java's
		// remainder keeps the sign.
		if (drawBorderY > 0) {
			g.setColor(Gfx.getColor(graCo[ 1 ]));
			g.fillRect(0, 0, canvasWidth, drawBorderY);
			int gradW = Gfx.getImageWidth( graCo[ 0 ] );
			int x = startX % gradW;
			if (x != 0) x += -gradW;
			for (; x < canvasWidth; x += gradW) {
				Gfx.drawImage(g, x, drawBorderY, graCo[ 0 ], 0, 36 );
			}
		}
		
        // Draw iteration bounds (exclusive maxval)
        int minY = camera.getSubY() - (canvasHeight - GameData.adBannerHeight)/2;
        minY = minY/TILE_HEIGHT + camY - 1 ;
        int minYex = minY + RESOLUTION_Z/2;
        int maxY = camera.getSubY() + (canvasHeight + GameData.adBannerHeight)/2;
        maxY = maxY / TILE_HEIGHT + camY + 1;
        int maxYex = Math.min(maxY + RESOLUTION_Z/2 + 1, RESOLUTION_Y+1);
        // Columns range from -1 to RESOLUTION_X at most, so the left and right border columns fall
        // inside the loops.
        int minX = Math.max(-1, (camera.getSubX() - canvasWidth/2) / TILE_WIDTH + camX - 1);
        int maxX = Math.min(RESOLUTION_X+1, (camera.getSubX() + TILE_WIDTH/2 + canvasWidth/2) / TILE_WIDTH + camX + 1);
        
        // Draw a black background in the area to draw
        g.setColor(0x000000);
        // Black box covering the visible part of the grid, so areas inside it that no tile covers
        // show black instead of the sky.
        int boxX = startX + (Math.max(minX, 0)-1)*fieldWidth;
        int boxY = startY + (Math.max(minY, 0)-1)*fieldHeight;
        int boxW = Math.min(maxX, RESOLUTION_X-1) - Math.max(minX, 0);
        int boxH = Math.min(maxY, RESOLUTION_Y-1) - Math.max(minY, 0);
        g.fillRect(boxX, boxY, boxW*fieldWidth, boxH*fieldHeight);
        
        // The cloud bit is tested before the hell bit; any other style uses the default border
        // row.
        int[] borderImages = BG_BORDER_IMG[0];
        if ( (GameData.backgroundType & BG_BORDER_CLOUD) != 0 ) {
        	borderImages = BG_BORDER_IMG[1];
        } else if ((GameData.backgroundType & BG_BORDER_HELL) != 0 ) {
        	borderImages = BG_BORDER_IMG[2];
        }
        Position drawTilePos = new Position(0, 0, 0);
        
        // draw all, line by line
        for (int y = minY; y < maxYex; y++) {
        	//           Start new line?           //
            // =================================== //
        	
        	if (y >= 0 && y < RESOLUTION_Y) {
        		drawTilePos.y = y;
        		// What needs to be drawn on this line?
        		int minZ = 0; // to top layer
        		// Rows below the view only need their higher layers; each row past maxY skips two
        		// more bottom layers, less one for margin. Example: maxY 10 and y 12 give minZ 3.
        		if (y > maxY) { 
        			minZ = (y - maxY)*2 - 1; 
        		}
        		
        		int maxZ = RESOLUTION_Z; // to bottom layer
        		// Rows near the top only need their lower layers, since higher ones would be drawn
        		// above the screen. Example: minY 2 and y 3 give maxZ 4, so layers 0 to 3 are
        		// drawn.
        		if (y < minYex) { 
        			maxZ = (y - minY)*2 + 2; 
        		}
        		
		        for (int z = minZ; z < maxZ; z++) {
		            //  What about this particular layer?  //
		            // =================================== //
		        	drawTilePos.z = z;
		        	// screen y of this layer: y*(tile height) + startY - z*(tile depth)
		        	int drawY = y*fieldHeight + startY - z*fieldDepth;
		        	// for all x on this line: draw blocks
		        	int x = minX;
		        	for (; x < maxX; x++) {
		        		if (x >= 0 && x < RESOLUTION_X) {
		        			int localZOffset = zOffset[y][x];
		        			int fieldInfo = map[z][y][x];
				        	// Tiles with BIT_HIDDEN and tiles with base 0, whether empty or bare
				        	// object tiles, draw nothing in this pass.
				        	int drawX = startX + x*fieldWidth;
		        			// single block for this layer: Show it
		        			if ( (fieldInfo & BIT_HIDDEN) == 0 ) {
		        				if ( (fieldInfo & MASK_BASE) != 0 ) {
				        			int frame = 0;
						        	int img = Block.info[ (fieldInfo & MASK_BASE) ][ 1 ];
				        			if ((fieldInfo & BIT_ANIMATED) != 0 ) {
				        				// Animated tiles advance one frame every 150 TIME units
				        				// and wrap at the image's frame count. Example: TIME 1000
				        				// with 4 frames gives 1000 / 150 = 6, so frame 2.
				        				frame = (GameData.TIME / 150) % Gfx.getImageProperty( img, Gfx.IMAGE_PROPERTY_FRAMES_X );
				        				
				        			}
							        Gfx.drawImage(g, drawX - centerOffsetX, drawY - localZOffset, 
							        		img, frame, 33 );
					        		
					        	// Shadows are drawn only in columns without a z offset, using the
					        	// flags DrawFunctions computes for this tile.
					        	if (drawShadows && localZOffset == 0) {
					        		int shadowFlags = DrawFunctions.getShadowFlags(z, y, x);
					        		if (shadowFlags != 0) { 
					        			DrawFunctions.drawShadows(g, drawX, drawY, shadowFlags); 
					        		}
					        	}
		        			}
		        			}
		        		} else if (z == 0) {
				        	// Side borders are drawn once per row, on layer 0 only.
				        	if (x == -1) {
								int drawX = startX + x*fieldWidth;
							        Gfx.drawImage(g, drawX, drawY, borderImages[ LEFT ], 0, 40 );
				        	}
				        	else if (x == RESOLUTION_X) {
								int drawX = startX + x*fieldWidth;
							        Gfx.drawImage(g, drawX, drawY, borderImages[ RIGHT ], 0, 40 );
				        	}
		        		}
		        		
		        	}
		        	
		            //  Specials on this layer?  //
		            // ======================== //
		        	for (x = minX; x < maxX; x++) {
		        		// A second pass over the same layer, so objects are drawn after every tile
		        		// of that layer; the tile's base id is passed along, which is 0 for bare
		        		// object tiles.
		        		if (x >= 0 && x < RESOLUTION_X) {
		        			drawTilePos.x = x;
		        			int localZOffset = zOffset[y][x];
		        			int fieldInfo = map[z][y][x];
				        	int drawX = startX + x*fieldWidth;
		        			if ((fieldInfo & Map.BIT_OBJECT) != 0) {
		        				DrawFunctions.drawSpecialBlock(g, drawX, drawY - localZOffset, fieldInfo & MASK_BASE, drawTilePos);
		        			}
				        	
			        		// Image 99 is drawn one layer above highZ in the camera column,
			        		// advancing a frame every 200 TIME units.
			        		if (drawCameraSelector && camX == x && camY == y && highZ == z) {
					        	int selFrame = (GameData.TIME / 200) % Gfx.getImageProperty( 99, Gfx.IMAGE_PROPERTY_FRAMES_X );
								Gfx.drawImage(g, drawX, y*fieldHeight + startY - (highZ+1)*fieldDepth, 
										99, selFrame, 40 );
			        		}
		        		}
		        	}
		        }
	        } else if (y == -1) {
	        	// Row -1 and row RESOLUTION_Y hold the top and bottom border strips, with corner
	        	// images at columns -1 and RESOLUTION_X.
	        	int drawY = startY + y*fieldHeight;
	        	for (int x = minX; x < maxX; x++) {
	        		int drawX = startX + x*fieldWidth;
		        	if (x == -1) {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ TOP_LEFT ], 0, 40 );
		        	} else if (x == RESOLUTION_X) {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ TOP_RIGHT ], 0, 40 );
		        	} else {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ TOP ], 0, 40 );
		        	}
	        	}
        	} else if (y == RESOLUTION_Y) {
	        	int drawY = startY + y*fieldHeight;
	        	for (int x = minX; x < maxX; x++) {
	        		int drawX = startX + x*fieldWidth;
		        	if (x == -1) {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ BOTTOM_LEFT ], 0, 40 );
		        	} else if (x == RESOLUTION_X) {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ BOTTOM_RIGHT ], 0, 40 );
		        	} else {
					        Gfx.drawImage(g, drawX, drawY, borderImages[ BOTTOM ], 0, 40 );
		        	}
	        	}
        	}
        }
        
        if ( GameData.useBitmapBufferDraw ) { 
        	originalCanvas.drawBitmap(DrawFunctions.bufferBitmap, DrawFunctions.bufferMatrix, null);
        	g.setCanvas(originalCanvas);
        }
        
	}

/**
 * Sums the weight resting at checkPos and stacked upward from it. A layer is examined only while
 * its tile has base 0 and BIT_OBJECT. There, Placeables exactly at the position add their weight,
 * except MovementClones and leaving Movables, and the climb stops at the first layer with nothing
 * counted. Example: weights 2 at checkPos and 3 above it, then an empty layer, give 5.
 */
public int getWeight(Position checkPos) {
	int weight = 0;
	int lastIndex = -1;
	Position cur = new Position(checkPos);
	for (int z = checkPos.z; z < RESOLUTION_Z; z++) {
		if ((map[z][checkPos.y][checkPos.x] & MASK_BASE) != 0
				|| (map[z][checkPos.y][checkPos.x] & BIT_OBJECT) == 0)
			break;
		boolean hasObject = false;
		cur.z = z;
		// lastIndex passes on where the previous layer's scan stopped. This works because one
		// layer up has a key exactly RESOLUTION_X larger, so its objects sort after the previous
		// layer's; -1 on the first layer means a search from 0.
		int idx = getPlaceableIndexFor(cur, lastIndex, -1);
		int olen = objects.size();
		for (int i = idx; i < olen; i++) {
			MapObject mo = (MapObject)objects.elementAt(i);
			if (!mo.getPosition().equals(cur)) { lastIndex = i; break; }
			if (mo instanceof MovementClone) {
				Movable original = ((MovementClone)mo).original;
				continue; // skip if clone
			}
			if (mo instanceof Placeable) {
				if (mo instanceof Movable && ((Movable)mo).isLeaving()) {
					continue;
				}
				hasObject = true;
				weight += ((Placeable)mo).weight;
			}
		}
		if (!hasObject) {
			return weight;
		}
	}
	return weight;
}

/**
 * Condition 0 needs every non-Enemy character standing still on an END tile.
 * Conditions 1 to 3 just report GameData.levelWon, and any other value never wins.
 */
public boolean checkWinCondition() {
	boolean complete = false;
	Position piggyPos;
	switch (GameData.levelEndCondition) {
	case 0:
		for (int i = characters.size()-1; i >= 0; i--) {
			MovingFigure piggy = characters.elementAt(i);
			if (piggy instanceof Enemy) continue;
			piggyPos = piggy.position;
			int tileInfo = getTileInfo(piggyPos);
			// A single pig away from END, or still moving, ends the check at once.
			if ((tileInfo & MASK_BASE) != Block.END || piggy.isMoving()) return false;
		}
		// With no characters at all, condition 0 counts as won, because the loop never returns
		// false.
		complete = true;
		break;
		
	case 1:
	case 2:
	case 3:
		complete = GameData.levelWon;
		break;
		
	}
	return complete;
}

/**
 * True when some Placeable on the tile below advPos reports push type 1 or 2 for walker. advPos.z
 * is lowered for the search and restored before returning, and must be at least 1, because the
 * tile below is read first. The object search uses GameData.currentMap.
 */
public boolean canStandOnObject(Position advPos, MovingFigure walker) {
	int info = map[ advPos.z - 1 ][ advPos.y ][ advPos.x ] & Map.BIT_OBJECT;
	boolean result = false;
	// search the tile below, restored afterwards
	advPos.z--;
	if (info != 0) {			
		int idx = GameData.currentMap.getPlaceableIndexFor(advPos);		
		int olen = GameData.currentMap.objects.size();
		for (int i = idx; i < olen; i++) {
			MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
			if (!advPos.equals(mo.getPosition())) break;
			if (mo instanceof MovementClone) mo = ((MovementClone)mo).original;
			if (mo instanceof Placeable) {
				int pushy = ((Placeable)mo).getPushType(walker);
				if (pushy == 2 || pushy == 1) {
					result = true;
				}
			}
		}
	}
	advPos.z++;
	return result;
}

/**
 * Loads the down, up and right help drawables from the app resources.
 */
public void getBitmapDrawbles() {
	bdHelpDn = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(R.drawable.help_dn);
	bdHelpUp = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(R.drawable.help_up);
	bdHelpRt = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(R.drawable.help_rt);
}

/**
 * Loads the coin icon and one drawable for each entry of PiggyBankView.NUMBERS, in the same order.
 */
public void getCoinDrawables() {
	bdCoin = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(R.drawable.score_coin);
	bdCoinNums = new BitmapDrawable[PiggyBankView.NUMBERS.length];
	for (int i = 0; i < PiggyBankView.NUMBERS.length; i++) {
		bdCoinNums[i] = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(PiggyBankView.NUMBERS[i]);
	}
}

public void getVirtualPadDrawables() {
	bdVirtualPad = (BitmapDrawable)J2MEActivity.getInstance().getResources().getDrawable(R.drawable.virtual_dpad);
}

/**
 * Requests the images a level will need, reading the same header and tile layout as read. Eight
 * images are requested with false up front. Each tile then requests its Block.info image with
 * true, and some ids also request fixed extra images. The stream is consumed through the tile
 * data; an IOException ends the scan quietly and keeps the requests already made.
 */
public static void requestImagesByMap(DataInputStream in) {
	Gfx.requestImage(262, false);
	Gfx.requestImage(259, false);
	Gfx.requestImage(260, false);
	Gfx.requestImage(261, false);
	Gfx.requestImage(246, false);
	Gfx.requestImage(243, false);
	Gfx.requestImage(244, false);
	Gfx.requestImage(245, false);
	
	try {
		int maxX = in.readByte();
		int maxY = in.readByte();
		int maxZ = in.readByte();
		
		for (int y = 0; y < maxY; y++) {
			for (int x = 0; x < maxX; x++) {
				for (int z = 0; z < maxZ; z++) {
					int block = in.readByte();
					if (block < 0) { block += 256; } // short is used later on, byte gives negative
					switch (block) { 
					case 20: {
						Gfx.requestImage(Block.info[block][1], true);
						Gfx.requestImage(20, true);
						break;	
					}
					case 87: 
						Gfx.requestImage(246, true); 
						Gfx.requestImage(243, true); 
						Gfx.requestImage(244, true); 
						Gfx.requestImage(245, true); 
						break;
					case 88:
						Gfx.requestImage(262, true); 
						Gfx.requestImage(259, true); 
						Gfx.requestImage(260, true); 
						Gfx.requestImage(261, true); 
						break;
					case 118: Gfx.requestImage(Block.info[block][1], true);
								Gfx.requestImage(312, true); break;
					case 131:
					case 132:
					case 133:
						Gfx.requestImage(Block.info[block][1], true);
						Gfx.requestImage(309, true);
						break;
					case 134:
					case 135:
						Gfx.requestImage(Block.info[block][1], true);
						Gfx.requestImage(289, true);
						Gfx.requestImage(290, true);
						Gfx.requestImage(291, true);
						Gfx.requestImage(292, true);
						Gfx.requestImage(293, true);
						break;
					case 136:
					case 137:
						Gfx.requestImage(Block.info[block][1], true);
						Gfx.requestImage(294, true);
						Gfx.requestImage(295, true);
						Gfx.requestImage(296, true);
						Gfx.requestImage(297, true);
						Gfx.requestImage(298, true);
						break;

					default: if (block >= 0) { 
						Gfx.requestImage(Block.info[block][1], true); 
					}
					}; 
				}
			}
		}
	} catch (IOException e) {
	}
}

/**
 * Requests the gradient image and all eight border images for backgroundType, then loads the
 * requested images. The border switch compares the whole style nibble, so only exactly 16 or 32
 * select the cloud or hell row; any other value keeps the default row.
 */
public static void requestBackgroundImages(int backgroundType) {
	int gradient = backgroundType & BG_MASK_GRADIENT;
	int style = backgroundType & BG_MASK_BORDER;
	Gfx.requestImage( GRADIENT_CONFIGS[gradient][0], true );
	
	int[] border = BG_BORDER_IMG[0];
	switch (style) {
	case BG_BORDER_CLOUD: border = BG_BORDER_IMG[1]; break; 
	case BG_BORDER_HELL: border = BG_BORDER_IMG[2]; break; 
	}
	for (int i = 0; i < border.length; i++) {
		Gfx.requestImage(border[i], true);
	}
	Gfx.loadImages(false);
}

}
