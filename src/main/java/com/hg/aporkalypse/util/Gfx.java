/*
 * Reads a binary graphics table into static arrays, loads the images it lists, and draws images,
 * frames, tiled boxes, text, numbers and scrolling text boxes from those arrays. readGraphicsTable
 * fills the image, font, frame, color, palette and animation tables. requestImage and
 * requestImageGroups then set request bits, and loadImages drops unrequested images and builds
 * Image objects for requested ones, recoloring palette bytes where the table asks. Every drawing
 * and query method reads the same static state, so readGraphicsTable has to run before any of
 * them, and canvasWidth and canvasHeight have to hold the screen size before clearing, clipping or
 * culling are used.
 */
package com.hg.aporkalypse.util;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.Game;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Font;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.lcdui.Image;
import com.hg.j2me.lcdui.game.Sprite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * All members are static, so one set of tables and one saved clip are shared by every caller in
 * the process.
 */
public final class Gfx {
	/** The MIDP anchors, as Smartbox reads them from here. */
	public static final int HCENTER = Graphics.HCENTER, VCENTER = Graphics.VCENTER, LEFT = Graphics.LEFT, RIGHT = Graphics.RIGHT, TOP = Graphics.TOP;

	///////////////////
	// IMAGE HELPERS //
	///////////////////

    private static Sprite[] sprites = null;
	/**
	 * Image file names whose table entry gets IMAGE_PROPERTY_MAP_RESOURCE set to 1 in
	 * readGraphicsTable; that flag is then passed as the boolean argument of
	 * Image.createImage(int, boolean) in loadImages.
	 */
	private static ArrayList<String> mapResources = new ArrayList<String>();
	static {
		// Entries are matched by exact string equality against the name read from the table,
		// before any "img_" prefix is tried.
		mapResources.add("angel_dn_arm1");
		mapResources.add("angel_dn_attack");
		mapResources.add("angel_dn_unarmed");
		mapResources.add("angel_dn_walk");
		mapResources.add("angel_lft_armed");
		mapResources.add("angel_lft_attack");
		mapResources.add("angel_lft_unarmed");
		mapResources.add("angel_lft_walk");
		mapResources.add("angel_up_armed");
		mapResources.add("angel_up_attack");
		mapResources.add("angel_up_unarmed");
		mapResources.add("angel_up_walk");
		mapResources.add("arrow_dn"); 
		mapResources.add("arrow_lft");
		mapResources.add("arrow_rt"); 
		mapResources.add("arrow_up"); 
		mapResources.add("b_balance_01");
		mapResources.add("b_balance_02");
		mapResources.add("b_balance_03");
		mapResources.add("b_barn");
		mapResources.add("b_black_stone_01");
		mapResources.add("b_black_stone_02");
		mapResources.add("b_black_stone_03");
		mapResources.add("b_bones");
		mapResources.add("b_bridge_hor");
		mapResources.add("b_bridge_vert");
		mapResources.add("b_capital_heaven_01");
		mapResources.add("b_capital_hell_01");
		mapResources.add("b_capitalgap_heaven_01");
		mapResources.add("b_capitalgap_hell_01");
		mapResources.add("b_cloud_ft");
		mapResources.add("b_cloud");
		mapResources.add("b_column_heaven_01");
		mapResources.add("b_column_heaven_02");
		mapResources.add("b_column_hell_01");
		mapResources.add("b_column_hell_02");
		mapResources.add("b_column");
		mapResources.add("b_concrete");
		mapResources.add("b_earth");
		mapResources.add("b_elevator");
		mapResources.add("b_fragile");
		mapResources.add("b_grass");
		mapResources.add("b_heaven_01");
		mapResources.add("b_heaven_02");
		mapResources.add("b_heaven_03");
		mapResources.add("b_hell_01");
		mapResources.add("b_hell_02");
		mapResources.add("b_hell_03");
		mapResources.add("b_ice_02");
		mapResources.add("b_ice");
		mapResources.add("b_lava");
		mapResources.add("b_sand");
		mapResources.add("b_sky_column");
		mapResources.add("b_sky");
		mapResources.add("b_snow");
		mapResources.add("b_socket_heaven_01");
		mapResources.add("b_socket_hell_01");
		mapResources.add("b_stone");
		mapResources.add("b_water");
		mapResources.add("b_wood_01");
		mapResources.add("b_wood_02");
		mapResources.add("b_wood_03");
		mapResources.add("blockspawn");
		mapResources.add("bones_01");
		mapResources.add("bones_02");
		mapResources.add("border_bottom");
		mapResources.add("border_bottomleft");
		mapResources.add("border_bottomright");
		mapResources.add("border_left");
		mapResources.add("border_right");
		mapResources.add("border_top");
		mapResources.add("border_topleft");
		mapResources.add("border_topright");
		mapResources.add("boxfield");
		mapResources.add("bullet_hit");
		mapResources.add("bullet");
		mapResources.add("cage_01");
		mapResources.add("coin");
		mapResources.add("collect");
		mapResources.add("crate");
		mapResources.add("cursor_01");
		mapResources.add("loading_sandwich");
		mapResources.add("dead_pig");
		mapResources.add("death_dn_ghost");
		mapResources.add("death_dn_idle");
		mapResources.add("death_dn_walk");
		mapResources.add("death_fx");
		mapResources.add("death_lft_ghost");
		mapResources.add("death_lft_idle");
		mapResources.add("death_lft_walk");
		mapResources.add("death_up_ghost");
		mapResources.add("death_up_idle");
		mapResources.add("death_up_walk");
		mapResources.add("devil_dn_armed");
		mapResources.add("devil_dn_attack");
		mapResources.add("devil_dn_unarmed");
		mapResources.add("devil_dn_walk");
		mapResources.add("devil_lft_armed");
		mapResources.add("devil_lft_attack");
		mapResources.add("devil_lft_unarmed");
		mapResources.add("devil_lft_walk");
		mapResources.add("devil_up_armed");
		mapResources.add("devil_up_attack");
		mapResources.add("devil_up_unarmed");
		mapResources.add("devil_up_walk");
		mapResources.add("door_blue");
		mapResources.add("door_red");
		mapResources.add("door_yellow");
		mapResources.add("endboss_angel");
		mapResources.add("endboss_devil_dn");
		mapResources.add("endboss_devil");
		mapResources.add("endboss_disguised");
		mapResources.add("endboss_mutant");
		mapResources.add("endboss_robe");
		mapResources.add("endfield_fx");
		mapResources.add("endfield");
		mapResources.add("enfield_light");
		mapResources.add("fire_lr_end");
		mapResources.add("fire_lr_end2");
		mapResources.add("fire_lr_mid");
		mapResources.add("fire_lr_start");
		mapResources.add("fire_lr_start");
		mapResources.add("fire_ud_end");
		mapResources.add("fire_ud_end2");
		mapResources.add("fire_ud_mid");
		mapResources.add("fire_ud_start");
		mapResources.add("fire_ud_start");
		mapResources.add("floor_switch_blue");
		mapResources.add("floor_switch_red");
		mapResources.add("floor_switch_yellow");
		mapResources.add("flowers_01");
		mapResources.add("flowers_02");
		mapResources.add("flowers_03");
		mapResources.add("gargoyle_dn");
		mapResources.add("gargoyle_lft");
		mapResources.add("gargoyle_up");
		mapResources.add("hay_bale");
		mapResources.add("heaven_border_bottom");
		mapResources.add("heaven_border_bottomleft");
		mapResources.add("heaven_border_bottomright");
		mapResources.add("heaven_border_left");
		mapResources.add("heaven_border_right");
		mapResources.add("heaven_border_top");
		mapResources.add("heaven_border_topleft");
		mapResources.add("heaven_border_topright");
		mapResources.add("heaven_statue_01");
		mapResources.add("heaven_statue_02");
		mapResources.add("heaven_tree_01");
		mapResources.add("heaven_tree_02");
		mapResources.add("heaven_vase_01");
		mapResources.add("heaven_vase_02");
		mapResources.add("heavensgate_closed");
		mapResources.add("heavensgate_lft");
		mapResources.add("heavensgate_mid");
		mapResources.add("heavensgate_rt");
		mapResources.add("hell_border_bottom");
		mapResources.add("hell_border_bottomleft");
		mapResources.add("hell_border_bottomright");
		mapResources.add("hell_border_left");
		mapResources.add("hell_border_right");
		mapResources.add("hell_border_top");
		mapResources.add("hell_border_topleft");
		mapResources.add("hell_border_topright");
		mapResources.add("hellfire_01");
		mapResources.add("hellfire_02");
		mapResources.add("hellgate_closed");
		mapResources.add("hellgate_lft");
		mapResources.add("hellgate_mid");
		mapResources.add("hellgate_rt");
		mapResources.add("hellish_01");
		mapResources.add("hellish_02");
		mapResources.add("hellish_03");
		mapResources.add("hellish_04");
		mapResources.add("hunger_dn_eat");
		mapResources.add("hunger_dn_idle");
		mapResources.add("hunger_dn_walk");
		mapResources.add("hunger_f_dn_idle");
		mapResources.add("hunger_f_lft_idle");
		mapResources.add("hunger_f_up_idle");
		mapResources.add("hunger_lft_eat");
		mapResources.add("hunger_lft_idle");
		mapResources.add("hunger_lft_walk");
		mapResources.add("hunger_up_eat");
		mapResources.add("hunger_up_idle");
		mapResources.add("hunger_up_walk");
		mapResources.add("key_heaven");
		mapResources.add("key_hell");
		mapResources.add("lever_blue");
		mapResources.add("lever_red");
		mapResources.add("lever_yellow");
		mapResources.add("live_rune_icon_blue");
		mapResources.add("live_rune_icon_red");
		mapResources.add("live_rune_icon_yellow");
		mapResources.add("live_rune_on_00");
		mapResources.add("mailbox");
		mapResources.add("milk_can");
		mapResources.add("pesti_dn_idle");
		mapResources.add("pesti_dn_stink");
		mapResources.add("pesti_dn_walk");
		mapResources.add("pesti_lft_idle");
		mapResources.add("pesti_lft_stink");
		mapResources.add("pesti_lft_walk");
		mapResources.add("pesti_up_idle");
		mapResources.add("pesti_up_stink");
		mapResources.add("pesti_up_walk");
		mapResources.add("pigs_shadow");
		mapResources.add("plague_block_01");
		mapResources.add("platform_blue");
		mapResources.add("platform_red");
		mapResources.add("platform_yellow");
		mapResources.add("s_barn_lft");
		mapResources.add("s_barn_rt");
		mapResources.add("s_snow_dn");
		mapResources.add("s_snow_lft");
		mapResources.add("s_snow_rt");
		mapResources.add("s_snow_up");
		mapResources.add("s_stone_dn");
		mapResources.add("s_stone_lft");
		mapResources.add("s_stone_rt");
		mapResources.add("s_stone_up");
		mapResources.add("s_wood_dn");
		mapResources.add("s_wood_lft");
		mapResources.add("s_wood_rt");
		mapResources.add("s_wood_up");
		mapResources.add("selector_01");
		mapResources.add("shadow_e");
		mapResources.add("shadow_n");
		mapResources.add("shadow_ne");
		mapResources.add("shadow_nw");
		mapResources.add("shadow_s");
		mapResources.add("shadow_se");
		mapResources.add("shadow_side_w");
		mapResources.add("shadow_sw");
		mapResources.add("shadow_w");
		mapResources.add("skull");
		mapResources.add("snow_01");
		mapResources.add("snowman");
		mapResources.add("snowtree");
		mapResources.add("spikes");
		mapResources.add("splash_lava");
		mapResources.add("splash_water");
		mapResources.add("stink_idle");
		mapResources.add("stink_spawn");
		mapResources.add("stomp_fx");
		mapResources.add("summon_fx");
		mapResources.add("target_switch_blue");
		mapResources.add("target_switch_red");
		mapResources.add("target_switch_yellow");
		mapResources.add("tofu_idle");
		mapResources.add("tofu_squash");
		mapResources.add("tray");
		mapResources.add("trident_dn");
		mapResources.add("trident_lft");
		mapResources.add("trident_rt");
		mapResources.add("trident_up");
		mapResources.add("war_dn_idle");
		mapResources.add("war_dn_shoot");
		mapResources.add("war_dn_walk");
		mapResources.add("war_lft_idle");
		mapResources.add("war_lft_shoot");
		mapResources.add("war_lft_walk");
		mapResources.add("war_up_idle");
		mapResources.add("war_up_shoot");
		mapResources.add("war_up_walk");
		mapResources.add("weight");
	}
    
	/**
	 * Saves a single clip rectangle rather than a stack: a second push before the matching pop
	 * overwrites the first saved rectangle.
	 */
	public static void pushClip(Graphics g) {
		xClipPush = g.getClipX();
		yClipPush = g.getClipY();
		wClipPush = g.getClipWidth();
		hClipPush = g.getClipHeight();
	}
	/**
	 * Restores whatever pushClip saved last; before any push the saved fields are all zero, so the
	 * clip becomes an empty rectangle at the origin.
	 */
	public static void popClip(Graphics g) {
		g.setClip(xClipPush, yClipPush, wClipPush, hClipPush);
	}
	private static int xClipPush;
	private static int yClipPush;
	private static int wClipPush;
	private static int hClipPush;

	/**
	 * Covers the canvas from the current translated origin; while canvasWidth and canvasHeight are
	 * still 0 it draws nothing.
	 */
	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
	}
	/**
	 * Sets, rather than intersects, the clip, so any clip set earlier is dropped.
	 */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Both sentinels are negative, so they cannot clash with an RGB fill value in the
	 * 0x000000-0xffffff range that the fillColor argument otherwise holds.
	 */
	public static final int TILED_BOX_DONT_FILL				= -2;
	public static final int TILED_BOX_FILL_FRAMES			= -1;

    /**
     * Draws a box with all borders around the given area and fills it with the center frame of the border image.
     */
    public static void drawTiledBox(Graphics g,
    		 int x,
    		 int y,
    		 int width,
    		 int height,
    		 int borderImage) {
    	// 60 is 4 + 8 + 0x10 + 0x20, so all four borders are drawn and the inside is tiled with
    	// the center frame.
    	Gfx.drawTiledBox(g, x, y, width, height, borderImage, 60, Gfx.TILED_BOX_FILL_FRAMES);
    }   	
    /**
     * The border image holds a 3x3 frame grid: corners, edges and the center tile.
     * @param borders bit flags for the left (4), right (8), top (0x10) and bottom (0x20) border
     * @param fillColor RGB fill color, TILED_BOX_FILL_FRAMES to tile the center frame or TILED_BOX_DONT_FILL
     */
    public static void drawTiledBox(Graphics g,
    		 int x,
    		 int y,
    		 int width,
    		 int height,
    		 int borderImage,
    		 int borders,
    		 int fillColor) {
    	// The border tile size is the frame size stored for the image, so the image must already
    	// be loaded; before loadImages sets it this width can be 0 and the tiling loops below
    	// would never advance.
    	int  wBorder = Gfx.getImageWidth(borderImage);
    	int  hBorder = Gfx.getImageHeight(borderImage);
    	// xCorn/yCorn is the inner top-left corner and xPos/yPos the inner bottom-right corner; x
    	// and y move one tile up and left so the borders sit outside the area. Example: x=10,
    	// width=50, tile width 8 gives xCorn=10, xPos=60 and x=2.
    	int xCorn = x;
    	int yCorn = y;
    	int xPos = x + width;
    	int yPos = y + height;
    	x -= wBorder;
    	y -= hBorder;
    	//clip
    	int prevClipX = g.getClipX(),prevClipY = g.getClipY(), prevClipW = g.getClipWidth(), prevClipH = g.getClipHeight(); 
    	// xClip and yClip are reused below as tile cursors; these initial values are not read
    	// before being overwritten.
    	int xClip = prevClipX + prevClipW, yClip = prevClipY + prevClipH;
    				
    	// LEFT SIDE
    	if((borders & 4) != 0) {
        	if((borders & 0x10) != 0) {
        		Gfx.drawImage(g, x, y, borderImage, 0);
        	}
        	// The clip trims the last tile to the area's edge, and the do-while draws at least one
        	// tile even for zero height. Example: height 20 with 8-pixel tiles draws tiles at
        	// yCorn, +8 and +16, the third cut to 4 pixels.
        	g.clipRect(x, yCorn, wBorder, height);
        	yClip = yCorn;
        	do {
        		// Frame ids put the column in the low nibble and the row in the next one, so 16 is
        		// column 0, row 1 of the 3x3 grid.
        		Gfx.drawImage(g, x, yClip, borderImage, 16);
        		yClip += hBorder;
        	} while(yClip < yPos);
        	g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        	if((borders & 0x20) != 0) {
             	Gfx.drawImage(g, x, yPos, borderImage, 32);        		
        	}
    	}
		//TOP
    	if((borders & 0x10) != 0) {
    		// The top strip uses frame 1, the top middle cell, repeated from xCorn until it
    		// reaches xPos.
    		g.clipRect(xCorn, y, width, hBorder);
    		xClip = xCorn;
    		do {
    			Gfx.drawImage(g, xClip, y, borderImage, 1);
    			xClip += wBorder;
    		} while(xClip < xPos);
    		g.setClip(prevClipX,prevClipY,prevClipW,prevClipH);
    	}
		//CENTER
		switch(fillColor) {
		// Any fillColor other than the two sentinels is taken as an RGB value; x + wBorder and y +
		// hBorder give back the original corner because x and y were shifted out by one tile
		// above.
		default:
			g.setColor(fillColor);
			g.fillRect(x + wBorder, y + hBorder, width, height);
			break;
		case TILED_BOX_FILL_FRAMES:
	    	// Frame 17 is column 1, row 1, the center cell; it is tiled column by column over the
	    	// inner area under the same clip-and-restore scheme.
	    	g.clipRect(xCorn, yCorn, width, height);
			xClip = xCorn;
	    	do {
	    		yClip = yCorn;
	        	do {
	        		Gfx.drawImage(g, xClip, yClip, borderImage, 17);
	        		yClip += hBorder;
	        	} while(yClip < yPos);
	    		xClip += wBorder;
	    	} while(xClip < xPos);
	    	g.setClip(prevClipX,prevClipY,prevClipW,prevClipH);
			break;
		case TILED_BOX_DONT_FILL:
			break;
		}
		//BOTTOM
    	if((borders & 0x20) != 0) {
    		// The bottom strip sits at yPos, directly below the inner area, using frame 33 (column
    		// 1, row 2).
    		g.clipRect(xCorn, yPos, width, hBorder);
    		xClip = xCorn;
    		do {
    			Gfx.drawImage(g, xClip, yPos, borderImage, 33);
    			xClip += wBorder;
    		} while(xClip < xPos);
    		g.setClip(prevClipX,prevClipY,prevClipW,prevClipH);
    	}
		//RIGHT SIDE
    	if((borders & 8) != 0) {
        	// The right column mirrors the left one at xPos, using frames 2, 18 and 34 from the
        	// grid's third column.
        	if((borders & 0x10) != 0) {
        		Gfx.drawImage(g, xPos, y, borderImage, 2);
        	}
        	g.clipRect(xPos,yCorn, wBorder, height);
        	yClip = yCorn;
        	do {
        		Gfx.drawImage(g, xPos, yClip, borderImage, 18);
        		yClip += hBorder;
        	} while(yClip < yPos);
        	g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        	if((borders & 0x20) != 0) {
             	Gfx.drawImage(g, xPos, yPos, borderImage, 34);        		
        	}
    	}

    }
    
    /**
     * Draws a one-row horizontal bar: frame 0 as the left cap at x, frame 1 repeated in the
     * middle, and frame 2 as the right cap, all at the same y.
     */
    public static void drawTiledBarX(Graphics g,
    		 int x,
    		 int y,
    		 int xLength,
    		 int imageID) {
    	// The cap width is the image's frame width; the height call that follows discards its
    	// result.
    	int wBorder = Gfx.getImageWidth(imageID);
      	Gfx.getImageHeight(imageID);
    	
    	final int xStart = x + wBorder, yStart = y;
    	x = x + wBorder;
    			
    	// xLast is where the right cap starts. Example: x=0, xLength=40, width 8 gives a left cap
    	// at 0, middle tiles from 8 clipped to 24 pixels, and the right cap at 32.
    	final int xLast = xStart + xLength - wBorder * 2;    			

    	final int prevClipX = g.getClipX(),prevClipY = g.getClipY(), prevClipW = g.getClipWidth(), prevClipH = g.getClipHeight(); 
    	
    	//LEFT
		Gfx.drawImage(g, xStart - wBorder, yStart, imageID, 0);
		
		// The clip spans from y 0 to the canvas height, so only the horizontal extent of the
		// middle run is limited, and the caller's clip still applies through the intersection.
		g.clipRect(x, 0, xLength - wBorder * 2, canvasHeight);

		//CENTER
    	do {
    		// Like the other tiling loops this is a do-while, so one middle tile is drawn even
    		// when the run has no width.
    		Gfx.drawImage(g, x, yStart,imageID, 1);
    		x += wBorder;
    	} while(x < xLast);

		g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);

		//RIGHT
		Gfx.drawImage(g, xLast, yStart, imageID, 2);


    }
	/**
	 * Tiles with no offset, so the first tile's top-left lands exactly on (x, y).
	 */
	public static final void drawTiledArea(Graphics g, int x, int y,int width, int height, int image, int frame) {
		Gfx.drawTiledArea(g, x, y, width, height, 0, 0, image, frame);
	}
	/**
	 * Fills the rectangle with copies of one frame under a clip, shifting the tile grid by the
	 * given offsets; the clip that was set before the call is restored at the end.
	 */
	public static final void drawTiledArea(Graphics g, int x, int y,int width, int height, int tileOffsetX, int tileOffsetY,int image, int frame) {
		// Tile size comes from the frame table when the frame id has an index with a nonzero size,
		// otherwise from the image's grid cell; both must be nonzero because they are used as
		// divisors below.
		final int wTile = Gfx.getFrameWidth(image, frame) , hTile = getFrameHeight(image, frame);
		int xBase;
		int yPos;
		
		final int prevClipX = g.getClipX(), prevClipY = g.getClipY(), prevClipW = g.getClipWidth(),prevClipH = g.getClipHeight();
		
		final int xLast = x + width, yLast = y + height;
		
		g.clipRect(x, y, width, height);
		
		
		// The offset is reduced into the range above -wTile and at most 0, so the first column
		// starts at or left of x. Example: offset 13 with 8-pixel tiles gives 13 % 8 = 5, then 5 -
		// 8 = -3; an offset of -3 stays -3.
		xBase = tileOffsetX % wTile;
		if (xBase > 0) {
			xBase -= wTile;
		}

		// The vertical offset is normalized the same way, reusing the parameter variable.
		tileOffsetY %= hTile;
		if (tileOffsetY > 0) {
			tileOffsetY -= hTile;
		}

		yPos = y + tileOffsetY;
		
		// Plain while loops are used here, so a zero-width or zero-height area draws nothing.
		while (yPos < yLast) {
			int xPos = x + xBase;
			while (xPos < xLast) {
				Gfx.drawImage(g, xPos, yPos, image, frame);
				xPos += wTile;
			}
			
		
			yPos += hTile;
		}
		g.setClip(prevClipX,prevClipY,prevClipW,prevClipH );
	}
	/**
	 * Draws a raster of diagonal lines into the rectangle made by joining (x,y) with (x+w,y+h)
	 */
	public static final void drawRaster(Graphics g, int x, int y, int w, int h) {
		
		// Lines run at 45 degrees from the top edge down and left, two pixels apart; any line that
		// would pass the bottom edge is shortened along its own diagonal.
		final int yLast = y + h;
		int wfill;
		int xend;
		int yend;
		// Rounds w up to an even number so the first loop's start points are w, w-2, ... 0.
		// Example: w=5 gives wfill=6, and the loop runs with 4, 2 and 0.
		wfill = w + (w & 1);
		while ((wfill -= 2) >= 0) {
			xend = x;
			yend = y + wfill;
			if (yend > yLast) {
				// Moving the end point right by the overshoot keeps it on the same diagonal while
				// stopping it at yLast.
				xend += yend - yLast;
				yend = yLast;
			}
			g.drawLine(x + wfill, y, xend, yend);
		}
		// Java binds + tighter than &, so this is h + ((w + h) & 1); the parity fix keeps w +
		// wfill even, which puts the right-edge lines on the same two-pixel diagonal lattice as
		// the top-edge lines.
		wfill = h + (w + h & 1);
		while ((wfill -= 2) >= 0) {
			xend = x;
			yend = y + wfill + w;
			if (yend > yLast) {
				xend += yend - yLast;
				yend = yLast;
			}
			// These lines start on the right edge at (x+w, y+wfill) and end at the left edge or
			// the bottom edge, filling the lower-right part of the rectangle.
			g.drawLine(x + w, y + wfill, xend, yend);
		}
	}
	/**
	 * Filled by the color chunk of readGraphicsTable; null until then.
	 */
	private static int[] colors = null;
	/**
	 * Returns the RGB value (0x00000000-0x00ffffff) of the color with the id $id.
	 */
	public static final int getColor(int id) {
		// Before a color table is loaded every id gives white; afterwards an id outside the table
		// throws.
		return colors != null ? colors[id] : 0xffffff;
	}
	public static final int toRGB(int R, int G, int B) {
		// Components are not masked, so a value above 255 spills into the next channel. Example:
		// toRGB(256, 0, 0) gives 0x1000000.
		return (R << 16) | (G << 8) | B;
	}
	public static final int toGray(int color) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = (color >> 0) & 0xff;
		
		// The weights add up to 255 and the shift divides by 256, so white maps to (255 * 255) >>
		// 8 = 254 rather than 255.
		int gray = (r * 76 + g * 150 + b * 29) >> 8;
		return toRGB(gray,gray,gray);
	}
	/**
	 * Fades the color from $color1 to $color2 depending on $factor, which should be in the range 0-100
	 */
	public static final int fadeColor(int color1, int color2,int factor) {
		// The factor is a percentage: 0 gives color1 and 100 gives color2.
		return fadeColor(color1, color2, factor, 100);
	}
	/**
	 * Fades the color from $color1 to $color2 depending on $numerator / $denom
	 */
	public static final int fadeColor(int color1, int color2,int numerator, int denom) {
		int R1 = ((color1 >> 16) & 0xff);
		int G1 = ((color1 >> 8) & 0xff);
		int B1 = ((color1) & 0xff);
		int R2 = ((color2 >> 16) & 0xff);
		int G2 = ((color2 >> 8) & 0xff);
		int B2 = ((color2) & 0xff);
		// Each channel is interpolated with integer division that truncates toward zero. Example:
		// from 0x000000 to 0xFF0000 at 50/100 gives red (255 * 50) / 100 = 127, so 0x7F0000; the
		// R2 variable is reused to hold the packed result.
		R2 = toRGB((R2 - R1) * numerator / denom + R1, (G2 - G1) * numerator / denom + G1, (B2 - B1) * numerator / denom + B1);
		return R2;
	}
	/**
	 * -1 means the default font was set last.
	 */
	private static int currentFont= -1;
	private static Font[] fonts = null;
	/**
	 * Four values per font read from the table: [0] and [1] are added to x and y in drawString,
	 * [2] is folded into [3] by createFontOffsets, and [3] ends up as the line height used by
	 * getFontHeight.
	 */
	private static int[][] fontOffsets = null;
	public static Font getFont(int fontID) {
		// Out-of-range ids and a missing font table both fall back to the default font instead of
		// throwing.
		return (fonts != null) && (fontID < fonts.length && fontID >=0) ? fonts[fontID] : Font.getDefaultFont();
	}
	public static int getFont() {
		return currentFont;
	}
	/**
	 * Keeps currentFont in step with the font set on the graphics context; an invalid id resets it
	 * to -1.
	 */
	public static void setFont(Graphics g, int fontID) {
		if(fonts != null && fontID < fonts.length && fontID >= 0) {
			Gfx.currentFont = fontID;
			g.setFont(fonts[fontID]);
		}
		else {
			currentFont = -1;
			g.setFont(Font.getDefaultFont());
		}
	}
	private static final String FONT_OFFSET_TEXT = "Äg)";
	public static int getStringWidth(String string, Font font) {
		int width = 0;
		// Sums the width of each character, scanning from the end; an empty string gives 0.
		for(int i = string.length(); --i >= 0;) {
			width	+= font.charWidth(string.charAt(i));
		}
		return width;
	}
	public static int getFontHeight(int fontID) {
		// One pixel is added to the stored height; the table value already includes offset [2]
		// once createFontOffsets has run.
		return (fonts != null) && (fontID < fonts.length && fontID >=0) ? fontOffsets[fontID][3] + 1: Font.getDefaultFont().getHeight() + 1;
	}
	/**
	 * Adds [2] into [3] on every call, so it has to run exactly once per freshly read font table,
	 * which is what readGraphicsTable does.
	 */
	private static void createFontOffsets() {
		int numFonts = fonts.length;
		for(int i = 0;i < numFonts; i++ ) {
			// readByte sign-extends, so a stored 0xFF arrives as -1 and means "use the font's own
			// height".
			if(fontOffsets[i][3] == -1) fontOffsets[i][3] = fonts[i].getHeight();

			fontOffsets[i][3] += fontOffsets[i][2];
		}
		System.gc();
	}
	
	//////////////////
	// IMAGE TABLES //
	//////////////////
	
	public static final int RESOURCE_FILE_TYPE_GT				= 0x4754;
	/**
	 * Expected values of the two header shorts of the table file.
	 */
	public static final int RESOURCE_FILE_VERSION_0501			= 0x0501;
	
	/**
	 * Chunk type ids matched against the first short of each chunk in readGraphicsTable.
	 */
	public static final int GT_CHUNK_IMAGE_TABLE				= 0x4954;	
	public static final int GT_CHUNK_FONT_TABLE				= 0x464E;	
	public static final int GT_CHUNK_FRAME_TABLE				= 0x4654;	
	public static final int GT_CHUNK_PALETTE_TABLE			= 0x504C;	
	public static final int GT_CHUNK_COLOR_TABLE				= 0x434F;	 	
	public static final int GT_CHUNK_ANIMATION_TABLE			= 0x414E;
	
	/**
	 * Slot indices into the 13-int text box array built by defineTextbox and read by drawTextbox.
	 */
	private static final int TEXTBOX_POSITION_X 				= 0;
	private static final int TEXTBOX_POSITION_Y					= 1;
	private static final int TEXTBOX_WIDTH						= 2;
	private static final int TEXTBOX_HEIGHT						= 3;
	private static final int TEXTBOX_STRING_WIDTH				= 4;
	private static final int TEXTBOX_STRING_HEIGHT				= 5;
	private static final int TEXTBOX_SCROLL_OFFSET				= 6;
	private static final int TEXTBOX_SCROLL_SPEED				= 7;
	private static final int TEXTBOX_ALIGN						= 8;
	private static final int TEXTBOX_STYLE						= 9;
	private static final int TEXTBOX_COLOR_1					= 10;
	private static final int TEXTBOX_COLOR_2					= 11;
	private static final int TEXTBOX_DELAY						= 12;

	/**
	 * Zero until assigned; clearScreen, resetClip, drawTiledBarX and the off-screen test in
	 * drawImage all read them.
	 */
	public static int canvasWidth = 0;
	public static int canvasHeight = 0;
	
	/**
	 * File type codes held in the low four bits of an image's flags; createImageFilename adds an
	 * extension only for PNG and JPEG.
	 */
	private static final int	FILE_TYPE_PNG				= 0;
	private static final int	FILE_TYPE_JPEG				= 1;
	private static final int	FILE_TYPE_GIF				= 2;

	/**
	 * Bit fields of a font definition byte, passed straight to Font.getFont as face, size and
	 * style.
	 */
	private static final int FONTDEF_MASK_FACE				= 0x60;
	private static final int FONTDEF_MASK_SIZE				= 0x18;
	private static final int FONTDEF_MASK_STYLE				= 0x07;
	
	/**
	 * Parallel to imageTable; an entry is null until loadImages creates it, and again after
	 * loadImages frees an unrequested image.
	 */
	public static Image[] images = null;
	/**
	 * Created lazily when the first image gets variants from Game.createImagePermutations; each
	 * row's element 0 also becomes the image stored in images.
	 */
	private static Image[][] imagePermutations = null;
	private static int[][] imageRgbData = null;
	/**
	 * One row of IMAGE_PROPERTY_COUNT ints per image id; null rows mark ids with no entry in the
	 * table.
	 */
	private static int[][] imageTable = null;
	/**
	 * Flattened: frame n occupies FRAME_PROPERTY_COUNT consecutive shorts starting at n *
	 * FRAME_PROPERTY_COUNT.
	 */
	private static short[] frameTable = null;
	/**
	 * Each row holds an image id, the next animation id, and then the frame ids of the sequence.
	 */
	private static short[][] animationTable = null;
	/**
	 * Each palette starts with its type (mapping or replace), followed by its color data.
	 */
	private static int [][] palettes = null;
	
	/**
	 * WIDTH and HEIGHT hold the size of one frame, computed in loadImages from the image size
	 * divided by the frame counts.
	 */
	public static final int IMAGE_PROPERTY_WIDTH			= 0;
	public static final int IMAGE_PROPERTY_HEIGHT			= 1;
	public static final int IMAGE_PROPERTY_FRAMES_X			= 2;
	public static final int IMAGE_PROPERTY_FRAMES_Y			= 3;
	public static final int IMAGE_PROPERTY_ANCHOR			= 4;
	public static final int IMAGE_PROPERTY_OFFSET_X			= 5;
	public static final int IMAGE_PROPERTY_OFFSET_Y			= 6;
	public static final int IMAGE_PROPERTY_FLAGS			= 7;
	public static final int IMAGE_PROPERTY_GROUPS			= 8;
	public static final int IMAGE_PROPERTY_REQUESTED		= 9;
	public static final int IMAGE_PROPERTY_PARENT			= 10;
	public static final int IMAGE_PROPERTY_COLORIZER_PROC	= 11;
	public static final int IMAGE_PROPERTY_RESOURCE_ID	= 12;
	public static final int IMAGE_PROPERTY_MAP_RESOURCE	= 13;
	/**
	 * Bits of IMAGE_PROPERTY_REQUESTED: set by requestImage directly, or on a parent on behalf of
	 * a colorized or reference child.
	 */
	private static final short REQUEST_BY_APPLICATION				= 0x0001;
	private static final short REQUEST_BY_CHILDREN				= 0x0002;
	private static final int IMAGE_PROPERTY_COUNT			= 14;
	
	public static final int FRAME_PROPERTY_WIDTH			= 0;
	public static final int FRAME_PROPERTY_HEIGHT			= 1;
	public static final int FRAME_PROPERTY_FRAME_X			= 2;
	public static final int FRAME_PROPERTY_FRAME_Y			= 3;
	public static final int FRAME_PROPERTY_OFFSET_X			= 4;
	public static final int FRAME_PROPERTY_OFFSET_Y			= 5;
	public static final int FRAME_PROPERTY_TRANSFORM		= 6;
	public static final int FRAME_PROPERTY_COUNT			= 7;
		
	/**
	 * These sit in the high byte because readGraphicsTable shifts the first flag byte left by 8;
	 * the low byte holds the second type byte, whose low nibble is the file type.
	 */
	private static final int IMAGE_FLAG_REFERENCE			= 0x0200;
	private static final int IMAGE_FLAG_USE_COLORIZER		= 0x0100;
	private static final int IMAGE_FLAG_USE_DRAWRGB		= 0x1000;

	/**
	 * Selected by the bits under 0x7000 of the colorizer value, while the low 12 bits carry the
	 * parameter: a palette index or a packed RGB nibble filter.
	 */
	public static final int COLORIZER_PROC_PALETTE			= 0x0000;
	public static final int COLORIZER_PROC_GREYSCALE		= 0x1000;
	public static final int COLORIZER_PROC_INVERT			= 0x2000;
	public static final int COLORIZER_PROC_COLORFILTER		= 0x3000;
	/**
	 * Values of palette[0]: mapping uses (from, to) color pairs, replace gives one new color per
	 * palette entry in order.
	 */
	private static final int COLORIZER_PALETTE_TYPE_MAPPING	= 1;
	private static final int COLORIZER_PALETTE_TYPE_REPLACE	= 2;

	/**
	 * Positions within an animationTable row.
	 */
	public static final int ANIMATION_TABLE_IMAGE_ID		= 0;
	public static final int ANIMATION_TABLE_NEXT_ANIM		= 1;
	public static final int ANIMATION_TABLE_SEQUENCE_BEGIN	= 2;
	public static final int ANIMATION_NONE					= -1;
		
	/**
	 * Layout of the five shorts an animated object keeps, starting at some index in a caller-owned
	 * short array.
	 */
	public static final int ANIMATABLE_ANIMATION_ID			= 0;
	public static final int ANIMATABLE_ANIMATION_STEP		= 1;
	public static final int ANIMATABLE_IMAGE_OFFSET			= 2;
	public static final int ANIMATABLE_IMAGE_ID				= 3;
	public static final int ANIMATABLE_IMAGE_FRAME			= 4;
	public static final int ANIMATABLE_DATA_SIZE			= 5;

	
	/**
	 * Values for the style argument of drawString and defineTextbox; any other value draws plain
	 * text.
	 */
	public static final byte TEXT_NO_STYLE                  = 0;
	public static final byte TEXT_STYLE_OUTLINED            = 1;
	public static final byte TEXT_STYLE_SHADOW_SO           = 2;
	public static final byte TEXT_STYLE_ETCHED              = 3;
	public static final byte TEXT_STYLE_BLOCKY				= 4;

	private static final int FONT_DRAW_OFFSET				= 7;

	/**
	 * Reads chunks until a type of -1: each chunk has a type short and a length short, and the
	 * known types are then parsed field by field while unknown ones are skipped by their length. A
	 * missing file only logs a warning and leaves every table null; any read error, including
	 * running out of data before the terminator, is passed to HG.handleError with the tables read
	 * so far kept.
	 */
	public static void readGraphicsTable(String filename) {
		InputStream in = Util.getResourceAsStream(filename);
		if (in == null) {
			HG.logWarning("Config file not found: " + filename);
			return;
		}
		try {

			DataInputStream dataIn = new DataInputStream(in);

			//file header
			int type = dataIn.readShort();
			int version = dataIn.readShort();
			
			if (type != RESOURCE_FILE_TYPE_GT && version != RESOURCE_FILE_VERSION_0501) return;

			loop_resources: while(true) {
				int chunkType = dataIn.readShort();
				// A chunk type of -1 ends the file; the length short is not read in that case.
				if (chunkType == -1) break loop_resources;
				int chunkLength = dataIn.readShort();
				
				switch (chunkType) {
				case GT_CHUNK_IMAGE_TABLE: {

					int size = dataIn.readShort();
					short flags;
					// Both arrays are replaced, so any images loaded from an earlier table are
					// dropped.
					imageTable = new int[size][];
					images = new Image[size];

					int idx;
					loop_images: for (idx = 0; idx < size; idx++) {
						// A flag byte of 0xFF (-1 once sign-extended) marks an empty id, whose row
						// stays null.
						flags = (short)dataIn.readByte();
						if(flags == -1)continue loop_images;
						imageTable[idx] = new int[IMAGE_PROPERTY_COUNT];
						flags <<= 8;
						if ((flags & IMAGE_FLAG_REFERENCE) != 0) {
							// A reference entry copies the parent's whole row, size, offsets and
							// request bits included, so the parent has to appear earlier in the
							// table or its row is still null here.
							short parentId = dataIn.readShort();
							System.arraycopy(imageTable[parentId], 0, imageTable[idx], 0, imageTable[idx].length);
							imageTable[idx][IMAGE_PROPERTY_FLAGS] |= flags;
							imageTable[idx][IMAGE_PROPERTY_PARENT] = parentId;
						} else {
							// type2 packs the frame columns in the high nibble and the frame rows
							// in the low nibble. Example: 0x34 gives 3 columns and 4 rows.
							int type1 = dataIn.readByte();
							int type2 = dataIn.readByte();
							imageTable[idx][IMAGE_PROPERTY_FLAGS] = (short) (flags | type1);
							imageTable[idx][IMAGE_PROPERTY_FRAMES_X] = (short)((type2 >> 4) & 0xF);
							imageTable[idx][IMAGE_PROPERTY_FRAMES_Y] = (short)((type2 >> 0) & 0xF);
							imageTable[idx][IMAGE_PROPERTY_ANCHOR] = dataIn.readByte();
							imageTable[idx][IMAGE_PROPERTY_OFFSET_X] = dataIn.readShort();
							imageTable[idx][IMAGE_PROPERTY_OFFSET_Y] = dataIn.readShort();
							imageTable[idx][IMAGE_PROPERTY_GROUPS] = dataIn.readShort();
							// The name is looked up among the app's Android drawable resources;
							// getIdentifier returns 0 when nothing matches.
							String fileName = dataIn.readUTF();
							imageTable[idx][IMAGE_PROPERTY_RESOURCE_ID] = 
									  J2MEActivity.getInstance().getResources().getIdentifier(fileName, "drawable", J2MEActivity.getInstance().getPackageName());
							if (mapResources.indexOf(fileName) > -1)
								imageTable[idx][IMAGE_PROPERTY_MAP_RESOURCE] = 1;								
							if (imageTable[idx][IMAGE_PROPERTY_RESOURCE_ID] == 0) {
								// The second lookup tries the same name with an "img_" prefix; the
								// map flag still depends only on the unprefixed name.
								imageTable[idx][IMAGE_PROPERTY_RESOURCE_ID] = 
										  J2MEActivity.getInstance().getResources().getIdentifier("img_" + fileName, "drawable", J2MEActivity.getInstance().getPackageName());
								if (mapResources.indexOf(fileName) > -1)
									imageTable[idx][IMAGE_PROPERTY_MAP_RESOURCE] = 1;								
							}
							// A colorized entry also stores the id of the image it derives from
							// and a colorizer value; loadImages treats an entry whose parent is
							// itself as a base image.
							if ((flags & IMAGE_FLAG_USE_COLORIZER) != 0) {
								imageTable[idx][IMAGE_PROPERTY_PARENT] = dataIn.readShort();
								imageTable[idx][IMAGE_PROPERTY_COLORIZER_PROC] = dataIn.readByte();
							}
						}
					}
				} break;
				case GT_CHUNK_FONT_TABLE: {

					int size = dataIn.readShort();
					fonts = new Font[size];
					fontOffsets = new int[size][4];
					int fontDef, idx;
					for (idx = 0; idx < size; idx++) {
						// A definition byte of -1 selects the default font; otherwise the masks
						// split it into face, style and size.
						fontDef = dataIn.readByte();
						if (fontDef != -1) {
							fonts[idx] = Font.getFont(fontDef & FONTDEF_MASK_FACE,
									fontDef & FONTDEF_MASK_STYLE,
									fontDef & FONTDEF_MASK_SIZE);
						} else {
							fonts[idx] = Font.getDefaultFont(); 
						}
						// read offset values
						fontOffsets[idx][0] = dataIn.readByte();
						fontOffsets[idx][1] = dataIn.readByte();
						fontOffsets[idx][2] = dataIn.readByte();
						fontOffsets[idx][3] = dataIn.readByte();
					}
					// Runs once, after every font row has been read, so each height picks up its
					// offset exactly once.
					createFontOffsets();
				} break;
				case GT_CHUNK_FRAME_TABLE: {

					int size = dataIn.readShort();
					frameTable = new short[size * FRAME_PROPERTY_COUNT];
					int idx, ftIdx;
					for (idx = 0; idx < size; idx++) {
						ftIdx = idx * FRAME_PROPERTY_COUNT;
						// The constant selector always picks the 8-bit layout: seven bytes per
						// frame, with position and size unsigned (0-255) and the offsets and
						// transform signed.
						switch (8) {
						case 8:
							frameTable[ftIdx + FRAME_PROPERTY_FRAME_X] = (short)dataIn.readUnsignedByte();
							frameTable[ftIdx + FRAME_PROPERTY_FRAME_Y] = (short)dataIn.readUnsignedByte();
							frameTable[ftIdx + FRAME_PROPERTY_WIDTH] = (short)dataIn.readUnsignedByte();
							frameTable[ftIdx + FRAME_PROPERTY_HEIGHT]  = (short)dataIn.readUnsignedByte();
							frameTable[ftIdx + FRAME_PROPERTY_OFFSET_X] = dataIn.readByte();
							frameTable[ftIdx + FRAME_PROPERTY_OFFSET_Y] = dataIn.readByte();
							frameTable[ftIdx + FRAME_PROPERTY_TRANSFORM] = dataIn.readByte();							
							break;
						case 16:
							frameTable[ftIdx + FRAME_PROPERTY_FRAME_X] = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_FRAME_Y] = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_WIDTH] = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_HEIGHT]  = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_OFFSET_X] = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_OFFSET_Y] = dataIn.readShort();
							frameTable[ftIdx + FRAME_PROPERTY_TRANSFORM] = dataIn.readByte();
							break;
						}					
					}
 				} break;
				case GT_CHUNK_COLOR_TABLE: {
					short size = dataIn.readShort();
					colors = new int[size];
					int idx;
					for (idx = 0; idx < size; idx++) {
						// Each color is a full 4-byte int, so any alpha byte in the file is kept
						// as read.
						colors[idx] = dataIn.readInt();
					}

				} break;
				case GT_CHUNK_PALETTE_TABLE: {
					int size = dataIn.readShort();
					int idx, sizeSub, idxSub;
					palettes = new int[size][];
					for (idx = 0; idx < size; idx++) {
						// Every palette carries its own length, so palettes of different sizes can
						// sit side by side.
						sizeSub = dataIn.readShort();
						palettes[idx]= new int[sizeSub];
						for (idxSub = 0; idxSub < sizeSub; idxSub++) {
							palettes[idx][idxSub] = dataIn.readInt();
						}
					}

				} break;
				case GT_CHUNK_ANIMATION_TABLE: {
					int count = dataIn.readShort();
					animationTable = new short[count][];
					for(int i = 0; i < count;i++) {
						int data_count = dataIn.readShort();
						// A row holds the image id and next-animation id followed by data_count
						// frame ids, which is why data_count + 2 shorts are read.
						animationTable[i] = new short[data_count + ANIMATION_TABLE_SEQUENCE_BEGIN];
						for(int n = 0; n < data_count+ANIMATION_TABLE_SEQUENCE_BEGIN;n++) {
							animationTable[i][n] = dataIn.readShort();
						}
					}
				} break;
				default:
					// Only chunks with no case above use their length; the known chunks are read
					// by structure alone.
					dataIn.skip(chunkLength);
					break;
				}
			}
		} catch (Throwable t) {
			HG.handleError(t, "Gfx.readGraphicsTable()");
		} finally {
			// The stream is closed on every path, including after an error.
			try { in.close(); } catch (Throwable t) { }
		}
	}
	
	public static void resetImageRequests() {
		// 0xFFFF matches any image with a group bit in the low 16 bits and releases it; images
		// whose groups field is 0 are left as they are.
		Gfx.requestImageGroups(0xFFFF,false);
		
	}
	
	/**
	 * Marks one image as wanted or not, and for an unloaded colorized or reference image also
	 * marks its parent as needed by a child. A negative id or an id with no table row is ignored.
	 */
	public static void requestImage(int imageID, boolean request) {
		if(imageID < 0)return;
		int[] ref = imageTable[imageID];
		if(ref == null)return;
		if (request && images[imageID] == null) {
			if((ref[IMAGE_PROPERTY_FLAGS] & (Gfx.IMAGE_FLAG_USE_COLORIZER | Gfx.IMAGE_FLAG_REFERENCE)) != 0) {
				if(ref[IMAGE_PROPERTY_PARENT] != imageID ) {
					int[] parentRef = imageTable[ref[IMAGE_PROPERTY_PARENT]];
					parentRef[IMAGE_PROPERTY_REQUESTED] |= REQUEST_BY_CHILDREN;
					if((ref[IMAGE_PROPERTY_FLAGS] & IMAGE_FLAG_REFERENCE) != 0) parentRef[IMAGE_PROPERTY_REQUESTED] |= REQUEST_BY_APPLICATION;
	        		// Dropping the parent's Image forces loadImages to build it again, this time
	        		// through the raw-byte path that children need.
	        		images[ref[IMAGE_PROPERTY_PARENT]] = null;
				}
			}
		}
		// Requesting only adds the application bit, while releasing clears every bit, including
		// one set on behalf of a child.
		if (request) ref[IMAGE_PROPERTY_REQUESTED] |= REQUEST_BY_APPLICATION;
		else ref[IMAGE_PROPERTY_REQUESTED] = 0;
		
	}
	public static void requestImageGroups(int groupsFlag, boolean request) {
		// Walks from the last id to the first; ids with a null row are skipped.
		for(int i = imageTable.length;--i >= 0;) {
			int[] ref = imageTable[i];
			if(ref == null)continue;
			if((ref[IMAGE_PROPERTY_GROUPS] & groupsFlag) != 0) {
				requestImage(i, request);
			}
		}
	}
	
	/**
	 * First frees each image whose request bits are clear, then builds each requested image that
	 * is not yet loaded, in index order. With loadingBar set the progress runs from 33 toward 66.
	 * Example: 100 images at index 50 report 50 * 33 / 100 + 33 = 49.
	 */
	public static void loadImages(boolean loadingBar) {
		int loadingStateBegin = 33;
		InputStream in;
		byte[] data= null;
		byte[] data2= null;
		int dataLength = 0;
		Image img;
    	int flags;
    	int req;
    	int[] desc;
    	int idx;
    	
		// Freeing happens before loading, so memory from released images can be reclaimed by the
		// System.gc call below.
		for (idx = 0; idx < images.length; idx++) {
			if(imageTable[idx] != null) {
    			desc = imageTable[idx];
    			req = desc[IMAGE_PROPERTY_REQUESTED];
    			if((req) == 0) {
    				images[idx] = null;
            		if(imagePermutations != null) imagePermutations[idx] = null;
    			}
			}
		}
		System.gc();
		
		try {
			
    		int idxSub;
    		int procTemp;
    		int parameterTemp;
    		byte grey;
    		int[] palette;
        	long i;
        	long j;
        	long TEST_POLYNOMIAL = 0xedb88320L;
        	int[] crcTable = null;
        	long crc;
        	int crc32;
        	int endoffchunk = 0;
        	int color;
        	int R;
        	int G;
        	int B;
        	int test = 0;
			
			loop_create_images: for (idx = 0; idx < imageTable.length; idx++) {
				desc = imageTable[idx];
				if(desc == null)continue loop_create_images;
            	flags = desc[IMAGE_PROPERTY_FLAGS];
            	req = desc[IMAGE_PROPERTY_REQUESTED];
            	if(req != 0 && !isImageLoaded(idx)) {
	            	img = null;
	            	
	            	try {
		            	// Base images, and colorized entries that name themselves as parent, are
		            	// read from their own file or resource.
		            	if((flags & (Gfx.IMAGE_FLAG_USE_COLORIZER | Gfx.IMAGE_FLAG_REFERENCE)) == 0 || imageTable[idx][IMAGE_PROPERTY_PARENT] == idx) {
		            		String fileName = createImageFilename(idx);
		    	    		
		    	    		// Images needed by children are read as raw bytes, and those bytes
		    	    		// stay in data for colorized entries processed later in this loop;
		    	    		// otherwise the resource id from the table is used.
		    	    		if((req & Gfx.REQUEST_BY_CHILDREN) != 0) {
		    	    			in = Util.getResourceAsStream(fileName);
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								int inputStream;
								while ((inputStream = in.read()) != -1) {
								    out.write(inputStream);
								}
								data = out.toByteArray();
								dataLength = out.size();
								out.close();
								in.close();
								in = null;
								
		    	    			img = Image.createImage(data, 0, dataLength);
		    	    		} else {
		    	    			img = Image.createImage(desc[IMAGE_PROPERTY_RESOURCE_ID], desc[IMAGE_PROPERTY_MAP_RESOURCE] == 1);
		    	    		}
		    			}
	    				// A reference shares its parent's Image object, so it stays null unless
	    				// the parent was loaded earlier in this call or before.
	    				if((flags & Gfx.IMAGE_FLAG_REFERENCE) != 0) {
		    				img = images[desc[IMAGE_PROPERTY_PARENT]]; 
		    			} else if((flags & Gfx.IMAGE_FLAG_USE_COLORIZER) != 0 && desc[IMAGE_PROPERTY_COLORIZER_PROC] != -1) {
	    					// data2 is reused across images and only grows; the colorizer works on
	    					// the raw bytes from the most recent raw read in this call, so it
	    					// depends on that read having been its parent's.
	    					if(data2 == null || data2.length < data.length)data2 = new byte[data.length];
							System.arraycopy(data, 0, data2, 0, dataLength);
							// search the PLTE chunk
							idxSub = 0;
							while(true) {
								// The scan for the 4-byte tag starts at index 1 and gives -1 when
								// it runs past the data; in that case the copied bytes are decoded
								// unchanged.
								if(++idxSub > dataLength) {
									idxSub = -1;
									break;
								}
								if(data[idxSub + 0] == 80 && data[idxSub + 1] == 76 &&
								   data[idxSub + 2] == 84 && data[idxSub + 3] == 69) {
									break;
								}
							}
							if(idxSub != -1) {
								parameterTemp = desc[IMAGE_PROPERTY_COLORIZER_PROC] & 0xFFF; 
								procTemp = desc[IMAGE_PROPERTY_COLORIZER_PROC] & 0x7000;
								int paletteBegin = idxSub;
					    		// The chunk length is the big-endian int just before the tag, and
					    		// endChunk is the index of the last data byte. Example: tag at 37
					    		// with length 12 gives endChunk 52, so the colors fill bytes 41 to
					    		// 52.
					    		int endChunk = (((data[idxSub - 4] & 0xFF) << 24) 
					    				| ((data[idxSub - 3] & 0xFF) << 16) 
					    				| ((data[idxSub - 2] & 0xFF) << 8) 
					    				| ((data[idxSub - 1] & 0xFF) << 0)) +  idxSub + 3;
					    		color = 0;
					    		// idxSub starts on the last tag byte and each pass pre-increments
					    		// three times, so it ends on the blue byte and the writes below go
					    		// to idxSub-2 through idxSub; color counts palette entries from 0.
					    		for(idxSub = paletteBegin + 3; idxSub < endChunk; color++) {
					    			int newColor = -1;
					    			
					    			R = (data[++idxSub] & 0xFF);
					    			G = (data[++idxSub] & 0xFF);
					    			B = (data[++idxSub] & 0xFF);
					    			
					    			test = (R << 16) | (G << 8) | (B<< 0);
					    			
					    			switch(procTemp) {
					    			case COLORIZER_PROC_PALETTE:
					    				// The low 12 bits of the colorizer value index the
					    				// palettes table.
					    				palette = palettes[parameterTemp];
					    				
					    				switch(palette[0]) {
					    				case COLORIZER_PALETTE_TYPE_MAPPING:
					    					// Pairs after the type slot are (from, to); the first
					    					// match wins, and a color with no match keeps its
					    					// value.
					    					for(j = 1; j < palette.length;j+=2) {
					    						if(test == palette[(int) j]) {
					    							newColor = palette[(int) j + 1];
					    							break;
					    						}
					    					}
					    					break;
					    				case COLORIZER_PALETTE_TYPE_REPLACE:
					    					// Entry n takes palette[n + 1], so the palette needs
					    					// at least as many replacement colors as the image has
					    					// entries.
					    					newColor = palette[color + 1];
					    					break;
					    				}
					    				break;
					    			case COLORIZER_PROC_INVERT:
					    				R = 255 - R;
					    				G = 255 - G;
					    				B = 255 - B;
					    				data2[idxSub-2] = (byte) R;
					    				data2[idxSub-1] = (byte) G;
					    				data2[idxSub-0] = (byte) B; 
					    				break;
					    			case COLORIZER_PROC_GREYSCALE:
					    				// A plain average rather than the weighted sum used in
					    				// toGray; at most 255, which fits the byte cast.
					    				grey = (byte) ((R + G + B) / 3);
					    				data2[idxSub-2] = grey;
					    				data2[idxSub-1] = grey;
					    				data2[idxSub-0] = grey; 
					    				break;
					    			case COLORIZER_PROC_COLORFILTER:
					    				// Halves each channel, then adds half of a nibble scaled
					    				// by 0x11. Example: nibble 0xF adds 255 / 2 = 127, so a
					    				// channel tops out at 127 + 127 = 254.
					    				R /= 2;
					    				G /= 2;
					    				B /= 2;
				    		 			// filter strengh
					    				R += ((parameterTemp >> 8) & 0xF) * 0x11/2;
					    				G += ((parameterTemp >> 4) & 0xF) * 0x11/2;
					    				B += ((parameterTemp >> 0) & 0xF) * 0x11/2;
					    				data2[idxSub-2] = (byte) R;
					    				data2[idxSub-1] = (byte) G;
					    				data2[idxSub-0] = (byte) B; 
					    				break;
					    			}
					    			// -1 means no palette rule changed the color, so the bytes
					    			// already in data2 are kept.
					    			if(newColor != -1) {
					    				data2[idxSub - 2] = (byte) ((newColor >> 16) & 0xFF);
										data2[idxSub - 1] = (byte) ((newColor >> 8) & 0xFF);
										data2[idxSub - 0] = (byte) ((newColor >> 0) & 0xFF);	
					    			}
					    		}
					    		
					    		//CRC
					    		endoffchunk = endChunk;
					    		// The 256-entry CRC table is built on first use and reused for
					    		// every later colorized image in this call.
					    		if(crcTable == null) {
						    		crcTable = new int[256];
								
						    		for (i = 0; i < 256; i++) {
						    			crc = i;
						    			for (j = 0; j < 8; j++) {
						    				if ((1 & crc) == 1) {
						    					crc = TEST_POLYNOMIAL ^ (crc >> 1);
						    				} else {
						    					crc >>= 1;
						    				}
						    			}
						    			
						    			crcTable[(int) i] = (int) crc;
						    		}
					    		}
					    		crc32 = 0xFFFFFFFF;
					    		// The CRC covers the 4 tag bytes and the chunk data, and it is
					    		// written big-endian right after the data, where PNG keeps each
					    		// chunk's CRC; without this the decoder would see a changed chunk
					    		// with its old CRC.
					    		for(i = paletteBegin; i <= endoffchunk; i++) {
					    			crc32 = crcTable[(crc32 ^ data2[(int) i]) & 0xFF] ^ (crc32 >>> 8);
					    		}
					    		crc32 = crc32 ^ 0xFFFFFFFF;
					    		data2[endoffchunk + 1] = (byte) ((crc32 >> 24) & 0xFF);
					    		data2[endoffchunk + 2] = (byte) ((crc32 >> 16) & 0xFF);
					    		data2[endoffchunk + 3] = (byte) ((crc32 >> 8) & 0xFF);
					    		data2[endoffchunk + 4] = (byte) ((crc32 >> 0) & 0xFF);
							}
							img = Image.createImage(data2, 0, dataLength);
		    			}
	            	} catch(Throwable t) { HG.handleError(t, "Gfx.loadImages()\nloading image #" + idx); }
            		if(img != null) {
	        			// Stores the per-frame size. Example: a 96x32 image split into 3 by 1
	        			// frames gives 32x32.
	        			desc[IMAGE_PROPERTY_WIDTH] = (short) (img.getWidth() / desc[IMAGE_PROPERTY_FRAMES_X]);
	        			desc[IMAGE_PROPERTY_HEIGHT] = (short) (img.getHeight() / desc[IMAGE_PROPERTY_FRAMES_Y]);
            		}
            		// Called even when img is null; when it returns variants, variant 0 is the
            		// image stored for this id.
            		Image[] permutes = Game.createImagePermutations(idx, img);
            		if(permutes != null && permutes.length > 0) {
            			if(Gfx.imagePermutations == null) Gfx.imagePermutations = new Image[images.length][];
            			Gfx.imagePermutations[idx] = permutes;
            			img = permutes[0];
            		}
            		
            		images[idx] = img;
            	}

            	// Progress is reported for every id, including ids that were skipped.
            	if(loadingBar) HG.updateLoadingProgress(idx * 33 / images.length + loadingStateBegin);
			}
		} catch (Throwable t) { 
			HG.handleError(t,"Gfx.loadImages()");
		}
	}
	/**
	 * Builds a zero-padded three-digit path from the id plus an extension from the file type
	 * nibble. Example: id 7 as PNG gives "/007.png", id 123 as JPEG gives "/123.jpg"; other types
	 * get no extension.
	 */
	private static String createImageFilename(int idx) {
		String filename = "";
		if(idx < 10) {
			filename = "/00" + idx;
        }
        else if(idx < 100) {
        	filename = "/0" + idx;
        }
        else filename = "/" + idx;
        switch(imageTable[idx][IMAGE_PROPERTY_FLAGS] & 0xF) {
        case FILE_TYPE_PNG: filename += ".png"; break;
        case FILE_TYPE_JPEG: filename += ".jpg"; break;
        }
        return filename;
	}
	public static int getImageCount() {
		return imageTable.length;
	}
	public static boolean isImageAvailable(int idx) {
		return imageTable[idx] != null;
	}
	/**
	 * True only after loadImages has stored a non-null Image for the id.
	 */
	public static boolean isImageLoaded(int idx) {
		return images[idx] != null;
	}
	/**
	 * The value is the frame width once the image is loaded; before that it is 0 or the value
	 * copied from a parent row.
	 */
	public static int getImageWidth(int imageIdx) {
		return imageTable[imageIdx][IMAGE_PROPERTY_WIDTH];
	}
	public static int getImageHeight(int imageIdx) {
		return imageTable[imageIdx][IMAGE_PROPERTY_HEIGHT];
	}
	public static int getImageProperty(int imageIdx,int propIdx) {
		return imageTable[imageIdx][propIdx];
	}
	public static void setImageProperty(int imageIdx,int propIdx, int value) {
		// The value is cast to short, so anything outside -32768 to 32767 wraps.
		imageTable[imageIdx][propIdx] = (short)value;
	}
	public static int getImagePermutations(int imageID) {
		// Returns 0 when no image has variants or this id has none.
		return imagePermutations == null || imagePermutations[imageID] == null ? 0 : imagePermutations[imageID].length;
	}
	public static int getPermutedImageWidth(int imageIdx, int permutation) {
		// Divides the variant's width by the frame column count, the same way loadImages derives
		// the frame width of the base image.
		return imagePermutations == null ? 0 : imagePermutations[imageIdx][permutation].getWidth()/getImageProperty(imageIdx, IMAGE_PROPERTY_FRAMES_X);
	}
	public static int getPermutedImageHeight(int imageIdx, int permutation) {
		return imagePermutations == null ? 0 : imagePermutations[imageIdx][permutation].getHeight()/getImageProperty(imageIdx, IMAGE_PROPERTY_FRAMES_Y);
	}
	public static int[] getRgbDataOf( Image image) {
		int[] ret = null;
		// Pixels are filled in row-major order with a scan length equal to the image width.
		ret = new int[image.getWidth() * image.getHeight()];
		image.getRGB(ret, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return ret;
	}
	public static Image createRgbImage(int[] rgb,int width, int height, boolean hasAlpha) {
		return Image.createRGBImage(rgb, width, height, hasAlpha);
	}
	public static int getFrameIdX(int frameID) {
		// Frame ids pack the column into bits 0-3, the row into bits 4-7 and the transform into
		// bits 8-11. Example: 0x0021 is column 1, row 2.
		return (frameID>>0)&0xF;
	}
	public static int getFrameIdY(int frameID) {
		return (frameID>>4)&0xF;
	}
	public static int getFrameIdTransform(int frameID) {
		return (frameID>>8)&0xF;
	}
	public static int getFrameIdIndex(int frameID) {
		// Bit 0x4000 marks an index into frameTable held in the low 14 bits. Example: 0x4005 is
		// frame table entry 5; ids without the bit give -1.
		return (frameID & 0x4000) == 0 ? -1 : (frameID & 0x3FFF);
	}
	public static short createFrameId(int fx, int fy) {
		// Arguments are not masked, so a column above 15 spills into the row bits.
		return (short)((fx<<0)|(fy<<4));
	}
	public static short createFrameId(int fx, int fy, int transform) {
		return (short)((fx<<0)|(fy<<4)|(transform<<8));
	}
	public static int getFrameWidth(int imageID,int frameID) {
		// A table frame with a stored width of 0 falls back to the image's grid cell width,
		// matching drawImage.
		int ftIdx = getFrameIdIndex(frameID);
		int res;
		if(ftIdx != -1) {
			if((res = frameTable[ftIdx * FRAME_PROPERTY_COUNT + FRAME_PROPERTY_WIDTH]) != 0) {
				return res;
			}
		}
		res = Gfx.getImageWidth(imageID);
		return res;
	}
	public static int getFrameHeight(int imageID,int frameID) {
		int ftIdx = getFrameIdIndex(frameID);
		int res;
		if(ftIdx != -1) {
			if((res = frameTable[ftIdx * FRAME_PROPERTY_COUNT + FRAME_PROPERTY_HEIGHT]) != 0) {
				return res;
			}
		}
		res = Gfx.getImageHeight(imageID);
		return res;
	}

	public static int getFrameProperty(int frameID, int propertyID) {		
		int ftIdx = getFrameIdIndex(frameID);
		// Returns -1 for frame ids without a table index.
		return ftIdx != -1 ? frameTable[ftIdx * FRAME_PROPERTY_COUNT + propertyID] : -1;
	}
	/**
	 * Draws the whole image, not a frame, at the table's offset and anchor; an unloaded image
	 * draws nothing.
	 */
	public static void drawImage(Graphics g,int x, int y, int imageID) {
		Image img = images[imageID];
		if(img != null) {
			int[] desc = imageTable[imageID];
			g.drawImage(img, x+desc[IMAGE_PROPERTY_OFFSET_X], y + desc[IMAGE_PROPERTY_OFFSET_Y], desc[IMAGE_PROPERTY_ANCHOR]);
		}
	}
	public static void drawImage(Graphics g, int x, int y, int imageID, int frameID) {
		drawImage(g, x, y, imageID, frameID, 0);
	}
	public static void drawImage(Graphics g, int x, int y, int imageID, int frameID, int anchor) {
		if(imageID == -1) return;
		// Bits 16-23 of imageID select a variant and the low 16 bits are the image id. Example: (2
		// << 16) | 5 draws variant 2 of image 5.
		int permutation = (imageID>>16)&0xFF;

		imageID &= 0xFFFF;
		// Without variants for this id, the variant bits are ignored and the base image is used.
		if(imagePermutations == null || imagePermutations[imageID] == null) permutation = 0;
		if(!isImageLoaded(imageID) || frameID == -1)return;
		int[] desc = imageTable[imageID];
		//frame
		int ftIdx = getFrameIdIndex(frameID);
		// An anchor of 0 means the caller takes the anchor stored in the image table.
		if(anchor == 0) anchor = desc[IMAGE_PROPERTY_ANCHOR];
		int width,height;
		int frameX, frameY,transform;
		if(ftIdx == -1){
			int idxX = getFrameIdX(frameID);
			int idxY = getFrameIdY(frameID);
			transform = getFrameIdTransform(frameID);
			
			width = permutation == 0 ? desc[IMAGE_PROPERTY_WIDTH] : getPermutedImageWidth(imageID, permutation);
			height = permutation == 0 ? desc[IMAGE_PROPERTY_HEIGHT] : getPermutedImageHeight(imageID, permutation);
			
			// Grid frames are cut at column * width and row * height, using the variant's frame
			// size when a variant is drawn.
			frameX = idxX * width;
			frameY = idxY * height;
		}
		else {
			ftIdx *= FRAME_PROPERTY_COUNT;
			int keyFrameX = frameTable[ftIdx + FRAME_PROPERTY_FRAME_X];
			int keyFrameY = frameTable[ftIdx + FRAME_PROPERTY_FRAME_Y];
			width = frameTable[ftIdx + FRAME_PROPERTY_WIDTH];
			height = frameTable[ftIdx + FRAME_PROPERTY_HEIGHT];
			transform = frameTable[ftIdx + FRAME_PROPERTY_TRANSFORM];
			// Table frames carry their own draw offset, added before anchoring.
			x += frameTable[ftIdx + FRAME_PROPERTY_OFFSET_X];
			y += frameTable[ftIdx + FRAME_PROPERTY_OFFSET_Y];
			//if case frame size couldn't be found in frame table
			if(width == 0) {
				width = desc[IMAGE_PROPERTY_WIDTH];
				height = desc[IMAGE_PROPERTY_HEIGHT];
				frameX = keyFrameX*width;
				frameY = keyFrameY*height;
			}
			else {
				frameX = keyFrameX;
				frameY = keyFrameY;
			}
			
		}
		// Anchoring is applied here with the untransformed frame size, so drawRegion below always
		// gets TOP | LEFT.
		if(anchor != 0) {
			if((anchor&Graphics.HCENTER) != 0) {
				x -= width>>1;
			}
			else if((anchor&Graphics.RIGHT) != 0) {
				x -= width;
			}
			if((anchor&Graphics.VCENTER) != 0){
				y -= height>>1;
			}
			else if((anchor&Graphics.BOTTOM) != 0) {
				y -= height;
			}
		}
		// The image's own offset is applied after anchoring, so it shifts the anchored position.
		x+=desc[IMAGE_PROPERTY_OFFSET_X];
		y+=desc[IMAGE_PROPERTY_OFFSET_Y];

		
		// Skips frames lying fully right of or below the canvas, measured in translated
		// coordinates; the clip is not considered.
		if(x > canvasWidth - g.getTranslateX() || y > canvasHeight-g.getTranslateY())return;
		if(x + width + g.getTranslateX() < 0 || y + height+g.getTranslateY() < 0) return;
		g.drawRegion(permutation == 0 ? images[imageID] : imagePermutations[imageID][permutation], frameX, frameY,
				width, height, Config.GRAPHICS_USE_TRANSFORMS ? transform : 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
	public static final void drawTile(Graphics g, int x, int y, int imageID, int frameID) {
		// Unpacks column, row and transform from the low 12 bits; the frame table bit is not
		// honored here.
		drawTile(g,x,y,imageID,frameID&0xF, (frameID>>4)&0xF,(frameID>>8)&0xF);
	}
	/**
	 * Draws a grid cell at (x, y) as the top-left, with no variant bits, anchor, offsets or
	 * culling; imageID must be a plain index.
	 */
	public static final void drawTile(Graphics g,int x, int y, int imageID, int fx, int fy, int transform) {
		if(imageID == -1)return;
		Image image = images[imageID];
		int[] desc = imageTable[imageID];
	    if(image != null) {
	    	final int width=desc[IMAGE_PROPERTY_WIDTH], height=desc[IMAGE_PROPERTY_HEIGHT];
			g.drawRegion(image, fx*width, fy*height, 
					width, height, 
					transform, 
					x, y, 
					Graphics.TOP | Graphics.LEFT);
		}
	}
	public static short[] getAnimation(int index) {
		return animationTable[index];
	}
	/**
	 * Writes into object[index] onward: the frame is set to the first sequence entry and the step
	 * to ANIMATION_TABLE_SEQUENCE_BEGIN. The image id becomes the object's image offset plus the
	 * animation's image id unless that is -1. Passing -1 only stores -1, which stops
	 * updateAnimation.
	 */
	public static void setAnimation(short[] object, int index, int animation) {
		if(animation != -1) {
			short[] animTable = animationTable[animation];
			final short imageID = animTable[ANIMATION_TABLE_IMAGE_ID];
			object[index + ANIMATABLE_IMAGE_FRAME] = animTable[ANIMATION_TABLE_SEQUENCE_BEGIN];
			if(imageID != -1) {
				object[index + ANIMATABLE_IMAGE_ID] = (short) (object[index + ANIMATABLE_IMAGE_OFFSET] + imageID);
			}
			object[index + ANIMATABLE_ANIMATION_STEP] = ANIMATION_TABLE_SEQUENCE_BEGIN;
		}
		object[index + ANIMATABLE_ANIMATION_ID] = (short)animation;
	}
	/**
	 * Advances one step per call. At the end of the row an animation whose next id is itself
	 * restarts at the first frame; otherwise setAnimation switches to the next one. Example: a row
	 * of length 5 at step 4 goes to 5, which is at or past the length, so it wraps to step 2. A
	 * next id of -1 stops the animation on its last frame.
	 */
	public static void updateAnimation(short[] object, int index) {
		int animation = object[index + ANIMATABLE_ANIMATION_ID];
		if(animation != -1) {
			short[] animTable = animationTable[animation];
			short step = object[index + ANIMATABLE_ANIMATION_STEP];
			if((++step) >= animTable.length) {
				int next = animTable[ANIMATION_TABLE_NEXT_ANIM];
				if(next == animation) {
					object[index + ANIMATABLE_ANIMATION_STEP] = ANIMATION_TABLE_SEQUENCE_BEGIN;
					object[index + ANIMATABLE_IMAGE_FRAME] = animTable[ANIMATION_TABLE_SEQUENCE_BEGIN];
				}
				else setAnimation(object,index,next);
			}
			else {
				object[index + ANIMATABLE_IMAGE_FRAME] = animTable[step];
				object[index + ANIMATABLE_ANIMATION_STEP] = step;
			}
		}
	}
	
	
	/**
	 * Uses font id -1, so the default font draws at (x, y) with no table offsets.
	 */
	public static void drawString(Graphics g, int x, int y, String text, int color) {
		Gfx.drawString(g, x, y, text, -1, Graphics.TOP | Graphics.LEFT, 0, color, 0);
	}
	/**
	 * Align bits follow the MIDP values: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM. Any font id
	 * other than -1 indexes fontOffsets directly, so it must exist in the loaded font table.
	 */
	public static void drawString(Graphics g, int x, int y, String text, int fontID, int align, int style, int color1, int color2) {
		if(text != null) {
			final Font newFont;
			if(fontID == -1) {
				newFont = Font.getDefaultFont();
			}
			else {
				newFont = getFont(fontID);
				x += fontOffsets[fontID][0];
				y += fontOffsets[fontID][1];
			}
			if((align & 1) != 0) {
				x -= getStringWidth(text, newFont)>>1;
			}
			else if((align & 8) != 0) {
				x -= getStringWidth(text, newFont);
			}
			if((align & 2) != 0) {
				// With font id -1 the height is the default font height plus 1.
				y -= getFontHeight(fontID)>>1;
			}
			else if((align & 32) != 0) {
				y -= getFontHeight(fontID);
			}
			// The font is set only after measuring, since measuring reads the Font object and not
			// the graphics state.
			setFont(g,fontID);
			switch(style) {
			case Gfx.TEXT_STYLE_OUTLINED:
				//aligning for corner
				x++;
				g.setColor(color2);
				
				// Eight copies in color2 around the text, then the text in color1 on top; the x++
				// above pairs with defineTextbox moving x left by 1 and widening the box by 2.
				g.drawString(text, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
				
				g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				break;
			case Gfx.TEXT_STYLE_SHADOW_SO:
				g.setColor(color2);
				// The shadow is drawn first, one pixel down and right, so the main text covers it.
				g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				break;
			case Gfx.TEXT_STYLE_ETCHED:
				g.setColor(color1);
				// Etched reverses the color roles: color1 goes under the text, one pixel down and
				// right, and color2 is the face color.
				g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(color2);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				break;
			case Gfx.TEXT_STYLE_BLOCKY:
				g.setColor(color2);
				// Blocky draws color2 one pixel above the text, or two pixels above at
				// Config.SCALE greater than 2, so it looks thicker upward.
				if(Config.SCALE > 2) g.drawString(text, x, y - 2, Graphics.LEFT | Graphics.TOP);					
				g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);					
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);					
				break;
			default:
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}
	}
	
	/**Draws an integer as number
	 * 
	 * @param g The graphics context
	 * @param x Left bound
	 * @param y Upper bound
	 * @param number The number to be drawn
	 * @param align The alignment of the number as a combination of Graphics.TOP,LEFT etc...
	 * @param fontImage The image containing the digits in proper order, separated from each other
	 * @return the drawn width plus 2
	 */
	public static int drawNumber(Graphics g,int x, int y, int number, int align, int fontImage) {
		// Font 1 is fixed; with fontImage set, digits are frames of that image by column (digit n
		// is frame n) and the minus sign is frame 10.
		int font = 1;
		int width;
		if(fontImage != -1) width = getImageWidth(fontImage);
		else width = getStringWidth("0", getFont(font));
		int height;
		if(fontImage != -1) height = getImageHeight(fontImage);
		else height = getFontHeight(font);
		// Digits are drawn from least significant to most, moving one digit width left each time.
		int xWidth = -width;
		int result = 2;
		int tempInt;
		
		boolean negative = false;
		if(number < 0) {
			number = 0 - number;
			negative = true;
		}
		
		// With RIGHT the rightmost digit ends at x.
		if((align & Graphics.RIGHT) != 0) {
			x += xWidth;
		}
		else {
			//allow for centering
			tempInt = number;
			int stringWidth = 0;
			if(fontImage != -1) {
				// Counts digits after the first, so stringWidth is (digits - 1) * width.
				while((tempInt /= 10) > 0) {
					stringWidth += width;
				}
			}
			else {
				tempInt = number;
				int digit = tempInt % 10;
				int lastDigit;
				//calculating stringWidth
				while((tempInt /= 10) > 0) {
					stringWidth += width;
					lastDigit = digit;
					digit = tempInt %10;
				}
			}

			// Example: 345 with 6-pixel digits gives stringWidth 12; LEFT puts the digits at x+12,
			// x+6 and x, while HCENTER puts the last digit at x+3, so the three digits span x-9 to
			// x+9.
			if((align & Graphics.LEFT) != 0) {
				x += stringWidth;
			} else if((align & Graphics.HCENTER) != 0) {
				x += (stringWidth - width)/2;
			}
		}
		if((align & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		else if((align & Graphics.VCENTER) != 0) {
			y -= height/2;
		}
		int digit;
		
		// The font is set even when digits come from an image.
		setFont(g,font);
		// The do-while draws a single 0 for a number of 0.
		do {
			digit = number % 10;
			number /= 10;
			result+=width;
			if(fontImage != -1) {
				drawImage(g,x, y, fontImage, digit, Graphics.TOP | Graphics.LEFT);
				x+=xWidth;
			}
			else {
				g.drawChar((char)('0' + digit), x, y, Graphics.TOP | Graphics.LEFT);
				x+=xWidth;
			}
		} while(number > 0);
		
		// The minus sign goes one digit width left of the most significant digit, so with LEFT it
		// extends left of x.
		if(negative) {
			if(fontImage != -1) {
				drawImage(g,x, y, fontImage, 10, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawChar('-', x, y, Graphics.TOP | Graphics.LEFT);
			}
			result +=width;
		}
		
		// Example: 345 returns 2 + 3 * 6 = 20, and -345 returns 26.
		return result;
	}
	public  static int[] defineTextbox(int[] textbox,String text,int font,int x,int y, int width, int height,int align, int style, int color1, int color2){
		// A null array is replaced by a new 13-int array, which is returned; otherwise the given
		// array is filled in place.
		if(textbox == null) textbox = new int[13];
		int stringWidth = getStringWidth(text, getFont(font));
		
		switch(style) {
		case TEXT_STYLE_OUTLINED:
			stringWidth += 2;
			x--;
			break;
		}
		
		textbox[TEXTBOX_POSITION_X] = x;
		textbox[TEXTBOX_POSITION_Y] = y;
		textbox[TEXTBOX_WIDTH] = width;
		// A height of 0 or less takes the font height plus 2.
		textbox[TEXTBOX_HEIGHT] = height > 0 ? height : getFontHeight(font)+2;
		textbox[TEXTBOX_STRING_WIDTH] = stringWidth;
		textbox[TEXTBOX_STRING_HEIGHT] = getFontHeight(font);
		textbox[TEXTBOX_SCROLL_OFFSET] = 0;
		// Text wider than the box scrolls 2 pixels per step, and HCENTER and RIGHT (mask 9) are
		// cleared so scrolling starts from the left edge.
		textbox[TEXTBOX_SCROLL_SPEED] = stringWidth > width ? 2 : 0;
		textbox[TEXTBOX_ALIGN] = stringWidth > width ? align & ~9 : align;
		textbox[TEXTBOX_STYLE] = style;
		textbox[TEXTBOX_COLOR_1] = color1;
		textbox[TEXTBOX_COLOR_2] = color2;
		// Scrolling waits until drawTextbox has lowered this by 25 per unpaused draw, that is 40
		// draws from 1000.
		textbox[TEXTBOX_DELAY] = 1000;
		
		if(textbox[TEXTBOX_STRING_WIDTH] <= textbox[TEXTBOX_WIDTH]) {
			if((textbox[TEXTBOX_ALIGN] & Graphics.HCENTER) != 0) {
				// drawTextbox draws at x - offset, so a negative offset moves the anchor into the
				// box. Example: width 100 with HCENTER gives offset -50, so the text centers on x
				// + 50.
				textbox[TEXTBOX_SCROLL_OFFSET] = -(textbox[TEXTBOX_WIDTH]/2);
			}
			if((textbox[TEXTBOX_ALIGN] & Graphics.RIGHT) != 0) {
				textbox[TEXTBOX_SCROLL_OFFSET] = -textbox[TEXTBOX_WIDTH];
			}
		}	
		
		return textbox;
	}
	public static void drawTextbox(Graphics g, int[] textbox, String text, int font) {
		// Reads the layout set by defineTextbox; the text and font are passed again and must match
		// what was measured there.
		int x=textbox[0], y=textbox[1],width=textbox[2], height=textbox[3];
		final int pos_x, pos_y, clip_x, clip_width;
		int clip_y, clip_height;
		final int align;
		int offset;
		clip_x = pos_x = x;
		clip_y = y;
		clip_width = width;
		clip_height = height;
		y = pos_y = y;
		align = textbox[TEXTBOX_ALIGN];
		offset = textbox[TEXTBOX_SCROLL_OFFSET];
		//clipping
		
		if((align & Graphics.VCENTER) != 0) {
			// Vertical alignment moves the text's anchor inside the box; horizontal alignment is
			// handled through the scroll offset.
			y+=height/2;
		}
		else if((align & Graphics.BOTTOM) != 0) {
			y +=height;
		}
	
		int currentClipY = g.getClipY();
		int currentClipBottom = currentClipY + g.getClipHeight();
		// The box is cut to the caller's clip only vertically; horizontally the box replaces the
		// old clip, and the clip is left set to the box afterwards.
		if(currentClipY > clip_y) {
			int diff = currentClipY - clip_y;
			clip_y += diff;
			clip_height -= diff;
		}
		if(currentClipBottom < clip_y+clip_height) {
			int diff = clip_y + clip_height - currentClipBottom;
			clip_height -= diff;
		}
		// A box fully outside the vertical clip draws nothing and does not advance its scroll.
		if(clip_height > 0) {
			g.setClip(clip_x,clip_y,clip_width,clip_height);
			drawString(g, x - offset, y, text, font,  align, textbox[TEXTBOX_STYLE], textbox[TEXTBOX_COLOR_1], textbox[TEXTBOX_COLOR_2]);
			
			if(!HG.isPaused()) {
				if(textbox[TEXTBOX_DELAY] > 0) {
					textbox[TEXTBOX_DELAY] -=  25;
				}
				else {
					// The offset grows until it passes the string width, then jumps to -width so
					// the text comes in again from the right edge. Example: width 80 and string
					// width 200 go 0, 2, ... 202, then -80.
					offset += textbox[TEXTBOX_SCROLL_SPEED];
					if(offset > textbox[TEXTBOX_STRING_WIDTH]) offset = -textbox[TEXTBOX_WIDTH];
				}
				textbox[TEXTBOX_SCROLL_OFFSET] = offset;
			}
		}
	}
}
