package com.hg.aporkalypse;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.Framework;
import com.hg.android.cocos2dx.Application;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.aporkalypse.menuactivity.SplashActivity;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.j2me.J2MEActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * Host activity. Each screen runs inside its LocalActivityManager, and the started screen's window
 * becomes this activity's content view.
 */
public class MainActivity extends Application {

	private static int activityID = 0;
	private View contentView;
	private boolean ignoreFocusLost;

	IMoreGamesBackendListener mMoreGamesListener = new IMoreGamesBackendListener() {

		@Override
		public void onPlayButtonClicked(String moduleIdentifier) {

			// A fresh id each time makes LocalActivityManager create a new activity rather than
			// reuse one started under the same id.
			Window w = getLocalActivityManager().startActivity("" + activityID++, new Intent(getApplicationContext(), SplashActivity.class));

			setContentView(w.getDecorView());

		}

	};

	/**
	 * Initiates the whole application. It contains the logic how all services
	 * are started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters here. Configuration must be loaded before readBackendWeights reads it, and
		// ProductFlavorsManager must be initialised before requestExtraValues reads its game data.
		ProductFlavorsManager.init();
		
		Configuration.init(getApplicationContext());
		
		// init default dialog
		DialogManager.init("DefaultDialog");

		// init analytics
		AnalyticsManager.init("MyAnalytics");

		AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", 
				"CAT_APPLICATION",
				"Model Information", "added", 0);
		
		// init in-app billing
		new IapHelper(MainActivity.this);
		
		// init ad manager order and values
		readBackendWeights(Configuration.getConfigutation());
		// if there are weight modifiers online, the weights are being adjusted
		requestExtraValues();
		
		// The listener is registered before init and display, so a play click from the more-games
		// screen starts the splash activity.
		MoreGamesManager.registerBackendListener(mMoreGamesListener);
		MoreGamesManager.init("MyMoreGames");

		MoreGamesManager.displayMoreGames("MyMoreGames");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MenuSound.getInstance().onDestroy(this);
				
		AnalyticsManager.logEventWithParametersAndValue("MyAnalytics",
				"CAT_APPLICATION",
				"ACTION_APP_QUIT", "MainMenuActivity.Exit", 0);

		// if the user exit the application clearly we dispose it
        AnalyticsManager.dispose("MyAnalytics");
        
		// Ending the process means no static state, such as the iap instance, configuration or
		// weights, carries over into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		LocalActivityManager currentActivityGroup = instance
				.getLocalActivityManager();

		// Forward the back key to the game, otherwise to the current activity
		if (currentActivityGroup.getCurrentActivity() instanceof J2MEActivity) {
			// While the game activity is in front, back is sent to Game as key code 8 instead of
			// to the activity.
			Game.onKeyPressed(8, false, false);
		} else {
			currentActivityGroup.getCurrentActivity().onBackPressed();
		}
	}

	/**
	 * Call this method if you want to close the entire application.
	 * i.e. just exactly what happens when a user clicks the hardware back button
	 * often identical to onBackPressed....
	 */
	public static void closeApplication() {
		instance.finish();
	}

	/**
	 * switch to a new activity
	 */
	public static void switchActivity(Class<? extends Activity> nextActivity) {
		Intent intent = new Intent(instance.getApplicationContext(),
				nextActivity);
		switchActivity(intent);
	}

	public static void switchActivity(final Intent intent) {
		/**
		 * switch activities in UI thread to avoid problems when
		 * doPause, doResume are called from secondary threads
		 */
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LocalActivityManager localActivityManager = instance
						.getLocalActivityManager();

				// Destroy the current activity group
				String runningActivity = localActivityManager.getCurrentId();
				// The current screen is finished before the next one is started.
				localActivityManager.destroyActivity(runningActivity, true);

				// Launch the new activity with a different ID every time
				Window w = localActivityManager.startActivity("" + activityID++, intent);

				((MainActivity) instance).contentView = w.getDecorView()
						.getRootView();
				((MainActivity) instance)
						.setContentView(((MainActivity) instance).contentView);

				/**
				 * always keep the screen on
				 */
				((MainActivity) instance).setWakeLock();
			}
		});
	}

	private void setWakeLock() {
		if (contentView != null) {
			contentView.setKeepScreenOn(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The system UI is hidden again on every focus change, whether gained or lost.
		Framework.getInstance().hideSystemUI(this);

		if (hasFocus) {
			// Normal focus switch
			ignoreFocusLost = false;
		} else {
			// LostFocus: may just be the back button
			if (ignoreFocusLost) {
				ignoreFocusLost = false;
				return;
			}
		}
		
	}

	/**
	 * Method to read ad network weights from a configuration.
	 * The order in which the entries are iterated is considered 
	 * the default order, but may be overriden along the way by values 
	 * from server side
	 */
	public void readBackendWeights(NSDictionary pConfiguration) {
		// Entries are matched case-insensitively and unknown keys are skipped. Offerwall entries
		// are read after interstitial ones, so if both give admob a weight, say 3 and 5, admob
		// ends at 5.
		if (pConfiguration != null) {

			ArrayList<String> configKeys = new ArrayList<String>();
			configKeys.add(Configuration.FEATURE_INTERSTITIAL_MANAGER);
			configKeys.add(Configuration.FEATURE_OFFERWALL_MANAGER);
			for (String configKey : configKeys) {
				Object interstitialEntries = pConfiguration
						.objectForKey(configKey);

				if (interstitialEntries instanceof NSDictionary) {
					NSDictionary manDict = (NSDictionary) interstitialEntries;

					Set<String> allKeys = manDict.getKeys();

					for (String key : allKeys) {
						// unknown keys and unparsable values are ignored
						try {
							if ("admob".equalsIgnoreCase(key))
								GameData.weightInterstitialAdmob = manDict
										.getIntValue(key);
							else if ("chartboost"
									.equalsIgnoreCase(key))
								GameData.weightInterstitialChartboost = manDict
										.getIntValue(key);
							else if ("adcolony"
									.equalsIgnoreCase(key))
								GameData.weightInterstitialAdColony = manDict
										.getIntValue(key);
						} catch (NumberFormatException e) {
						}

					}

				}
			}

		}
	}

	/**
	 * Defaults are the current GameData values, so a key that was never stored keeps the weight
	 * already set.
	 */
	private void readPrestoredStuff() {
		SharedPreferences sp = getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);

		GameData.weightInterstitialAdmob = sp.getInt("InterstitialWAM",
				GameData.weightInterstitialAdmob);
		GameData.weightInterstitialChartboost = sp.getInt("InterstitialWCB",
				GameData.weightInterstitialChartboost);
		GameData.weightInterstitialAdColony = sp.getInt("InterstitialWAC",
				GameData.weightInterstitialAdColony);
	}

	private void storeStuff() {
		SharedPreferences sp = getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);

		SharedPreferences.Editor spe = sp.edit();

		spe.putInt("InterstitialWAM", GameData.weightInterstitialAdmob);
		spe.putInt("InterstitialWCB", GameData.weightInterstitialChartboost);
		spe.putInt("InterstitialWAC", GameData.weightInterstitialAdColony);

		// The write is synchronous, so the stored values are in place before initInterstitials
		// reloads them.
		spe.commit();
		
		// reloading values as they might have been changed from online values
		ProductFlavorsManager.initInterstitials();
	}

	private void requestExtraValues() {
		
		// Defaults to true when the property is absent. Otherwise the current weights are stored
		// at once and nothing is downloaded.
		if(FrameworkWrapper.getBooleanProperty("use.online.config.plist", ProductFlavorsManager.getGameData(), true)) {
			
			// AsyncTask has to be started from the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						URL url = new URL(
								"https://config.example/aporkalypse/android/config.plist");
						DownloadValuesTask task = new DownloadValuesTask();
						task.setContext(MainActivity.this);
						task.execute(url);
					} catch (MalformedURLException e) {
						Log.e("Aporkalypse",
								"Couldn't run request extra values properly!", e);
					}
				}
			});
		} else {
			storeStuff();
		}
	}

	private class DownloadValuesTask extends AsyncTask<URL, Void, Void> {
		private Context mContext;

		void setContext(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(URL... parms) {
			// Precedence is stored weights over bundled ones, then downloaded ones over both. A
			// failed download leaves the last stored weights in effect.
			readPrestoredStuff();

			for (int i = 0; i < parms.length; i++) {
				InputStream is = null;
				try {
					URL url = parms[i];
					is = new BufferedInputStream(url.openStream());

					NSDictionary dict = NSDictionary.dictionaryWithInputStream(
							mContext, is);
					is.close();

					readBackendWeights(dict);
				} catch (IOException e) {
					Log.w("Aporkalypse",
							"requestExtraValues - task io exception!", e);
				} catch (Exception e) {
					// A malformed download is logged and ignored, and the weights read so far
					// stay.
					Log.w("Aporkalypse",
							"requestExtraValues - task broke down!", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and persists the resulting weights even when every download
			// failed.
			storeStuff();
		}
	}
}
