package com.hg.j2me.lcdui;

import android.view.SurfaceView;

import com.hg.j2me.J2MEActivity;

/**
 * A screen of the MIDlet. J2MEActivity hands it size changes, keys (Android key codes), pointer
 * events and show/hide, and paints it after each pass of the game thread.
 */
public abstract class Canvas {

	/** A touch-pad sample; action takes MotionEvent's numbers (0 down, 1 up, 2 move, 3 cancel, 4 outside). */
	public static class PointerData {
		public int action;
		public float touchX;
		public float touchY;
		public float prevTouchX;
		public float prevTouchY;

		public PointerData() {
		}
	}

	private int width;
	private int height;

	public abstract void paint(Graphics g);

	public void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	/** Until the first size change, the size of the game surface. */
	public int getWidth() {
		if (width == 0) {
			SurfaceView view = J2MEActivity.getInstance().getView();
			return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
		}
		return width;
	}

	public int getHeight() {
		if (height == 0) {
			SurfaceView view = J2MEActivity.getInstance().getView();
			return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
		}
		return height;
	}

	/** The game thread paints after every pass, so a repaint needs no work here. */
	public void repaint() {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void hideNotify() {
	}

	public void showNotify() {
	}
}
