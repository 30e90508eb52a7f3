package com.hg.aporkalypse.util;

import android.content.Context;
import android.os.Vibrator;

import com.hg.aporkalypse.HG;
import com.hg.j2me.J2MEActivity;

/**
 * The device's vibrator, used while the vibration option is on.
 */
public final class Device {

	private Device() {
	}

	/** Vibrates for millis ms when option 6 is on; the option is read on every call. */
	public static void vibrate(int millis) {
		J2MEActivity activity = J2MEActivity.getInstance();
		if (activity == null || HG.getOption(HG.OPTION_VIBRATION, activity) == 0) {
			return;
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(millis);
		}
	}

	/** The options are read on each vibration, so there is nothing to refresh. */
	public static void updateOptions() {
	}
}
