/*
 * Draws the menu background bitmap stretched over the view and shifted left by the latest
 * animation step. It is drawn twice side by side, so the wrap-around leaves no gap. The bitmap is
 * loaded by onVisible, dropped by onHidden and reloaded lazily in onDraw. Every member locks on
 * the view because steps arrive from a timer thread.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hg.aporkalypse.R;

/**
 * The bottom layer of the menu background: its picture stretched over the view, drifting slowly
 * sideways with the animation steps.
 */
public class MenuBgView extends View implements AnimationController.AnimationStepListener {

	private Bitmap background;
	private int step;
	private final Rect dst = new Rect();

	public MenuBgView(Context context) {
		super(context);
	}

	public MenuBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void onVisible() {
		background = ((BitmapDrawable) getResources().getDrawable(R.drawable.menu_bg)).getBitmap();
	}

	public synchronized void onHidden() {
		background = null;
	}

	public synchronized void nextAnimationStep(int currentStep) {
		step = currentStep;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (background == null) {
			onVisible();
		}
		int width = getWidth();
		// The shift wraps at the view width, e.g. step 1030 on a 480 px view shifts by 70. A zero
		// width skips the modulo by zero.
		int shift = width > 0 ? step % width : 0;
		dst.set(-shift, 0, width - shift, getHeight());
		canvas.drawBitmap(background, null, dst, null);
		dst.offset(width, 0);
		canvas.drawBitmap(background, null, dst, null);
	}
}
