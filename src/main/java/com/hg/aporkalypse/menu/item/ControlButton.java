package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.game.MenuControls;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

/**
 * The label of a key on a controls page, placed at an offset from the last control image.
 */
public class ControlButton extends AbstractItem {

	private final String label;
	private final int offsetX;
	private final int offsetY;

	public ControlButton(int label, int offsetX, int offsetY) {
		this.label = Language.get(label);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		height = 0;
	}

	public void draw(Graphics g) {
		Gfx.drawString(g, MenuControls.controlImageX + offsetX, MenuControls.controlImageY + offsetY, label, 1,
				Graphics.HCENTER | Graphics.TOP, 1, Gfx.getColor(15), Gfx.getColor(16));
	}
}
