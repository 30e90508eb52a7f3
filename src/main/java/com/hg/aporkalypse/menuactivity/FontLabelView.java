/*
 * Text label that takes its typeface from a TrueType asset named by a "fontname" XML attribute,
 * read once in the constructors that receive an AttributeSet; any failure while loading leaves the
 * default typeface.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class FontLabelView extends TextView {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String FONTFACE_ATTRIBUTE_NAME = "fontname";
	private static final String FONTFILE_ENDING = ".ttf";
	
	// ===========================================================
	// Fields
	// ===========================================================

	
	/**
	 * Fonts looked up by name before loading them from the assets.
	 */
	private static HashMap<String, Typeface> readyFonts = null;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public FontLabelView(Context context, AttributeSet set) {
		super(context, set);
		
		readAttributes(set);
	}
	
	public FontLabelView(Context context, AttributeSet set, int i) {
		super(context, set, i);
		readAttributes(set);
	}
	
	/**
	 * No attributes are read here, so the label keeps the default typeface.
	 */
	public FontLabelView(Context context) {
		super(context);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	private void readAttributes(final AttributeSet set) {

		String fontname = null;

		final int count = set.getAttributeCount();
		String attrName;
		for (int i = 0; i < count; i++) {
			attrName = set.getAttributeName(i);
			// Only the first fontname attribute counts, because the loop breaks once it is
			// handled; a string resource reference replaces the literal value.
			if (FONTFACE_ATTRIBUTE_NAME.equalsIgnoreCase(attrName)) {
				fontname = set.getAttributeValue(i);
				final int resId = set.getAttributeResourceValue(i, -1);
				if (resId != -1) {
					fontname = getResources().getString(resId);
				}

				break;
			}
		}

		try {
			Typeface font = null;

			if (fontname != null) {
				// On the first call the map is only created; later calls consult it, and a missing
				// entry falls back to loading the name plus .ttf from the assets.
				if (FontLabelView.readyFonts == null) {
					FontLabelView.readyFonts = new HashMap<String, Typeface>();
				} else {
					font = FontLabelView.readyFonts.get(fontname);
				}

				if (font == null) {
					font = Typeface.createFromAsset(getContext().getAssets(),
							fontname + FontLabelView.FONTFILE_ENDING);
				}

				if (font != null) {
					this.setTypeface(font);
				}
			}
		} catch (Exception e) {
			// If there is an error e.g. the font file is not found
			// The widget will be created with the default Type Face
		}

	}
}
