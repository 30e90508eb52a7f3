package com.hg.aporkalypse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the program as the launcher does, lets it run, prints
 * the screen that shows and writes its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		Host.start();
		System.out.println("Showing: " + Host.screen().getClass().getSimpleName());
		System.out.println("Screenshot: " + Host.screenshot("screen").getAbsolutePath());
	}
}
