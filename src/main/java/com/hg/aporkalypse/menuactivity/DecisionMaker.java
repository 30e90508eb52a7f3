package com.hg.aporkalypse.menuactivity;

import android.os.Build;

import com.hg.android.cocos2dx.Application;
import com.hg.aporkalypse.R;

/**
 * Decides once per process whether the device has the gamepad (PSX) keys: the same rule as
 * J2MEActivity.hasPSXControls, the haspsxcontrols flag on an R800 from Sony Ericsson.
 */
public class DecisionMaker {

	private static DecisionMaker instance;

	private final boolean psxKeys;

	private DecisionMaker() {
		boolean device = Build.DEVICE != null && Build.DEVICE.startsWith("R800") && "Sony Ericsson".equals(Build.MANUFACTURER);
		Application app = Application.getApplicationInstance();
		psxKeys = device && app != null && "true".equals(app.getString(R.string.haspsxcontrols));
	}

	public static synchronized DecisionMaker getInstance() {
		if (instance == null) {
			instance = new DecisionMaker();
		}
		return instance;
	}

	public boolean hasPsxKeys() {
		return psxKeys;
	}
}
