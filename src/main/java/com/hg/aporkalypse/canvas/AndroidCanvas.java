package com.hg.aporkalypse.canvas;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.util.KeyHandler;
import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Graphics;

/**
 * The game's screen: hands paint, size changes, keys and pointer to HG and KeyHandler. Key codes
 * arrive as Android key codes, the code space of Config.KEYHANDLER_KEY_MAP.
 */
public class AndroidCanvas extends Canvas {

	public AndroidCanvas() {
	}

	public void paint(Graphics g) {
		HG.paint(g);
	}

	public void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		HG.handleSizeChanged(w, h);
	}

	public void pointerPressed(int x, int y) {
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_PRESSED);
	}

	public void pointerReleased(int x, int y) {
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_RELEASED);
	}

	public void pointerDragged(int x, int y) {
		KeyHandler.updatePointerState(x, y, KeyHandler.POINTER_STATE_DRAG);
	}

	public void keyPressed(int keyCode) {
		KeyHandler.handleKey(keyCode, true);
	}

	public void keyReleased(int keyCode) {
		KeyHandler.handleKey(keyCode, false);
	}

	/** The game pauses when its screen is hidden. */
	public void hideNotify() {
		HG.instance.pauseApp();
	}
}
