/*
 * Shows the splash layout, then after SPLASH_TIME ms on the main looper switches to the main menu
 * with the enter and exit animations.
 */
package com.hg.aporkalypse.menuactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;

/**
 * The first screen: shows the splash for a moment, then the main menu.
 */
public class SplashActivity extends GameActivity {

	static final long SPLASH_TIME = 1500;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable toMainMenu = new Runnable() {
		public void run() {
			MainActivity.switchActivity(MainMenuActivity.class);
			ReflectAPI.overridePendingTransition(SplashActivity.this, R.anim.activity_enter, R.anim.activity_exit);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler.postDelayed(toMainMenu, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops a splash destroyed within 1.5 s from still switching
		// to the main menu afterwards.
		handler.removeCallbacks(toMainMenu);
	}
}
