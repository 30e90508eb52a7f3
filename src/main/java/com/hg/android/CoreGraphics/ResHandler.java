/*
 * Holds the application Resources, a package name and screen scaling factors, all kept in static
 * fields that setup fills from an Activity's display metrics. setup must run before any resource
 * lookup, because res stays null until then. purge clears only context and res; pkg and the scale
 * fields keep their values.
 */
package com.hg.android.CoreGraphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class ResHandler {

	static Context context;
	static Resources res;
	static String pkg;
	public static boolean manualScale;

	private static float displayDensity;

	public static float aspectScaleX; // actual screensize / original screensize
									  // (unscaled with density)
	public static float aspectScaleY;
	private static float scaleValue;
    
	@SuppressLint("NewApi")
	public static void setup(Activity activity, String _pkg) {
		context = activity.getApplicationContext();
		res = context.getResources();
		pkg = _pkg;
		DisplayMetrics dm = new DisplayMetrics();
		// From API 17, getRealMetrics reports the full physical display size, including areas
		// covered by system bars.
		if (Build.VERSION.SDK_INT >= 17)
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		else
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		scaleValue = dm.density;
		displayDensity = dm.density;
		manualScale = false;
		// Large screens of at least 1024x600 in either orientation, unless they are 240 dpi, use a
		// fixed scale of 1.5 while displayDensity keeps the real density. Example: 1280x800 at
		// density 1.0 gives aspectScaleX = (1280/1.5)/480 ≈ 1.78 and aspectScaleY = (800/1.5)/320
		// ≈ 1.67.
		if (((dm.widthPixels >= 1024 && dm.heightPixels >= 600) || (dm.widthPixels >= 600 && dm.heightPixels >= 1024)) && dm.densityDpi != 240) {
			manualScale = true;
			scaleValue	= 1.5f;
		}
		else if (((dm.widthPixels >= 320 && dm.heightPixels >= 240) || (dm.heightPixels >= 320 && dm.widthPixels >= 240)) && dm.densityDpi < 120) {
			// Reset density
			dm.density		= 1f;
			// Low-dpi screens are treated as 120 dpi with density 1; only this local metrics copy
			// and the two fields change, not the device setting.
			dm.densityDpi	= 120;
			scaleValue		= dm.density;
			displayDensity	= dm.density;
		}
		
		// calculate scaling multiplier to determine graphic scaling strategy
		// (conscious scaling to target size), 480x320 being the original HVGA
		aspectScaleX = (dm.widthPixels / scaleValue) / 480.0f;
		// Example: 480x320 at density 1 gives 1.0 for both factors; 800x480 at density 1.5 gives
		// about 1.11 and 1.0.
		aspectScaleY = (dm.heightPixels / scaleValue) / 320.0f;

	}

	public static void purge() {
		context = null;
		res = null;
	}

	public static int getResID(String resName, String resType) {
		return res.getIdentifier(resName, resType, pkg);
	}

	/**
	 * Returns an empty string and logs an error when no string resource has that name; otherwise
	 * removes every '|' character from the text.
	 */
	public static String getString(String textName) {
		int id = res.getIdentifier(textName, "string", pkg);
		String strRes = "";
		if (id == 0) {
			DebugLog.e("ResHandler", "Invalid textid: " + textName);
		} else {
			strRes = res.getString(id);
			strRes = strRes.replace("|", "");
		}
		return strRes;
	}

	/**
	 * Strips '|' as in the name-based overload, but an invalid id makes Resources throw instead of
	 * returning "".
	 */
	public static String getString(int id) {
		return res.getString(id).replace("|", "");
	}

	/**
	 * Applies the scale chosen in setup, e.g. 10 becomes 15 on a large screen; getScaledValue
	 * below returns its input unchanged.
	 */
	public static float getScaledValue2(float val) {
		return val * scaleValue;
	}

	public static float getDensityValue() {
		return displayDensity;
	}

	public static float getScaledValue(float val) {
		return val;
	}

	public static Resources getResources() {
		return res;
	}

	public static Context getContext() {
		return context;
	}

}
