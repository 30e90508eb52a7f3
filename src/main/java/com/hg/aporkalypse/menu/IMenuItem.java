package com.hg.aporkalypse.menu;

import com.hg.j2me.lcdui.Graphics;

/**
 * An entry of a {@link Menu}.
 */
public interface IMenuItem {

	int getHeight();

	void draw(Graphics g);

	void setMenu(Menu menu);

	/** Lays the item out for its menu's current area. */
	void revalidate();

	boolean isSelectable();

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isEnabled();

	boolean onClick();

	boolean onKeyPressed(int vkey, boolean doubleClick, boolean repeat);

	boolean onPointerPressed(int x, int y, boolean performedClick);

	boolean onPointerMoved(int toX, int toY, int fromX, int fromY);
}
