package com.hg.aporkalypse;

import android.app.Activity;

/**
 * Base of the menu screens (main menu, chapters, levels, help, settings). Their window style,
 * without title and fullscreen, comes from the manifest.
 */
public class GameActivity extends Activity {
}
