package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

/**
 * Text of a Smartbox that types itself in, a character at a time, until it is finished or
 * setFinished shows all of it. It runs on HG.NOW, as game time stands while a box is open.
 */
public class SmartboxGrowString {

	/** Time per character for the default speed (props[4] == 0). */
	private static final int DEFAULT_CHAR_TIME = 25;

	public int totalHeight;

	private final String[] lines;
	private final int totalLength;
	private final int font;
	private final int style;
	private final int color1;
	private final int color2;
	private final int charTime;
	private final int startTime;
	private boolean finished;

	/** props is a BoxHandler.props row; its values are copied, as the row is overwritten later. */
	public SmartboxGrowString(String text, int[] props, int width) {
		font = props[Smartbox.CONTENT_DATA_TEXT_FONT];
		style = props[Smartbox.CONTENT_DATA_TEXT_STYLE];
		color1 = props[Smartbox.CONTENT_DATA_TEXT_COLOR_FG];
		color2 = props[Smartbox.CONTENT_DATA_TEXT_COLOR_BG];
		charTime = style > 0 ? style : DEFAULT_CHAR_TIME;
		lines = Language.breakLines(text, Gfx.getFont(font), width);
		int length = 0;
		for (String line : lines) {
			length += line.length();
		}
		totalLength = length;
		totalHeight = lines.length * Gfx.getFontHeight(font);
		startTime = HG.NOW;
	}

	public boolean isFinished() {
		if (!finished && (HG.NOW - startTime) / charTime >= totalLength) {
			finished = true;
		}
		return finished;
	}

	public void setFinished() {
		finished = true;
	}

	/** Draws the text shown so far, top left at x, y. */
	public void draw(Graphics g, int x, int y) {
		int shown = isFinished() ? totalLength : (HG.NOW - startTime) / charTime;
		int lineHeight = Gfx.getFontHeight(font);
		for (int i = 0; i < lines.length && shown > 0; i++) {
			String line = lines[i].length() <= shown ? lines[i] : lines[i].substring(0, shown);
			shown -= lines[i].length();
			Gfx.drawString(g, x, y + i * lineHeight, line, font, Graphics.LEFT | Graphics.TOP, 0, color1, color2);
		}
	}
}
