/*
 * SeekBar that paints its own track as a white four-cornered shape and draws the XML background
 * bitmap as a thumb that slides with progress. The constructor copies the corner fractions, nudges
 * some of them at random so instances differ slightly, and takes the background bitmap out of
 * normal background drawing. onDraw builds the shape path once, then paints track and thumb; draw
 * adds a nine-patch highlight beneath everything while the view is selected or focused.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.hg.aporkalypse.R;
import com.hg.aporkalypse.util.Util;

public class LongStretchView extends SeekBar {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final float[] POINTS_X = {0.01f,0.99f,0.99f,0.01f};
	private static final float[] POINTS_Y = {0.33f,0.01f,0.99f,0.66f};
	
	// ===========================================================
	// Fields
	// ===========================================================

	private NinePatchDrawable mBDPsx = null;
	
	private Path mBackgroundPath = null;

	private Paint mPaint = null;
	
	private BitmapDrawable mBackground = null;
	
	/**
	 * Per-instance copies, so the random nudges below never change the shared constants.
	 */
	private float[] pointsX = new float[POINTS_X.length];
	private float[] pointsY = null;
		
	// ===========================================================
	// Constructors
	// ===========================================================

	public LongStretchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		System.arraycopy(POINTS_X, 0, pointsX, 0, pointsX.length);
		pointsY = new float[POINTS_Y.length];
		System.arraycopy(POINTS_Y, 0, pointsY, 0, pointsY.length);
		
		// slightly vary the shape of the background
		switch (Util.random(4)) {
			case 0:
				pointsX[0] += 0.01f;
				pointsX[2] += 0.01f;
				break;
			case 1:
				pointsX[0] += 0.02f;
				pointsX[1] += 0.01f;
				break;
			case 2:
				pointsX[3] += 0.01f;
				pointsX[1] += 0.01f;
				break;
			case 3:
				pointsX[0] += 0.01f;
				pointsX[1] -= 0.01f;
				break;
		}					
		
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);

		// The bitmap is kept for onDraw and removed as the background so it is not also stretched
		// across the view; padding of 30% of its width on each side keeps the track inside it.
		if ( getBackground() instanceof BitmapDrawable ) {
			mBackground = (BitmapDrawable) getBackground();			
			setBackgroundDrawable(null);
			
			final int bWidth = mBackground.getBitmap().getWidth();
			
			setThumbOffset(bWidth/2);
			setPadding(Math.round(bWidth*0.3f), 0, Math.round(bWidth*0.3f), 0);
		}
		
		mBDPsx = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.psx_selector);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	protected void onDraw(Canvas canvas) {

		if ( mBackgroundPath == null ) {
			final BitmapDrawable bd = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.but_music);
			
			final float thumbW = bd.getBitmap().getWidth();
			// The track spans the width minus 30% of the but_music bitmap width on each side,
			// matching the constructor's padding. Vertically, a height of 100 gives h = 50 and y
			// from 25 to 75, so a 0.33 corner sits at 25 + 16.5 = 41.5.
			final float w = getWidth() - 0.6f*thumbW;
			final float h = (getHeight()/2f);
			
			Path path = new Path();
			// Starting at the last corner lets the loop visit every corner and end back where it
			// began.
			path.moveTo(thumbW*0.3f + pointsX[pointsX.length-1] * w, (h/2) + pointsY[pointsY.length-1] * h);
			for ( int i = 0; i < pointsX.length; i++ ) {
				path.lineTo(thumbW*0.3f + pointsX[i] * w, (h/2) + pointsY[i] * h);
			}
			
			path.close();
			
			mBackgroundPath = path;
		}
		
		canvas.drawPath(mBackgroundPath, mPaint);

		if ( mBackground != null ) {
			Bitmap mBitmap = mBackground.getBitmap();
			final float width = getWidth()-mBitmap.getWidth();
			// Example: progress 50 of max 100, width 300 and a 60 px bitmap give posX = 50*240/100
			// = 120, which keeps the bitmap inside the view at both ends.
			final float posX = (getProgress() * width) 
								/ getMax();
			
			canvas.drawBitmap(mBitmap, posX, 0, null);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		
		// Drawn before super.draw, so the highlight sits beneath everything the SeekBar draws.
		if ( isSelected() || isFocused() ) {
			mBDPsx.setBounds(0, 0, getWidth(), getHeight());
			mBDPsx.draw(canvas);
		}
		
		super.draw(canvas);
	}
}
