package com.hg.aporkalypse;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Calls to Activity members that not every Android version has, by reflection.
 */
public class ReflectAPI {

	/** Activity.overridePendingTransition where it exists; nothing otherwise. */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		try {
			Method method = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
			method.invoke(activity, enterAnim, exitAnim);
		} catch (Exception e) {
		}
	}
}
