/*
 * Holds a string, either given or looked up by text id, and re-breaks it to the menu area width on
 * revalidate. It draws those lines through the owning menu. revalidate needs setMenu first,
 * because it reads menu.menuAreaWidth.
 */
package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

/**
 * A text, broken into lines across the menu area; not selectable.
 */
public class Text extends AbstractItem {

	protected String text;
	protected String[] lines = new String[0];
	protected int font = 1;
	protected int style = 1;
	protected int color1 = Gfx.getColor(15);
	protected int color2 = Gfx.getColor(16);

	public Text(int textId) {
		this(Language.get(textId));
	}

	public Text(String text) {
		this.text = text;
	}

	public Text(String text, int font) {
		this(text);
		this.font = font;
	}

	public void revalidate() {
		lines = Language.breakLines(text, Gfx.getFont(font), menu.menuAreaWidth);
		// Height follows the line count, e.g. 3 lines of a 20 px font give 60.
		height = lines.length * Gfx.getFontHeight(font);
	}

	public void draw(Graphics g) {
		menu.drawItemText(g, lines, 0, lines.length, font, Graphics.LEFT, style, color1, color2);
	}
}
