package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

public class Field {
	/** Height of the top of this field; the image is drawn raised by it. */
	public int heightTop = 0;
	public int type = Block.NONE;
	/** Height where the foundation of this field begins. */
	private int heightLow = 0;
	
	public void draw(final Graphics g, final int posX, final int posY) {
		// Types 0 and below draw nothing. A positive type indexes Block.info directly, so
		// Block.sortInfo must have run first.
		if (this.type<=0){ //nichts zu zeichnen
			return;
		} else {
			int image = Block.info[this.type][1];
			// heightTop 2 moves the image up by 2*Map.TILE_DEPTH pixels.
			Gfx.drawImage(g, posX, posY-this.heightTop*Map.TILE_DEPTH, image);

		}
	}
	
	public void revalidate(Field[][] field, final int mapX, final int mapY) {
		//beginne immer bei linkem Block;
		if (mapX>0) {
			if (heightTop < field[mapX-1][mapY].heightLow) {
			} else if (heightTop < field[mapX-1][mapY].heightTop) {
			} else if (heightTop > field[mapX-1][mapY].heightTop) {
			}
		}
	}

}
