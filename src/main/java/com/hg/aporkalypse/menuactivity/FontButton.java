/*
 * Button that can take its typeface from a TrueType asset named by a "fontname" XML attribute, and
 * can shrink its text to fit its width when "textautoscale" is true. Both attributes are read
 * once, by the constructors that receive an AttributeSet. onSizeChanged does the fitting on every
 * size change, first undoing any earlier shrink recorded in originalTextSize. While pressed, the
 * whole button is drawn slightly smaller around its centre.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import java.util.HashMap;

public class FontButton extends Button {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String FONTFACE_ATTRIBUTE_NAME = "fontname";
	private static final String FONTFILE_ENDING = ".ttf";
	private static final String TEXT_AUTOMATIC_SCALING = "textautoscale";
	
	/**
	 * How much of the available width can be used for the text
	 */
	private static final float MAX_PERCENTAGE_OF_WIDTH = 90;
	
	/**
	 * To which extent it shall be scaled down the original text size
	 * in percent.
	 */
	private static final float MIN_PERCENTAGE_OF_ORIGINAL_TEXT_SIZE = 50;
	
	/**
	 * Used to visualize button presses
	 */
	public static final float PRESSED_SCALE_FACTOR = 0.95f;
	
	// ===========================================================
	// Fields
	// ===========================================================

	
	/**
	 * Fonts looked up by name before loading them from the assets.
	 */
	private static HashMap<String, Typeface> readyFonts = null;
	
	/**
	 * Set only from the textautoscale attribute; when false, onSizeChanged leaves the text size
	 * alone.
	 */
	private boolean useTextAutomaticScaling = false;
	
	/**
	 * negative value means that no attempt of scaling the size has been done yet
	 */
	float originalTextSize = -1f;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public FontButton(Context context, AttributeSet set) {
		super(context, set);
		
		readAttributes(set);
	}
	
	public FontButton(Context context, AttributeSet set, int i) {
		super(context, set, i);
		readAttributes(set);
	}
	
	/**
	 * No AttributeSet is read here, so the default typeface is kept and automatic scaling stays
	 * off.
	 */
	public FontButton(Context context) {
		super(context);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	private void readAttributes(final AttributeSet set) {

		String fontname = null;
		
		final int count = set.getAttributeCount();
		String attrName;
		// The loop does not stop at a match because both fontname and textautoscale must be found;
		// if fontname appears twice, the last one wins.
		for ( int i = 0; i < count; i++ ) {
			attrName = set.getAttributeName(i);
			if (FONTFACE_ATTRIBUTE_NAME.equalsIgnoreCase(attrName)) {
				
				fontname = set.getAttributeValue(i);
				
				// A string resource reference replaces the raw value with its resolved text; -1
				// marks a plain literal.
				final int resId = set.getAttributeResourceValue(i, -1);
				if ( resId != -1 ) {
					fontname = getResources().getString(resId);
				}

			}
			
			if (TEXT_AUTOMATIC_SCALING.equalsIgnoreCase(attrName)) {
				useTextAutomaticScaling = set.getAttributeBooleanValue(i, false);
			}
		}

		try {
			Typeface font = null;

			if (fontname != null) {
				// The map is created on first use and the lookup is skipped that time; on any miss
				// the font is loaded from assets as the name plus .ttf.
				if (FontButton.readyFonts == null) {
					FontButton.readyFonts = new HashMap<String, Typeface>();
				} else {
					font = FontButton.readyFonts.get(fontname);
				}

				if (font == null) {
					font = Typeface.createFromAsset(getContext().getAssets(),
							fontname + FontButton.FONTFILE_ENDING);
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
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if ( !useTextAutomaticScaling ) {
			super.onSizeChanged(w, h, oldw, oldh);
		} else  {
			// Restoring the unscaled size first means every measurement starts from the original,
			// so repeated size changes do not keep shrinking the text.
			if ( originalTextSize != -1f ) {
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
				originalTextSize = -1f;
			}
			
			super.onSizeChanged(w, h, oldw, oldh);

			Paint p = new Paint();
			p.setTypeface(this.getTypeface());
			p.setTextSize(this.getTextSize());
			p.setTextScaleX(this.getTextScaleX());

			float textLength = p.measureText(this.getText().toString());
			// Example: w = 200 allows 180 px. Text measuring 300 px at size 30 gets 30*180/300 =
			// 18, which is above the floor of 15, so 18 is applied. Text measuring 400 px would
			// need 13.5, which is below the floor, so the size stays 30.
			if ( textLength > w*MAX_PERCENTAGE_OF_WIDTH/100 ) {

				float newTextLenth = w*MAX_PERCENTAGE_OF_WIDTH/100;
				originalTextSize = this.getTextSize();
				float newTextSize = (originalTextSize*newTextLenth)/textLength;

				float minAllowedTextSize = 
					(originalTextSize*MIN_PERCENTAGE_OF_ORIGINAL_TEXT_SIZE)/100;

				if ( newTextSize > minAllowedTextSize ) {
					this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if ( isPressed() ) {
			// Restoring to this count keeps the scale from leaking into later drawing on the
			// canvas.
			int cStore = canvas.save();
			 
			canvas.scale(PRESSED_SCALE_FACTOR, PRESSED_SCALE_FACTOR, this.getWidth() / 2f, this.getHeight() / 2f);
			super.draw(canvas);
			
			canvas.restoreToCount(cStore);
		} else {
			super.draw(canvas);
		}
	}
}
