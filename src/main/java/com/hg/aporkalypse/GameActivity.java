package com.hg.aporkalypse;

import android.app.Activity;

/**
 * Base of the menu screens (main menu, chapters, levels, help, settings). Their window style,
 * without title and fullscreen, comes from the manifest.
 */
public class GameActivity extends Activity {

	/**
	 * Back ends the screen, and with it the host, as Activity did before Android 13 (since then it
	 * asks the system, which only moves a task's root to the back).
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
