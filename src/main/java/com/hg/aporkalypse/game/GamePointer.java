/*
 * Keeps one pointer hit rectangle per BOX_ id in a lazily created shared instance; game code fills
 * areas with set and tests them with hits or reads them through the getters. reset zeroes every
 * area, so hits returns false for all until they are set again.
 */
package com.hg.aporkalypse.game;

public class GamePointer {
	
	public static final int	BOX_LSK           = 0;
	public static final int	BOX_RSK           = 1;
	public static final int	BOX_ACTION        = 2;
	public static final int	BOX_PAUSE         = 3;
	public static final int	BOX_SAVE          = 4;
	public static final int	BOX_LOAD          = 5;
	public static final int	BOX_RESTART       = 6;
	public static final int	BOX_SETTINGS      = 7;
	public static final int	BOX_QUIT          = 8;
	public static final int	BOX_VIRUAL_PAD    = 9;
	public static final int	BOX_PAD_SWITCH    = 10;
	
	private static final int		BOX_COUNT         = 11;
	
	private static final int		POS_X             = 0;
	private static final int		POS_Y             = 1;
	private static final int		WIDTH             = 2;
	private static final int		HEIGHT            = 3;
	
	private static final int		FIELD_COUNT       = 4;
	
	/**
	 * Each of the 11 areas holds x, y, width and height at POS_X, POS_Y, WIDTH and HEIGHT.
	 */
	private int[][]				boxes             = null;
	
	private static GamePointer	instance          = null;
	
	public GamePointer() {
		super();
		boxes = new int[BOX_COUNT][FIELD_COUNT];
	}
	
	public static GamePointer getInstance() {
		if (instance == null) {
			instance = new GamePointer();
		}
		return instance;
	}
	
	public void reset() {
		for(int[] box: this.boxes) {
			box[0] = 0;
			box[1] = 0;
			box[2] = 0;
			box[3] = 0;
		}
	}
	
	/**
	 * Edges count as inside: an area at x 10 with width 30 accepts x from 10 to 40. Ids outside 0
	 * to 10 and areas with width 0 or less never hit.
	 */
	public boolean hits(int boxId, int x, int y) {
		
		if( boxId >= 0 && boxId  < BOX_COUNT ) {
			if( boxes[boxId][WIDTH] > 0) {
				return (boxes[boxId][POS_X] <= x && x <= (boxes[boxId][POS_X] + boxes[boxId][WIDTH])
									&& boxes[boxId][POS_Y] <= y && y <= (boxes[boxId][POS_Y] + boxes[boxId][HEIGHT]));
			}
		}
		
		return false;
	}
	
	/**
	 * Neither this nor the getters check the id, so an id outside 0 to 10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void set(int boxId, int x, int y, int width, int height) {

		boxes[boxId][POS_X] = x;
		boxes[boxId][POS_Y] = y;
		boxes[boxId][WIDTH] = width;
		boxes[boxId][HEIGHT] = height;
	}

	public int getBoxX(int boxId) {
		return this.boxes[boxId][POS_X];
	}

	public int getBoxY(int boxId) {
		return this.boxes[boxId][POS_Y];
	}
	
	public int getBoxWidth(int boxId) {
		return this.boxes[boxId][WIDTH];
	}

	public int getBoxHeight(int boxId) {
		return this.boxes[boxId][HEIGHT];
	}
	
}
