/*
 * Wraps an Android Bitmap as a MIDP-style image that can only be built through static factories:
 * from a classpath asset stream, from raw PNG bytes, from a drawable of the game activity, or from
 * an ARGB int array. The three decoding factories turn a failed decode into an exception rather
 * than hand back an image holding null. Once built, the image is read through its width, height
 * and getRGB, each of which passes straight to the bitmap.
 */
package com.hg.j2me.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.j2me.J2MEActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * An immutable image held as an Android bitmap.
 */
public class Image {

	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The underlying bitmap itself is returned, not a copy, so a caller holding it sees the same
	 * pixels this image draws.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** A PNG at name under the assets folder, where the game's data files are read too. */
	public static Image createImage(String name) throws IOException {
		// The path is absolute from the classpath root, so name must start with a slash: "/a.png"
		// becomes "/assets/a.png", while "a.png" would look for "/assetsa.png".
		InputStream in = Image.class.getResourceAsStream("/assets" + name);
		if (in == null) {
			throw new IOException("no image " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + name);
			}
			return new Image(bitmap);
		} finally {
			// Closed in finally, so the stream is released whether decoding succeeds or throws.
			in.close();
		}
	}

	/** PNG bytes, decoded without density scaling. */
	public static Image createImage(byte[] data, int offset, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new Image(bitmap);
	}

	/** A drawable of the game activity; map images come from its map resources and their density. */
	public static Image createImage(int resId, boolean mapResource) {
		// Zero is not a valid Android resource id, so it is rejected before any resources are
		// looked up.
		if (resId == 0) {
			throw new IllegalArgumentException("no drawable");
		}
		J2MEActivity activity = J2MEActivity.getInstance();
		Resources res = mapResource ? activity.getMapResources() : activity.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		if (bitmap == null) {
			throw new IllegalArgumentException("drawable " + resId + " is no bitmap");
		}
		return new Image(bitmap);
	}

	public static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
		int[] pixels = argb;
		// Without alpha processing, each pixel is forced opaque in a fresh array, leaving the
		// caller's array untouched; 0x00112233 becomes 0xFF112233. Here argb must hold at least
		// width * height entries.
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		// The pixels are written from offset, with scanlength ints between the starts of rows; the
		// requested region must lie inside the bitmap.
		bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
	}
}
