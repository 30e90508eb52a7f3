package com.hg.aporkalypse.help;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * The help pages: a Gallery that turns a page on the shoulder buttons that HelpActivity hands
 * to it, L1 as left and R1 as right, as PackSelectGallery does.
 */
public class HelpGallery extends Gallery {

	public HelpGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_L1:
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
		case KeyEvent.KEYCODE_BUTTON_R1:
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
