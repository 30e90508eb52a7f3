package com.hg.aporkalypse.menu.item;

import com.hg.j2me.lcdui.Graphics;

/**
 * The invisible link of a controls page to its neighbouring pages (menu states, -1 for none).
 */
public class ControlNext extends AbstractItem {

	private final int nextMenu;
	private final int prevMenu;

	public ControlNext(int nextMenu, int prevMenu) {
		this.nextMenu = nextMenu;
		this.prevMenu = prevMenu;
		height = 0;
	}

	public int getNextMenu() {
		return nextMenu;
	}

	public int getPrevMenu() {
		return prevMenu;
	}

	public void draw(Graphics g) {
	}
}
