/*
 * Maps MIDP face, style and size flags onto an Android Paint. getHeight picks one of three static
 * pixel heights by the size bits, and applyTo scales the text size so the ascent-to-descent span
 * matches that height. Width queries reuse the font's single measuring Paint, hence their
 * synchronization. Heights set by setFontDimensions apply to every font, including ones already
 * created.
 */
package com.hg.j2me.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font drawn with an Android typeface. Its line height is the pixel height set for its size
 * by setFontDimensions.
 */
public class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	private static int smallHeight = 16;
	private static int mediumHeight = 20;
	private static int largeHeight = 24;

	private final int face;
	private final int style;
	private final int size;
	private final Paint measure = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	/** The pixel heights of SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE. */
	public static void setFontDimensions(int small, int medium, int large) {
		smallHeight = small;
		mediumHeight = medium;
		largeHeight = large;
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public int getHeight() {
		// LARGE is tested before SMALL, so a size with both bits counts as large. SIZE_MEDIUM is 0
		// and falls through to the medium height.
		return (size & SIZE_LARGE) != 0 ? largeHeight : (size & SIZE_SMALL) != 0 ? smallHeight : mediumHeight;
	}

	public synchronized int charWidth(char ch) {
		applyTo(measure);
		return Math.round(measure.measureText(String.valueOf(ch)));
	}

	public synchronized int stringWidth(String s) {
		applyTo(measure);
		return Math.round(measure.measureText(s));
	}

	/** Sets typeface, underline and a text size whose line height is getHeight(). */
	void applyTo(Paint paint) {
		Typeface base = (face & FACE_PROPORTIONAL) != 0 ? Typeface.SANS_SERIF
				: (face & FACE_MONOSPACE) != 0 ? Typeface.MONOSPACE : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(base, style & (STYLE_BOLD | STYLE_ITALIC)));
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		paint.setTextSize(100);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The font is measured at size 100, then scaled. If ascent to descent spans 117 px at size
		// 100 and the height is 20, the size becomes 2000 / 117, about 17.1.
		paint.setTextSize(getHeight() * 100 / (fm.descent - fm.ascent));
	}
}
