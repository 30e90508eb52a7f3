/*
 * Draws pale light streaks that appear around a point below the view's middle and shrink in toward
 * it. Up to 100 four-point paths live in fixed slots; each animation step fills a few free slots
 * and scales every live path toward the center by 0.9, while onDraw only paints them. A slot's
 * lineX value is its remaining life: it is set to the view width on spawn, multiplied by 0.9 each
 * step, and the slot is freed once it drops below 2.5.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class MenuBgFlashyView extends View implements AnimationController.AnimationStepListener {
	
	/**
	 * ARGB with alpha 0x7F is white at about half opacity, so overlapping streaks stay visible.
	 */
	private static final int BLOT_COLOR = 0x7FFFFFFF;
	private static final float SCALE_SPEED = 0.9f;
	private static final int MAX_FLASH_PER_FRAME = 3;
	private static Random rnd = new Random();
	private static int MAX_PATH = 100;
	
	/**
	 * Guarded by synchronized(this) because onSizeChanged and onDraw both touch it; the Paint is
	 * rebuilt on the first draw after each size change.
	 */
	private boolean invalidValues = true;
	private Paint mPaint;
	
	/**
	 * Per-slot lifetime, not an x coordinate: 0 means the slot is free.
	 */
	private float[] lineX = new float[MAX_PATH];
	/**
	 * Step number after which the next batch of streaks may spawn.
	 */
	private  int nextRotFrame = 0;
	private Path[] pathlist = new Path[MAX_PATH];
	private Matrix matrixPathScale = null;
	/**
	 * Each new streak starts 45° to 225° past the previous one, so consecutive streaks spread
	 * around the center.
	 */
	private double lastUsedAngle = 0;

	public MenuBgFlashyView(Context context) {
		super(context);
	}

	public MenuBgFlashyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBgFlashyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized(this){
        	invalidValues = true;
        	// rebuilt around the new center by the next animation step
        	matrixPathScale = null;
        }
	}

    @Override 
    protected void onDraw(Canvas canvas) {
    	
    	synchronized(this) {
	    	if(invalidValues) {
	    		mPaint = new Paint();
	    		mPaint.setDither(true);
	    		mPaint.setStyle(Paint.Style.FILL);
	    		mPaint.setColor(BLOT_COLOR);
	    		invalidValues = false;
	    	}
    	}
    	if(mPaint!=null) {
	    	for(int i=0;i<lineX.length;i++) {
	    		// A slot whose lifetime reached 0 keeps its Path object for reuse but is skipped,
	    		// so expired streaks are not drawn.
	    		if (lineX[i]==0 && pathlist[i] != null )
	    			continue;
	    		
	    		if (pathlist[i] != null) // ^ paranoia!
	    		{
	    			canvas.drawPath(pathlist[i],mPaint);
	    		}
	    	}
    	}
    }
    
    /**
     * Hauptsaechliche Bewegungsparameter
     * 
     * Alle Aktionen gehen radial von einem Punkt aus, daher nur 1 Richtungs-Angabe
     */
	@Override
	public void nextAnimationStep(int currentStep) {
		// Before layout the width is 0, and rnd.nextInt(0) below would throw.
		if (getWidth()<=0)
			return;
			
		// Mittelpunkt des Bild-Bereiches
		final float centerX = getWidth()/2;
		final float centerY = getHeight() * 210.0f / 320.0f;
		
		int newFlashCount=0;
		
		if(nextRotFrame < currentStep) {
			for(int i=0;i<lineX.length;i++) {
				
				if (lineX[i] == 0)
				{
					//calc some start-values
					lineX[i] = rnd.nextInt(getWidth())- (getWidth()/2);
					if (null == pathlist[i])
					{
						pathlist[i]= new Path();
					}
					
					// Example: with a last angle of 1.0 rad and a random part of 0.5, angle1 = 1.0
					// + 0.785 + 1.571 = 3.356 rad; results above 2π are wrapped once.
					double angle1 = lastUsedAngle + Math.PI/4 + rnd.nextDouble() * Math.PI;
					if (angle1 > 2 * Math.PI)
						angle1 -= 2 * Math.PI;

					// The far edge is 0.05 rad further on, so each streak is a thin wedge.
					double angle2 = angle1 + 0.05f;
					if (angle2 > 2 * Math.PI)
						angle2 -= 2 * Math.PI;
					
					// sin gives x and cos gives y, so angle 0 points straight down the canvas;
					// scaling by width and height makes the spread elliptical.
					double x1 = Math.sin(angle1);
					double y1 = Math.cos(angle1);
					
					double x2 = Math.sin(angle2);
					double y2 = Math.cos(angle2);
					
					lastUsedAngle = angle1;
					
					//begin triangle
					switch (rnd.nextInt(3))
					{
					
					case 0:
						pathlist[i].rewind();
						pathlist[i].moveTo((float) (getWidth() * x1) + centerX, (float) (getHeight() * y1) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x1 * 1.2) + centerX, (float) (getHeight()*y1 * 1.2) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 1.4) + centerX, (float) (getHeight()*y2 * 1.4) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 0.9) + centerX, (float) (getHeight()*y2 * 0.9) + centerY);
						pathlist[i].close();
						// Example: a 480-pixel view reaches 480·0.9^50 ≈ 2.47 < 2.5 on the 50th
						// step, which frees the slot.
						lineX[i] = getWidth();
						break;
					case 1:
						pathlist[i].rewind();
						pathlist[i].moveTo((float) (getWidth() * x1 * 0.95) + centerX, (float) (getHeight() * y1 * 0.95) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x1 * 1.25) + centerX, (float) (getHeight()*y1 * 1.25) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 1.1) + centerX, (float) (getHeight()*y2 * 1.1) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 0.8) + centerX, (float) (getHeight()*y2 * 0.8) + centerY);
						pathlist[i].close();
						lineX[i] = getWidth();
						break;
						
					case 2:
						pathlist[i].rewind();
						pathlist[i].moveTo((float) (getWidth() * x1 * 0.8) + centerX, (float) (getHeight() * y1 * 0.8) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x1 * 1.2) + centerX, (float) (getHeight()*y1 * 1.2) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 1.4) + centerX, (float) (getHeight()*y2 * 1.4) + centerY);
						pathlist[i].lineTo((float) (getWidth() * x2 * 0.8) + centerX, (float) (getHeight()*y2 * 0.8) + centerY);
						pathlist[i].close();
						lineX[i] = getWidth();
						break;
					}
					
					
					newFlashCount++;
					// Stops after three spawns, and the remaining free slots wait for the next
					// batch.
					if(newFlashCount >= MAX_FLASH_PER_FRAME)
						break;
				}

			}
			// The next batch comes 4, 5 or 6 steps later.
			nextRotFrame = rnd.nextInt(3) + 4 + currentStep;
		}
		
		if (null == matrixPathScale)
		{
			//pre-calculate scaling
			matrixPathScale = new Matrix();

			// This scales about the center, using the center from the first call after a size change.
			matrixPathScale.preTranslate(-centerX,-centerY); 
			// Maps each point p to center + 0.9·(p − center), so a point 100 px right of the
			// center moves to 90 px.
			matrixPathScale.postScale(SCALE_SPEED,SCALE_SPEED);
			matrixPathScale.postTranslate(centerX,centerY); 

		}
		
		for(int i=0;i<lineX.length;i++) {
			if(lineX[i] != 0){
				lineX[i]*=SCALE_SPEED;
				// Below 2.5 the slot is freed; its path stays allocated and is rewound when the
				// slot is reused.
				if(Math.abs(lineX[i]) < 2.5f)
					lineX[i] = 0;
				
				// Live paths shrink in place every step, so each streak moves toward the center as
				// it ages.
				pathlist[i].transform(matrixPathScale);
			}
		}
	}
}
