package com.hg.aporkalypse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.hg.android.cocos2dx.Application;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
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

	private Host() {
	}

	/** Starts the program as the launcher does, and lets it run until the main menu shows. */
	public static MainActivity start() {
		// a device decodes the sounds: each lasts one second here
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(Duration.ofSeconds(2));
		return host;
	}

	/** Lets the UI thread run for the given time. */
	public static void run(Duration time) {
		ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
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
