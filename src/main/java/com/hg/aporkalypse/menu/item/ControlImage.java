package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * An image of a controls page, centred in the item; it remembers where it was last drawn.
 */
public class ControlImage extends AbstractItem {

	private final int image;
	private final int frame;
	private int controlImageX;
	private int controlImageY;

	public ControlImage(int image, int frame) {
		this.image = image;
		this.frame = frame;
	}

	public void revalidate() {
		height = Gfx.getFrameHeight(image, frame);
	}

	public void draw(Graphics g) {
		controlImageX = Menu.currentItemX + Menu.currentItemWidth / 2;
		controlImageY = Menu.currentItemY;
		Gfx.drawImage(g, controlImageX, controlImageY, image, frame, Graphics.HCENTER | Graphics.TOP);
	}

	public int getControlImageX() {
		return controlImageX;
	}

	public int getControlImageY() {
		return controlImageY;
	}
}
