package com.hg.j2me.midlet;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;

import com.hg.j2me.J2MEActivity;

/**
 * The J2ME application that J2MEActivity runs. The activity calls startApp once its surface
 * exists, then run once per pass of its game thread, painting the current Canvas after each pass.
 */
public abstract class MIDlet implements Runnable {

	public MIDlet() {
	}

	public abstract void startApp();

	public abstract void run();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/** Ends the MIDlet: the game activity is finished on the UI thread. */
	public final void notifyDestroyed() {
		final J2MEActivity activity = J2MEActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
	}

	/** "MIDlet-Version" is the application's version name; other properties are not set. */
	public String getAppProperty(String key) {
		J2MEActivity activity = J2MEActivity.getInstance();
		if ("MIDlet-Version".equals(key) && activity != null) {
			try {
				return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return null;
	}

	public void onSystemPause() {
	}

	public boolean onCreateOptionsMenu(Activity act, Menu menu) {
		return false;
	}

	public boolean onPrepareOptionsMenu(Activity act, Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(Activity act, MenuItem item) {
		return false;
	}

	public void keyboardShown() {
	}

	public void keyboardHidden() {
	}

	public void navigationShown() {
	}

	public void navigationHidden() {
	}
}
