package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.menu.IMenuItem;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.lcdui.Graphics;

/**
 * Base of the menu items: the menu it belongs to, selection, enabling and a height, by default
 * one line of the menu font with some room around it.
 */
public abstract class AbstractItem implements IMenuItem {

	protected Menu menu;
	protected boolean isSelectable;
	protected int height;

	private boolean selected;
	private boolean enabled = true;

	public AbstractItem() {
		height = Gfx.getFontHeight(3) + Config.SCALE * 20 / 8;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public int getHeight() {
		return height;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void revalidate() {
	}

	public abstract void draw(Graphics g);

	public boolean onClick() {
		return false;
	}

	public boolean onKeyPressed(int vkey, boolean doubleClick, boolean repeat) {
		return false;
	}

	public boolean onPointerPressed(int x, int y, boolean performedClick) {
		return false;
	}

	public boolean onPointerMoved(int toX, int toY, int fromX, int fromY) {
		return false;
	}
}
