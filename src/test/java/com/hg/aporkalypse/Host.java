package com.hg.aporkalypse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.hg.android.cocos2dx.Application;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part for running the program under Robolectric: what a device does and Robolectric
 * leaves out. Tests and the start command share it.
 */
public final class Host {

	/** Robolectric's SDK 35 lacks the sandbox service that LocalActivityManager asks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	private static final long FRAME = 16;

	/** The launcher's hold on the host activity. */
	static org.robolectric.android.controller.ActivityController<MainActivity> host;

	private Host() {
	}

	/**
	 * Starts the program as the launcher does, and lets it run until the main menu shows. A real
	 * start is a new process: the game's static state begins empty.
	 */
	public static MainActivity start() {
		newProcess();
		// a device decodes the sounds: each lasts one second here
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		host = Robolectric.buildActivity(MainActivity.class).setup();
		run(Duration.ofSeconds(2));
		return host.get();
	}

	/** Clears the static state that a new process of the game would not have. */
	static void newProcess() {
		try {
			for (String[] field : new String[][] { { "com.hg.aporkalypse.game.SaveGame", "coins" },
					{ "com.hg.aporkalypse.HG", "options" }, { "com.hg.android.Configuration", "config" } }) {
				java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		com.hg.aporkalypse.game.SaveGame.unlockedAllLevels = false;
		com.hg.aporkalypse.levelselect.PackGroupAdapter.sPackNumber = -1;
	}

	/**
	 * Lets the UI thread run for the given time, frame by frame as a device does: what a task
	 * posts for now runs in the next frame (a gallery's scroll goes on only as time passes).
	 */
	public static void run(Duration time) {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		for (long t = 0; t < time.toMillis(); t += FRAME) {
			for (int i = 0; i < 200 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
		}
		for (int i = 0; i < 200 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** The screen showing inside the host. */
	public static Activity screen() {
		return Application.getApplicationInstance().getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks a view of the current screen and lets the UI thread run. */
	public static void click(int id) {
		screen().findViewById(id).performClick();
		run(Duration.ofMillis(500));
	}

	/** Draws the host's window into a PNG file. */
	public static File screenshot(String name) throws IOException {
		View root = Application.getApplicationInstance().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
