/*
 * Draws four animated pig sprites, each standing over a shadow, as a menu background. Frames are
 * loaded by onVisible, which onDraw also calls itself when bdWar is null. onDraw rebuilds the
 * placement matrices whenever onSizeChanged has marked them invalid, and both methods touch that
 * flag under the view's lock. nextAnimationStep, driven by the animation controller, picks the
 * frame index and slides the war and ghost matrices sideways along sine and cosine paths.
 * initFirstAppear makes the following draws scale the whole group up from nothing over
 * APPEAR_STEPS steps.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.hg.aporkalypse.R;

public class MenuBgPigView extends View implements AnimationController.AnimationStepListener {
	/**
	 * Length of the grow-in, counted in animationStep units. Since animationStep is the controller
	 * step divided by 3, this spans 37.5 controller steps.
	 */
	private static final float APPEAR_STEPS = 12.5f;

	// Pig appearance
	private static final int[] picHunger = { 
		R.drawable.menu_hunger_0,
		R.drawable.menu_hunger_1,
		R.drawable.menu_hunger_2,
		R.drawable.menu_hunger_3,
		R.drawable.menu_hunger_4,
		R.drawable.menu_hunger_5
	};
	private static final int[] picWar = { 
		R.drawable.menu_war_0,
		R.drawable.menu_war_1,
		R.drawable.menu_war_2
	};
	private static final int[] picGhost = { 
		R.drawable.menu_ghost_0,
		R.drawable.menu_ghost_1,
		R.drawable.menu_ghost_2,
		R.drawable.menu_ghost_3,
		R.drawable.menu_ghost_4,
		R.drawable.menu_ghost_5
	};
	private static final int[] picPest= { 
		R.drawable.menu_pesti_0,
		R.drawable.menu_pesti_1,
		R.drawable.menu_pesti_2,
		R.drawable.menu_pesti_3,
		R.drawable.menu_pesti_4,
		R.drawable.menu_pesti_5
	};

	/**
	 * Fractional frame position. Math.round of it, modulo each array's length, picks the frame:
	 * 7.4 rounds to 7, which gives war frame 1 and hunger frame 1.
	 */
	private float animationStep = 0.0f;
	/**
	 * Stays true until onDraw builds the matrices. onSizeChanged sets it again so the layout is
	 * recomputed from the new width and height.
	 */
	private boolean invalidMatrixes = true;

	private Matrix matPesti = null;
	private Matrix matWar = null;
	private Matrix matGhost = null;
	private Matrix matHunger = null;
	private Matrix matShadowHunger = null;
	private Matrix matShadowPest = null;
	private Matrix matShadowWar = null;
	private BitmapDrawable[] bdWar = null;
	private BitmapDrawable[] bdPest = null;
	private BitmapDrawable[] bdGhost = null;
	private BitmapDrawable[] bdHunger = null;
	private BitmapDrawable bdShadow = null;
	/**
	 * -1 means no grow-in. Integer.MIN_VALUE means a grow-in was requested but not yet started.
	 * Any other value is the rounded step at which it began.
	 */
	private int firstAppear = -1;
	/**
	 * Total horizontal shift already applied to matWar and matShadowWar. nextAnimationStep removes
	 * it before applying the updated total.
	 */
	private float warOffset = 0.0f;
	private float ghostOffset = 0.0f;
	

	public MenuBgPigView(Context context) {
		super(context);
	}

	public MenuBgPigView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBgPigView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			invalidMatrixes = true;
		}		
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// A draw that comes before onVisible, or after onHidden, loads the frames here so the
		// array lookups below have data.
		if(bdWar == null) {
			onVisible();
		}
		
		Bitmap bmWar = bdWar[Math.round(animationStep) % bdWar.length].getBitmap();
		Bitmap bmHunger = bdHunger[Math.round(animationStep) % bdHunger.length].getBitmap();
		Bitmap bmPesti = bdPest[Math.round(animationStep) % bdPest.length].getBitmap();
		Bitmap bmGhost = bdGhost[Math.round(animationStep) % bdGhost.length].getBitmap();
		Bitmap bmShadow = bdShadow.getBitmap();
		
		// init matrices
		synchronized (this) {
			if (invalidMatrixes) {
				
				// getWidth() / 2 is integer division. offDiff, a tenth of the war frame height,
				// serves as the margin. dist works out to xHunPos minus xMid. Example: width 480,
				// hunger width 100, war height 80 give offDiff 8, xHunPos 422 and dist 182. The
				// ghost is then shifted by about 61 and the war pig by about 109.
				float xMid = getWidth() / 2;
				float offDiff = bmWar.getHeight() / 10.0f; 
				float yPestPos = getHeight() - bmPesti.getHeight() - offDiff;
				float xHunPos = getWidth() - bmHunger.getWidth() / 2 - offDiff;
				float yHunPos = getHeight() - bmHunger.getHeight() - 1.5f*offDiff;
				float dist = (xHunPos - bmPesti.getWidth() / 2 - (xMid - (bmPesti.getWidth() / 2)));
				
				matPesti = new Matrix();
				matPesti.preTranslate(xMid - (bmPesti.getWidth() / 2), yPestPos);
				
				matShadowPest = new Matrix();
				// The shadow is first shrunk to 80% around its own centre. postTranslate then
				// applies the position after that scale.
				matShadowPest.preScale(0.8f, 0.8f, bmShadow.getWidth() / 2, bmShadow.getHeight() / 2);
				matShadowPest.postTranslate(xMid - (bmShadow.getWidth() / 2f), getHeight() - bmShadow.getHeight() * 0.8f);
				
				matGhost = new Matrix();
				matGhost.preTranslate(xMid - (bmGhost.getWidth() / 2) + (0.333f * dist), yPestPos - bmGhost.getHeight() * 0.5f);
				
				matWar = new Matrix();
				matWar.preTranslate(xMid - (bmWar.getWidth() / 2) + (0.6f * dist), getHeight() - bmWar.getHeight() - 0.5f*offDiff);
				
				matShadowWar = new Matrix();
				matShadowWar.preTranslate(xMid - (bmShadow.getWidth() / 2) + (0.6f * dist), getHeight() - bmShadow.getHeight() + 0.5f*offDiff);
				
				matHunger = new Matrix();
				matHunger.preTranslate(xHunPos - (bmHunger.getWidth() / 2), yHunPos);
				
				matShadowHunger = new Matrix();
				matShadowHunger.preTranslate(xHunPos - (bmShadow.getWidth() / 2), getHeight() - bmShadow.getHeight() - 0.5f*offDiff);
				
				invalidMatrixes = false;
			}
		}
		
		// draw, scaled up while first appearing
		int canvState = canvas.save();
		// Grow-in handling. It scales the canvas only, so the matrices stay unchanged, and
		// restoreToCount undoes the scale after drawing.
		if (firstAppear != -1) {
			// The first draw after initFirstAppear records the current rounded step as the start.
			if(firstAppear == Integer.MIN_VALUE){
				firstAppear = Math.round(animationStep);
			}
			
			if(animationStep - firstAppear >= APPEAR_STEPS){
				firstAppear = -1;
			} else {
				float xMid = getWidth() / 2;
				float yMid = 210f * getHeight() / 320f; 
				
				// Scale rises linearly from 0 towards 1 around the horizontal centre, at 210/320
				// of the height. For example, 5 steps in gives 0.4.
				float scaleX = (animationStep-firstAppear) / APPEAR_STEPS;
				float scaleY = (animationStep-firstAppear) / APPEAR_STEPS;
				canvas.scale(scaleX, scaleY, xMid, yMid);
			}
		}
		
		// Shadows are drawn first so every pig covers them. Among the pigs the ghost is drawn
		// first and the pest pig last, so the pest pig ends up on top.
		canvas.drawBitmap(bmShadow, matShadowHunger, null); // hunger first
		canvas.drawBitmap(bmShadow, matShadowPest, null); 
		canvas.drawBitmap(bmShadow, matShadowWar, null); 
		
		canvas.drawBitmap(bmGhost, matGhost, null); 
		canvas.drawBitmap(bmHunger, matHunger, null);
		canvas.drawBitmap(bmWar, matWar, null);
		canvas.drawBitmap(bmPesti, matPesti, null);
		canvas.restoreToCount(canvState);
	
	}
	
	/**
	 * animate
	 */
	public void nextAnimationStep(int currentStep) {
		
		// Steps are ignored until the view has been laid out.
		if(this.getWidth() > 0) {
			animationStep = currentStep / 3.0f;
			// Matrices are shifted only once onDraw has built them. Undoing the old offset and
			// applying the new one leaves each matrix with just the current total shift.
			if (!invalidMatrixes) {
				matWar.preTranslate(-warOffset, 0f);
				matShadowWar.preTranslate(-warOffset, 0f);
				// Adds half a sine of the step to the offset, so the war pig and its shadow sway
				// back and forth. At step 0 the term is sin(1.2π)/2 ≈ -0.29 px.
				warOffset += Math.sin(Math.PI*1.2f + animationStep / 5.0f) / 2;
				matWar.preTranslate(warOffset, 0f);
				matShadowWar.preTranslate(warOffset, 0f);
				
				matGhost.preTranslate(-ghostOffset, 0f);
				ghostOffset += Math.cos(animationStep / 6.0f) / 2; 
				matGhost.preTranslate(ghostOffset, 0f);
			}
		}
	}
	
	/**
	 * Loads every frame from resources. The casts require each resource to be a bitmap drawable.
	 */
	public void onVisible() {
		//load drawables
		bdWar = new BitmapDrawable[picWar.length];
		for(int i = 0; i < picWar.length; i++) {
			bdWar[i] = (BitmapDrawable) getContext().getResources().getDrawable(picWar[i]);
		}
		
		bdPest = new BitmapDrawable[picPest.length];
		for(int i = 0; i < picPest.length; i++) {
			bdPest[i] = (BitmapDrawable) getContext().getResources().getDrawable(picPest[i]);
		}
		
		bdGhost = new BitmapDrawable[picGhost.length];
		for(int i = 0; i < picGhost.length; i++) {
			bdGhost[i] = (BitmapDrawable) getContext().getResources().getDrawable(picGhost[i]);
		}
		
		bdHunger = new BitmapDrawable[picHunger.length];
		for(int i = 0; i < picHunger.length; i++) {
			bdHunger[i] = (BitmapDrawable) getContext().getResources().getDrawable(picHunger[i]);
		}
		
		bdShadow = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.menu_pigshadow);
	}

	/**
	 * Drops the pig frames while keeping the shadow. The next onDraw reloads them through
	 * onVisible.
	 */
	public void onHidden() {
		bdWar = null;
		bdPest = null;
		bdGhost = null;
		bdHunger = null;
	}
	
	/**
	 * Returns true for any loaded pig frame, otherwise defers to View. The arrays are checked only
	 * when bdWar is loaded.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		boolean returnValue;
		if (bdWar != null) {
			for (Drawable bd : bdWar) {
				if (bd.equals(who)) {
					return true;
				}
			}
			for (Drawable bd : bdPest) {
				if (bd.equals(who)) {
					return true;
				}
			}
			for (Drawable bd : bdGhost) {
				if (bd.equals(who)) {
					return true;
				}
			}
			
			for (Drawable bd : bdHunger) {
				if (bd.equals(who)) {
					return true;
				}
			}
		} 
		returnValue = super.verifyDrawable(who);
		return returnValue;
	}
	
	/**
	 * Requests a grow-in. The actual start step is captured on the next draw.
	 */
	public void initFirstAppear () {
		firstAppear = Integer.MIN_VALUE;
	}
}
