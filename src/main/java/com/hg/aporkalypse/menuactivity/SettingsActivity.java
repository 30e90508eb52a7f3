/*
 * Settings screen with music and sound sliders and shadow, vibration and virtual-pad checkboxes,
 * usable from the menu or over a running game. onStart copies the stored options into the
 * controls. storeSettings writes them back and passes them to the game camera when in game; it
 * runs from onStop and quit. Slider drags apply volume at once: music either restarts the game
 * loop or updates the menu music, and sound plays a coin sample at the new level. isIngame selects
 * between game sound and MenuSound. leavingActivity, set by quit, stops onPause and onStop from
 * pausing audio when returning to the previous screen.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hg.android.Configuration;
import com.hg.android.Framework;
import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.sound.Sound;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.j2me.J2MEActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingsActivity extends GameActivity implements SeekBar.OnSeekBarChangeListener {
	
	private static final String ANALYTICS_PAGEVIEW_NAME = "Settings";
	private MediaPlayer mSfx = null;
	
	private CheckBox cbShadows;
	private CheckBox cbVibra;
	private CheckBox cbVirtualPad;
	private SeekBar sbMusic;
	private SeekBar sbSound;
	
	private boolean leavingActivity = false; 
	private boolean isIngame = false;

	/**
	 * On API 11 and above this asks the Vibrator through reflection. Any reflection failure, or an
	 * older API, falls back to the configuration: vibration counts as present unless
	 * "vibration.disabled" is configured.
	 */
	private boolean hasVibration() {
		// check if Vibrator is available, using reflection to keep compatibility to earlier builds
		if (Build.VERSION.SDK_INT >= 11) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			Class<? extends Vibrator> c = vib.getClass();
			
			Method method;
			try {
				method = c.getMethod("hasVibrator");
				if (method != null) {
					return (Boolean) method.invoke(vib);
				}
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		
		return Configuration.getFeature("vibration.disabled") == null;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		TextView titleView = (TextView)findViewById(R.id.settings_title);
		((BitmapDrawable)getResources().getDrawable(R.drawable.but_check_on)).getBitmap();
		
		boolean hasVibra = hasVibration();

        // init checkbox label fonts
        cbShadows = (CheckBox)findViewById(R.id.settings_check_shadows);
        cbShadows.setTypeface(titleView.getTypeface());
        cbVibra = (CheckBox)findViewById(R.id.settings_check_vibration);
        cbVibra.setTypeface(titleView.getTypeface());

		cbVirtualPad = (CheckBox)findViewById(R.id.settings_check_virtual_pad);
        cbVirtualPad.setTypeface(titleView.getTypeface());
        
        // without vibration hide its checkbox and left-align the virtual pad checkbox
        if (!hasVibra) {
        	cbVibra.setVisibility(View.GONE);
        	
        	// Only on API 19 and above are the pad's layout params copied and given LEFT gravity.
        	if (Build.VERSION.SDK_INT >= 19) {
        		LinearLayout.LayoutParams vp_params = new LinearLayout.LayoutParams((LinearLayout.LayoutParams)cbVirtualPad.getLayoutParams());
        		vp_params.gravity = Gravity.LEFT;
        		cbVirtualPad.setLayoutParams(vp_params);
        		cbVirtualPad.requestLayout();
        	}
        }

        // initialize sound sliders
		sbMusic = (SeekBar)findViewById(R.id.settings_slider_music);
		sbSound = (SeekBar)findViewById(R.id.settings_slider_sound);
		sbMusic.setOnSeekBarChangeListener(this);
		sbSound.setOnSeekBarChangeListener(this);
		// Key presses move the sliders in steps of 5.
		sbMusic.setKeyProgressIncrement(5);
		sbSound.setKeyProgressIncrement(5);
		// Hardware volume keys control the media stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// get sfx ready
		mSfx = MediaPlayer.create(this, R.raw.coin);
		
		// The back hint is shown only when DecisionMaker reports psx keys.
		int psxVisiType = View.GONE;
		if (DecisionMaker.getInstance().hasPsxKeys()) {
			psxVisiType = View.VISIBLE;
		}
		
		View v = findViewById(R.id.psx_settings_back);
		v.setVisibility(psxVisiType);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSfx != null) {
			try {
				mSfx.release();
			} catch (IllegalStateException e) {
			} finally {
				// The field is cleared even if release threw.
				mSfx = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// stop sound
		if (!leavingActivity) {
			if(isIngame){
				// In game, this pauses the whole game rather than the menu music.
				HG.instance.pauseApp();
			}else{
				MenuSound.getInstance().onStop(this);
			}
			try {
				if (mSfx != null && mSfx.isPlaying()) {
					mSfx.stop();
					// a stopped player is prepared again, so the slider can play it after a resume
					mSfx.prepare();
				}
			} catch (IllegalStateException | java.io.IOException e) {
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Menu music is resumed each time the window regains focus outside a game.
		// MenuSound.onStart does nothing if the loop is already playing.
		if (hasFocus && !isIngame) {
			MenuSound.getInstance().onStart(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Framework.getInstance().hideSystemUI(this);
				
		// resume the running game
		if (J2MEActivity.getInstance()!=null && HG.instance!=null) {
			isIngame = true;
			HG.instance.resumeApp();
		}
		
		// clear leavingActivity flag
		leavingActivity = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// get saved settings and modify sliders
		byte volMusic = HG.getOption(HG.OPTION_VOLUME_MUSIC, this);
		byte volSound = HG.getOption(HG.OPTION_VOLUME_SOUND, this);
		byte vibra = HG.getOption(HG.OPTION_VIBRATION, this);
		byte shadows = HG.getOption(HG.OPTION_SHADOWS, this);
		byte virtualPad = HG.getOption(HG.OPTION_INPUT, this);
		sbMusic.setProgress(volMusic);
		sbSound.setProgress(volSound);
		cbVibra.setChecked(vibra != 0);
		cbShadows.setChecked(shadows != 0);
		cbVirtualPad.setChecked(virtualPad != 0);
		// Records a page view named after the package plus "/Settings".
		AnalyticsManager.enterView("MyAnalytics", getPackageName() + "/" + ANALYTICS_PAGEVIEW_NAME);
		
	}

	// -- SAVE SETTINGS -- 
	protected void storeSettings() {
		// Checkboxes are stored as 1 or 0. quit calls this and onStop calls it again; the second
		// call writes the same values.
		HG.setOption(HG.OPTION_VOLUME_MUSIC, sbMusic.getProgress(), this);
		HG.setOption(HG.OPTION_VOLUME_SOUND, sbSound.getProgress(), this);
		
		HG.setOption(HG.OPTION_VIBRATION, cbVibra.isChecked() ? 1 : 0, this);
		HG.setOption(HG.OPTION_SHADOWS, cbShadows.isChecked() ? 1 : 0, this);
		HG.setOption(HG.OPTION_INPUT, cbVirtualPad.isChecked() ? 1 : 0, this);
		
		HG.writeOptions(this);
		
		// apply the changed options to the running game
		if(isIngame && GameData.camera != null) {
			GameData.camera.updateOptions();
		}

	}
	
	@Override
	protected void onStop() {
	    super.onStop();
		// Settings are saved on every stop, including when the app is sent to the background.
		storeSettings();

		if (!leavingActivity) {
			MenuSound.getInstance().onStop(this);
		}
	}

	
	private static final int btn_UNKNOWN = -1; 
	/**
	 * A view without an id reports -1, which is View.NO_ID; such a view is only logged.
	 */
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case btn_UNKNOWN: {
			Log.i("Aporkalypse", "btn_UNKNOWN");
		} break;
		case R.id.btn_settings_back: {
			quit();
		} break;
		default: {
		} break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Back and menu keys both save and close the screen.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU: {
			quit();
			ret = true;
		} break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP: {
        	ret = super.onKeyDown(keyCode, event);
        } break;
		default: {
			ret = super.onKeyDown(keyCode, event);
		} break;
		}
		return ret;
	}
	
	public void quit() {
		// save settings
		storeSettings();
		
		// back to main menu
		leavingActivity = true;
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act here. The setProgress calls in onStart report fromUser false, so
		// loading the values plays no sound.
		if (fromUser) {
			switch (seekBar.getId()) {
			case R.id.settings_slider_music: {
				if (isIngame) {
					HG.setOption(HG.OPTION_VOLUME_MUSIC, progress, this);
					// The option is stored first so the game reads the new level. If no loop is
					// tracked, or the tracked one is not playing, a valid game loop is started.
					Sound.updateOptionsVolume(4, SoundHandler.lastPlayedLoop);
					if (SoundHandler.lastPlayedLoop == -1 || !Sound.isSoundPlaying(SoundHandler.lastPlayedLoop)) {
						SoundHandler.lastPlayedLoop = SoundHandler.getValidGameLoop();
						Sound.play(SoundHandler.lastPlayedLoop);
						Sound.setBackgroundLoopGroup(2);
					}
				} else {
					HG.setOption(HG.OPTION_VOLUME_MUSIC, progress, this);
					// Passing true lets a move up from zero restart the menu music, while a move
					// to zero pauses it.
					MenuSound.getInstance().onUpdateVolume(this, true);
				}						
			} break;
			case R.id.settings_slider_sound: {
				if (isIngame) {
					HG.setOption(HG.OPTION_VOLUME_SOUND, progress, this);
					Sound.updateOptionsVolume(5, SoundHandler.lastPlayedLoop);
				} else {
					HG.setOption(HG.OPTION_VOLUME_SOUND, progress, this);
				}
				if (mSfx != null) {
	            	// 32 is 0x20, which selects the sfx level only.
	            	float vol = MenuSound.getCurrentVolume(32, this);
					try {
						mSfx.setVolume(vol, vol);
						// The coin sample is not restarted while it is still playing, so a drag
						// plays at most one copy at a time.
						if (!mSfx.isPlaying()) {
							mSfx.start();
						}
					} catch (IllegalStateException e) {
					}
				}
			} break;
			default: {
			} break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
