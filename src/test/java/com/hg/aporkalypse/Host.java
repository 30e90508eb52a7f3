package com.hg.aporkalypse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.os.Looper;
import android.view.View;

import com.hg.android.cocos2dx.Application;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Display;
import com.hg.j2me.lcdui.Graphics;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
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

	/** Ends the program as the system does when the host is destroyed, and waits for the game thread to end. */
	public static void stop() throws InterruptedException {
		if (host != null && !host.get().isDestroyed()) {
			host.pause().stop().destroy();
			Thread.sleep(200);
		}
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
		GameData.readyForDrawing = false;
		GameData.camera = null;
		GameData.currentMap = null;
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

	/**
	 * From the main menu, starts the game screen as the start button does and gives it its
	 * surface as a device would; returns once the game runs a level.
	 */
	public static J2MEActivity startGame(int buttonId) throws InterruptedException {
		click(buttonId);
		return runGame();
	}

	/** From the main menu, opens a level of chapter 1's first page through the level select. */
	public static J2MEActivity startLevel(int level) throws InterruptedException {
		click(R.id.btn_levelselect);
		android.widget.Gallery packs = (android.widget.Gallery) screen().findViewById(R.id.pack_gallery);
		packs.performItemClick(packs.getChildAt(1 - packs.getFirstVisiblePosition()), 1, 1);
		run(Duration.ofMillis(500));
		android.widget.Gallery pages = (android.widget.Gallery) screen().findViewById(R.id.level_gallery);
		((android.view.ViewGroup) pages.getSelectedView()).getChildAt(level - 1).performClick();
		run(Duration.ofMillis(500));
		return runGame();
	}

	/** Gives the game screen that has just started its surface, and waits for its level. */
	public static J2MEActivity runGame() throws InterruptedException {
		J2MEActivity game = J2MEActivity.getInstance();
		SurfaceView view = game.getView();
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		waitFor(() -> GameData.readyForDrawing && HG.getState() == 0 && !HG.isLoading(), 20000);
		return game;
	}

	/** Lets the game run, and the UI thread with it, until the condition holds or time is up. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			run(Duration.ofMillis(FRAME));
		}
		return true;
	}

	/** Presses and releases a key on the game screen, held for the given time. */
	public static void key(int keyCode, long millis) throws InterruptedException {
		J2MEActivity game = J2MEActivity.getInstance();
		game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Thread.sleep(millis);
		game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// the release takes a frame of the game; a press before it would be one long press
		waitFor(() -> false, 100);
	}

	/** The pig the player steers. */
	public static MovingFigure pig() {
		return ((CharacterCamera) GameData.camera).getCharacter();
	}

	/** One step of the pig by a key: held until the step has begun, then released. */
	public static void step(int keyCode) throws InterruptedException {
		MovingFigure pig = pig();
		J2MEActivity game = J2MEActivity.getInstance();
		game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		long end = System.currentTimeMillis() + 2000;
		// released in the middle of the 200 ms step: earlier would cancel it, later repeat it
		while (!((pig.moveType == 1 || pig.moveType == 3) && GameData.TIME - pig.moveStart >= 80) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitFor(() -> !pig.isMoving(), 2000);
	}

	/** Paints the game's current frame into a bitmap, as the surface shows it. */
	public static Bitmap frame() {
		SurfaceView view = J2MEActivity.getInstance().getView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.setCanvas(new android.graphics.Canvas(bitmap));
		Display.getDisplay(HG.instance).getCurrent().paint(g);
		return bitmap;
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
