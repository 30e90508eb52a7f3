/*
 * Plays the menu background music through one shared instance. onInit creates a looping player,
 * plus an intro player while sHasPlayedIntro is false. onStart plays the intro once or otherwise
 * resumes the loop, and onCompletion releases the intro and starts the loop. onStop pauses and
 * onDestroy stops and releases the loop. Every volume comes from getCurrentVolume, which maps the
 * stored option levels onto an exponential curve.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.R;

public class MenuSound implements MediaPlayer.OnCompletionListener {
	/**
	 * Per-level factor of the volume curve.
	 */
	public static final float STEP_SCALAR = 0.965f;

	private static MenuSound sInstance = null;
	/**
	 * While this is true, onInit and onStart skip the intro.
	 */
	private static boolean sHasPlayedIntro = true;
	
	private MediaPlayer mLoop = null;
	private MediaPlayer mIntro = null;
	
	public static MenuSound getInstance() {
		if (sInstance == null) {
			sInstance = new MenuSound();
		}
		return sInstance;
	}
	
	private MenuSound(){ }
	
	public void onInit(Context context) {
		if (mLoop == null) {
			// 16 is 0x10, which selects the music level only.
			float volume = getCurrentVolume(16, context);
			mLoop = MediaPlayer.create(context, R.raw.new_menu2);
			mLoop.setLooping(true);
			mLoop.setVolume(volume, volume);
			
			if (!sHasPlayedIntro) {
				mIntro = MediaPlayer.create(context, R.raw.menu_intro);
				mIntro.setOnCompletionListener(this);
				mIntro.setVolume(volume, volume);
			}
		}		
	}
	
	public static float getCurrentVolume(final int soundFlags, final Context context) {
		// 0x10 selects the music level, 0x20 the sfx level
		final boolean useMusic = (soundFlags & 0x10) != 0;
		final boolean useSfx = (soundFlags & 0x20) != 0;
		
    	float volume = 0f;
    	
    	if (useMusic) {
    		// The level counts down from the option value. An option of 80 gives level 20 and
    		// volume 0.965^20 ≈ 0.49. An option of 100 gives 1.0, and an option of 0 leaves the
    		// volume at 0.
    		int musicLevel = 100 - HG.getOption(HG.OPTION_VOLUME_MUSIC, context);
    		if (musicLevel < 100) {
    			volume = 1f * (float) Math.pow(STEP_SCALAR, musicLevel);
    		}
    	}
    	
    	if (useSfx) {
    		final int sfxLevel = 100 - HG.getOption(HG.OPTION_VOLUME_SOUND, context);
    		if (sfxLevel < 100) {
    			// When both flags are set, the louder of the two levels wins.
    			volume = Math.max(volume, 1f * (float) Math.pow(STEP_SCALAR, sfxLevel));
    		}
    	}

    	return volume;
	}
	
	/**
	 * A volume of zero pauses the loop. Otherwise the loop is started if that was requested and it
	 * is not playing, or its volume is simply updated.
	 */
	public void onUpdateVolume(Context context, boolean startIfNotPlaying) {
		if (startIfNotPlaying && mLoop == null) {
			onInit(context);
		}

		if (mLoop != null) {
	    	final float currentVolume = getCurrentVolume(16, context);
			if (currentVolume == 0f) {
				onStop(context);
			}
			else if (!mLoop.isPlaying() && startIfNotPlaying) {
				onStart(context);
			}
			else {
				mLoop.setVolume(currentVolume, currentVolume);
			}
		}
	}
	
	public void onStart(Context context) {
		if (mLoop == null) {
			onInit(context);
		}

		// Intro path. The loop's volume is set here too, so it is ready when onCompletion starts
		// it.
		if (!sHasPlayedIntro) {
			try {
		    	final float currentVolume = getCurrentVolume(16, context);
		    	if (currentVolume > 0f) {
		    		mIntro.setVolume(currentVolume, currentVolume);
		    		mLoop.setVolume(currentVolume, currentVolume);
		    		if (mIntro != null && !mIntro.isPlaying()) {
		    			mIntro.start();
		    		}
		    	}
			} catch (IllegalStateException e) {
				Log.e("Aporkalypse", "Sound playback not introing!");
			} finally {
				// Marks the intro as played even when starting it throws, so it is attempted only
				// once.
				sHasPlayedIntro = true;
			}
			
		} else if (mLoop != null && !mLoop.isPlaying()) {
			try {
		    	final float currentVolume = getCurrentVolume(16, context);
		    	if (currentVolume > 0f) {
		    		mLoop.setVolume(currentVolume, currentVolume);
		    		mLoop.start();
				}
			} catch (IllegalStateException e) {
				Log.e("Aporkalypse", "Sound playback not working!");
			}
    	}
	}
	
	public void onStop(Context context) {
		if (mLoop != null && mLoop.isPlaying()) {
			try {
				mLoop.pause();
			} catch (IllegalStateException e) {
				Log.e("Aporkalypse", "Sound pause not working!");
			}
		}
	}
		
	/**
	 * After release mLoop is null, so a later onInit or onStart creates a fresh player.
	 */
	public void onDestroy(Context context) {
		if (mLoop != null) {
			try {
				mLoop.stop();
				mLoop.release();
				mLoop = null;
			} catch (IllegalStateException e) {
				Log.e("Aporkalypse", "Sound release not working!");
			}
		}
	}



	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the intro's completion hands over to the loop.
		if (mp == mIntro && mLoop != null) {
			mIntro.release();
			mIntro = null;
			
			mLoop.start();
		}
	}
}
