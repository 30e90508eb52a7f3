package com.hg.j2me.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * MIDP drawing onto the android.graphics.Canvas of the current frame. The clip is kept here and
 * applied around each draw call, so the caller's own save levels on the canvas stay untouched.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/** Affine rows (a, b, c, d, e, f: x' = ax + by + c, y' = dx + ey + f) of each Sprite transform of a w x h region, c and f in units of w and h. */
	private static final int[][] TRANSFORMS = {
			{ 1, 0, 0, 0, 0, 1, 0, 0 },
			{ 1, 0, 0, 0, 0, -1, 0, 1 },
			{ -1, 0, 1, 0, 0, 1, 0, 0 },
			{ -1, 0, 1, 0, 0, -1, 0, 1 },
			{ 0, 1, 0, 0, 1, 0, 0, 0 },
			{ 0, -1, 0, 1, 1, 0, 0, 0 },
			{ 0, 1, 0, 0, -1, 0, 1, 0 },
			{ 0, -1, 0, 1, -1, 0, 1, 0 } };

	private android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private int color = 0xFF000000;
	private Font font = Font.getDefaultFont();
	private int clipX, clipY, clipWidth, clipHeight;

	public Graphics() {
	}

	/** Draws onto c from now on, with the clip reset to the whole of c. */
	public void setCanvas(android.graphics.Canvas c) {
		canvas = c;
		setClip(0, 0, c.getWidth(), c.getHeight());
	}

	public android.graphics.Canvas getCanvas() {
		return canvas;
	}

	/** 0xRRGGBB, drawn opaque. */
	public void setColor(int rgb) {
		color = 0xFF000000 | rgb;
	}

	public void setFont(Font f) {
		font = (f != null) ? f : Font.getDefaultFont();
	}

	public void fillRect(int x, int y, int w, int h) {
		fillRect(x, y, w, h, 255);
	}

	/** Fills with the current colour at the given alpha (0-255). */
	public void fillRect(int x, int y, int w, int h, int alpha) {
		if (w <= 0 || h <= 0 || !beginDraw()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRect(x, y, x + w, y + h, paint);
		canvas.restore();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
		} else if (beginDraw()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0);
			paint.setColor(color);
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
			canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
			canvas.restore();
		}
	}

	public void drawString(String s, int x, int y, int anchor) {
		if (s == null || !beginDraw()) {
			return;
		}
		font.applyTo(textPaint);
		textPaint.setColor(color);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int width = font.stringWidth(s);
		float left = x - ((anchor & HCENTER) != 0 ? width / 2 : (anchor & RIGHT) != 0 ? width : 0);
		float baseline = (anchor & BOTTOM) != 0 ? y - fm.descent
				: (anchor & BASELINE) != 0 ? y
				: (anchor & VCENTER) != 0 ? y - (fm.ascent + fm.descent) / 2 : y - fm.ascent;
		canvas.drawText(s, left, baseline, textPaint);
		canvas.restore();
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Draws the w x h region at (xSrc, ySrc) after the Sprite transform; the anchor places the
	 * transformed box. An unknown transform draws the region as it is.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor) {
		if (w <= 0 || h <= 0 || !beginDraw()) {
			return;
		}
		int[] t = TRANSFORMS[transform >= 0 && transform < TRANSFORMS.length ? transform : 0];
		int tw = t[0] != 0 ? w : h;
		int th = t[0] != 0 ? h : w;
		int left = xDest - ((anchor & HCENTER) != 0 ? tw / 2 : (anchor & RIGHT) != 0 ? tw : 0);
		int top = yDest - ((anchor & VCENTER) != 0 ? th / 2 : (anchor & BOTTOM) != 0 ? th : 0);
		matrixValues[0] = t[0];
		matrixValues[1] = t[1];
		matrixValues[2] = left + t[2] * w + t[3] * h;
		matrixValues[3] = t[4];
		matrixValues[4] = t[5];
		matrixValues[5] = top + t[6] * w + t[7] * h;
		matrix.setValues(matrixValues);
		canvas.concat(matrix);
		srcRect.set(xSrc, ySrc, xSrc + w, ySrc + h);
		dstRect.set(0, 0, w, h);
		canvas.drawBitmap(src.getBitmap(), srcRect, dstRect, null);
		canvas.restore();
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipWidth = Math.max(w, 0);
		clipHeight = Math.max(h, 0);
	}

	/** Narrows the clip to its intersection with the given rectangle. */
	public void clipRect(int x, int y, int w, int h) {
		int right = Math.min(clipX + clipWidth, x + w);
		int bottom = Math.min(clipY + clipHeight, y + h);
		clipX = Math.max(clipX, x);
		clipY = Math.max(clipY, y);
		setClip(clipX, clipY, right - clipX, bottom - clipY);
	}

	public int getTranslateX() {
		return 0;
	}

	public int getTranslateY() {
		return 0;
	}

	/** Saves the canvas and applies the clip; false, with nothing saved, when the clip is empty. */
	private boolean beginDraw() {
		if (canvas == null || clipWidth == 0 || clipHeight == 0) {
			return false;
		}
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		return true;
	}
}
