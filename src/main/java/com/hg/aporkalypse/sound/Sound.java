package com.hg.aporkalypse.sound;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.j2me.J2MEActivity;

/**
 * The game's sounds. Ids 0-12 are music, played one at a time by a MediaPlayer (0 title, 1 menu
 * loop, 2-10 game tracks, 11 lost, 12 won); ids 13-45 are effects in a SoundPool. Each id plays
 * the raw resource snd_NN. Volumes follow options 4 (music) and 5 (effects). The game, loading
 * and UI threads call in, so every member holds one lock; loading never throws.
 */
public final class Sound {

	private static final String TAG = "Sound";
	private static final int COUNT = 46;
	private static final int FIRST_EFFECT = 13;
	private static final int MUSIC = 0x10;
	private static final int EFFECTS = 0x20;

	private static final Object lock = new Object();
	private static int[] resources;
	private static final int[] samples = new int[COUNT];
	private static SoundPool pool;
	private static MediaPlayer music;
	private static int musicId = -1;
	private static boolean muted;
	private static long queue;
	private static int backgroundGroup;
	private static boolean startPending;
	private static float musicVolume;
	private static float effectVolume;

	private Sound() {
	}

	private static boolean isMusic(int id) {
		return id < FIRST_EFFECT;
	}

	/** Finds the raw resource of each id; a missing one leaves its id unavailable. */
	public static void readSoundTable() {
		synchronized (lock) {
			try {
				J2MEActivity activity = J2MEActivity.getInstance();
				resources = new int[COUNT];
				for (int id = 0; id < COUNT; id++) {
					resources[id] = activity.getResources().getIdentifier("snd_" + (id < 10 ? "0" : "") + id, "raw",
							activity.getPackageName());
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "no sound table", e);
			}
		}
	}

	public static void init() {
		synchronized (lock) {
			try {
				if (pool == null) {
					pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build()).build();
				}
				readVolumes();
			} catch (RuntimeException e) {
				Log.w(TAG, "no sound", e);
			}
		}
	}

	/** Loads every effect not loaded yet; music is prepared when it plays. */
	public static void loadSounds() {
		synchronized (lock) {
			if (pool == null || resources == null) {
				return;
			}
			for (int id = FIRST_EFFECT; id < COUNT; id++) {
				if (samples[id] == 0 && resources[id] != 0) {
					try {
						samples[id] = pool.load(J2MEActivity.getInstance(), resources[id], 1);
					} catch (RuntimeException e) {
						Log.w(TAG, "cannot load sound " + id, e);
					}
				}
			}
		}
	}

	public static boolean isSoundAvailable(int soundId) {
		synchronized (lock) {
			return soundId >= 0 && soundId < COUNT && resources != null && resources[soundId] != 0
					&& (isMusic(soundId) || samples[soundId] > 0);
		}
	}

	/** Music replaces the current track; an effect plays once. */
	public static void play(int soundId) {
		synchronized (lock) {
			if (!isSoundAvailable(soundId)) {
				return;
			}
			if (!isMusic(soundId)) {
				if (effectVolume > 0 && pool != null) {
					pool.play(samples[soundId], effectVolume, effectVolume, 1, 0, 1f);
				}
				return;
			}
			startPending = false;
			if (musicVolume == 0) {
				return;
			}
			stopMusic();
			try {
				music = MediaPlayer.create(J2MEActivity.getInstance(), resources[soundId]);
			} catch (RuntimeException e) {
				music = null;
			}
			if (music != null) {
				music.setLooping(soundId <= 1);
				music.setVolume(musicVolume, musicVolume);
				music.start();
				musicId = soundId;
				muted = false;
			}
		}
	}

	/** An effect for this frame's queue; the same effect twice in one frame plays once. */
	public static void queueSound(int soundId) {
		synchronized (lock) {
			if (soundId >= 0 && soundId < COUNT) {
				queue |= 1L << soundId;
			}
		}
	}

	public static void updateQueue() {
		synchronized (lock) {
			long queued = queue;
			queue = 0;
			for (int id = 0; queued != 0; id++, queued >>>= 1) {
				if ((queued & 1) != 0) {
					play(id);
				}
			}
		}
	}

	/**
	 * Notices the end of a track, and starts the background music of the group when none plays:
	 * group 2 through SoundHandler's random game loop, other groups with their own track.
	 */
	public static void updateSounds() {
		synchronized (lock) {
			if (music != null && !muted && !music.isPlaying()) {
				stopMusic();
			}
			if (backgroundGroup > 0 && music == null && musicVolume > 0 && !startPending) {
				startPending = true;
				if (!SoundHandler.playRandom(backgroundGroup)) {
					play(backgroundGroup);
				}
			}
		}
	}

	public static void setBackgroundLoopGroup(int group) {
		synchronized (lock) {
			backgroundGroup = group;
		}
	}

	/** Stops music and effects, empties the queue and forgets the background group. */
	public static void stopAll() {
		synchronized (lock) {
			stopMusic();
			if (pool != null) {
				pool.autoPause();
			}
			queue = 0;
			backgroundGroup = 0;
			startPending = false;
		}
	}

	public static void mute() {
		synchronized (lock) {
			if (music != null && music.isPlaying()) {
				music.pause();
				muted = true;
			}
			if (pool != null) {
				pool.autoPause();
			}
		}
	}

	public static void resume() {
		synchronized (lock) {
			readVolumes();
			if (music != null && muted) {
				music.setVolume(musicVolume, musicVolume);
				music.start();
			}
			muted = false;
			if (pool != null) {
				pool.autoResume();
			}
		}
	}

	public static void updateOptions() {
		synchronized (lock) {
			readVolumes();
			applyMusicVolume();
		}
	}

	/**
	 * Option 4 (music) or 5 (effects) changed. soundId names the sound the caller listens to; one
	 * of the other class is left alone.
	 */
	public static void updateOptionsVolume(int option, int soundId) {
		synchronized (lock) {
			readVolumes();
			if (option == 4 && (soundId == -1 || isMusic(soundId))) {
				applyMusicVolume();
			}
		}
	}

	public static boolean isSoundPlaying(int soundId) {
		synchronized (lock) {
			return soundId >= 0 && soundId == musicId && music != null && music.isPlaying();
		}
	}

	/** The music playing, or -1. */
	public static int getPlayingSound() {
		synchronized (lock) {
			return music != null && music.isPlaying() ? musicId : -1;
		}
	}

	private static void readVolumes() {
		J2MEActivity activity = J2MEActivity.getInstance();
		if (activity != null) {
			musicVolume = MenuSound.getCurrentVolume(MUSIC, activity);
			effectVolume = MenuSound.getCurrentVolume(EFFECTS, activity);
		}
	}

	/** At volume 0 the music stops. */
	private static void applyMusicVolume() {
		if (music != null) {
			if (musicVolume == 0) {
				stopMusic();
			} else {
				music.setVolume(musicVolume, musicVolume);
			}
		}
	}

	private static void stopMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (IllegalStateException e) {
			}
			music.release();
			music = null;
		}
		musicId = -1;
		muted = false;
	}
}
