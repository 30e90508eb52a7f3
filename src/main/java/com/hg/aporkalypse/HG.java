/*
 * Runs the game's app shell on Android in the style of a MIDlet. It loads options from shared
 * preferences, sets up the game view and an optional ad banner, then drives a frame loop. Each
 * frame picks a system state (splash, loading, fading, paused, menu, game or user notice) and
 * routes ticks, input and painting to the game, the menu stack or the loader. Commands are ints
 * whose top four bits choose a target: system actions, a loader thread, a game state, or replacing
 * or pushing a menu; any other value goes to the active menu and the game. Almost all state is
 * static and shared by the frame loop, the input handlers, paint and the loading thread. setState,
 * pushMenu, popMenu, load and fadeScreen set systemState to unknown, so maintainSystemState works
 * it out again on the next frame.
 */
package com.hg.aporkalypse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.hg.android.Configuration;
import com.hg.aporkalypse.canvas.AndroidCanvas;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.DrawFunctions;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.MenuImpl;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Device;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.KeyHandler;
import com.hg.aporkalypse.util.Language;
import com.hg.aporkalypse.util.ScriptEngine;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Display;
import com.hg.j2me.lcdui.Font;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.lcdui.Image;
import com.hg.j2me.midlet.MIDlet;

import java.lang.reflect.Method;
import java.util.Vector;

public class HG extends MIDlet implements Runnable, IapHelper.IapCallbackObserver
{	
	
	
	/**
	 * Targets use the top four bits of a command; handleCommand masks them with CMD_TARGET_MASK
	 * and passes the low twelve bits on as the value, so 0x3005 calls setState(5).
	 */
	public static final int CMD_TARGET_SYSTEM=      0x1000;
	
	public static final int CMD_TARGET_LOADING=     0x2000;
	
	public static final int CMD_TARGET_STATE=       0x3000;
	
	public static final int CMD_TARGET_SET_MENU=    0x4000;
	
	public static final int CMD_TARGET_PUSH_MENU=   0x5000;
	
	/**
	 * Falls in the system range (0x1801 & 0xf000 = 0x1000) and is sent when the splash sequence
	 * runs out of images; it drops the splash and calls Game.onStartApplication.
	 */
	public static final int CMD_AFTER_APP_LOADING=  0x1801;
	
	
	/**
	 * maintainSystemState sets the system state again on each frame. UNKNOWN forces that step,
	 * makes isLoading return true and stops run from requesting a repaint for that frame.
	 */
	private static final int SYSTEM_STATE_UNKNOWN=      -1;
	
	private static final int SYSTEM_STATE_GAME=          0;
	
	private static final int SYSTEM_STATE_MENU=          1;
	
	private static final int SYSTEM_STATE_PAUSED=        2;
	
	private static final int SYSTEM_STATE_FADING=        3;
	
	private static final int SYSTEM_STATE_ERROR=         4;
	
	private static final int SYSTEM_STATE_LOADING=       5;
	
	private static final int SYSTEM_STATE_CONSOLE=       6;
	
	private static final int SYSTEM_STATE_DIA_SHOW=      7;
	
	private static final int SYSTEM_STATE_SPLASH=        8;
	
	private static final int SYSTEM_STATE_USER_NOTIFY=   9; 
	
	private static final long WA_ADMOB_FAIL_REFRESH_INTERVAL = 90000L;
	
	private static final long WA_ADMOB_FORCED_REFRESH = 1200000L;
	
	// indices into the options array
	public static final int OPTION_VOLUME_MUSIC = 4;
	
	public static final int OPTION_VOLUME_SOUND = 5;
	
	public static final int OPTION_VIBRATION = 6;
	
	public static final int OPTION_LANGUAGE = 8;
	
	public static final int OPTION_SHADOWS = 9;
	
	public static final int OPTION_INPUT = 10;
	
	/**
	 * The same product id is used to check ownership in initialize, to request the purchase from
	 * the ad button and to match the item in onBuySuccess.
	 */
	private static final String IAP_REMOVE_ADS = "remove_ads";
	
	/**
	 * Set by the constructor; the static handlers reach pauseApp, resumeApp and destroyApp through
	 * it.
	 */
	public static HG instance = null;
	
	/**
	 * Game clock in milliseconds, advanced by CURRENT_DELAY on every frame that is not paused and
	 * reset to 0 by initialize.
	 */
	public static int NOW = 0;
	
	/**
	 * Changed only through setPause, which ignores calls until base resources are loaded.
	 */
	public static boolean paused;
	
	private static boolean pausedSplash;
	
	private static int systemState = SYSTEM_STATE_UNKNOWN;
	
	/**
	 * Holds the game state set by setState. During the splash sequence it also counts splash
	 * images, so "/s" + ++state + ".png" goes from -1 to s0.png, then s1.png and so on.
	 */
	private static int state = -1;
	
	private static Image currentSplash;
	
	/**
	 * Countdown in milliseconds, reduced by 25 per frame. In game state, reaching zero sends
	 * timeoutCommand. In splash mode it times how long the current image is shown.
	 */
	private static int timeout;
	
	private static int timeoutCommand;
	
	private static long lastPaintCall;
	
	/**
	 * Holds SCREEN_FADE_OUT (1), SCREEN_FADE_IN (-1) or disabled. run adds it to fadeStep on each
	 * frame, so it is also the step direction.
	 */
	private static byte fadeState = 0;
	
	public static final int SCREEN_FADE_DISABLED = 0;
	
	public static final int SCREEN_FADE_IN = -1;
	
	public static final int SCREEN_FADE_OUT = 1;
	
	/**
	 * Command sent when the fade-out passes fadeMax, or at once if the user skips the fade while
	 * it is still fading out.
	 */
	private static int fadeCommand = -1;
	
	private static int fadeParameter = -1;
	
	private static int fadeType = SCREEN_FADE_DISABLED;
	
	private static int fadeStep = 0;
	
	/**
	 * Step count from Game.initFade for the current fade phase.
	 */
	private static int fadeMax = 0;
	
	/**
	 * Entries above menuTop are null; pushMenu grows the array by one slot whenever it is full.
	 */
	private static Menu[] menuStack = new Menu[2]; 
	
	/**
	 * Index of the lowest menu that is drawn: the topmost opaque menu at or below menuTop, or 0
	 * when none is opaque.
	 */
	private static byte menuBottom = -1;
	
	/**
	 * -1 means no menu is active; the MENU state and paintScreen key off this.
	 */
	private static byte menuTop = -1;
	
	/**
	 * Built from digit keys while paused, four bits per key. It is cleared whenever the app
	 * pauses.
	 */
	private static long cheatCode;
	
	/**
	 * Text of the current notice, wrapped to the canvas width minus 5 pixels.
	 */
	private static String[] userMsg = null;
	
	/**
	 * -1 means no notice. Any other value makes maintainSystemState force the USER_NOTIFY state.
	 */
	private static int userMsgID = -1;
	
	/**
	 * A critical notice ends the app on the next tap or on key 0, and cannot be replaced by a
	 * non-critical one.
	 */
	private static boolean userMsgIsCritical=false;
	
	private static boolean userMsgIsClickable=false;
	
	private static int defaultCanvasWidth=0;
	
	private static int defaultCanvasHeight=0;
	
	/**
	 * Guards startApp against a second initialization; run leaves its loop once this is false.
	 */
	private static boolean alive;
	
	/**
	 * Set by loader 0 after its base images are loaded. setPause and the GAME state wait for it.
	 */
	public static boolean baseResourcesAvailable;
	
	/**
	 * Filled on first use by getOption; indexed by the OPTION_ constants.
	 */
	private static byte[] options = null;
	
	/**
	 * Snapshot taken by backupOptions. Command 0x1003 restores it and command 0x1002 discards it.
	 */
	private static byte[] optionsBackup = null;
	
	/**
	 * Preference key for each option index. Only shadows, both volumes, vibration and input are
	 * read and written.
	 */
	private static final String[] optionsMapping = new String[] {"SoundOff", 
																 "SwitchMusic",
																 "SwitchSound", 
																 "SwitchSoundMusic",
																 "VolumeMusic",
																 "VolumeSound",
																 "Vibration",
																 "Backlight",
																 "Language",
																 "Shadows",
																 "VirtualPad"};
	
	/**
	 * Reads the preferences once, on the first call, so con matters only then. Defaults are
	 * shadows 1, music and sound volume 50, vibration 1 and input 1. Vibration is forced to 0 when
	 * the "vibration.disabled" feature is set. The other slots stay 0, except language, which is
	 * set to -1.
	 */
	public static byte getOption(int identifier,Context con)
	{
			if(options == null)
			{
				
				SharedPreferences settings = con.getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);
				
				options = new byte[11];
				
				options[OPTION_LANGUAGE] = -1;
				
				
				options[OPTION_SHADOWS]			= (byte) settings.getInt(optionsMapping[OPTION_SHADOWS], 1);
				options[OPTION_VOLUME_MUSIC]	= (byte) settings.getInt(optionsMapping[OPTION_VOLUME_MUSIC], 50);
				options[OPTION_VOLUME_SOUND]	= (byte) settings.getInt(optionsMapping[OPTION_VOLUME_SOUND], 50);
				
				if (Configuration.getFeature("vibration.disabled") != null)
				{
					options[OPTION_VIBRATION] = 0;
				}
				else
				{
					options[OPTION_VIBRATION] = (byte)settings.getInt(optionsMapping[OPTION_VIBRATION], 1);
				}
				
				options[OPTION_INPUT] = (byte) settings.getInt(optionsMapping[OPTION_INPUT], 1);
				
				
			}
		
		// The identifier is not range-checked, so any index outside 0..10 throws
		// ArrayIndexOutOfBoundsException.
		return options[identifier];
	}
	
	/**
	 * Changes only the in-memory value; writeOptions must be called to store it. The getOption
	 * call first loads the array, so a later lazy load cannot overwrite this value.
	 */
	public static void setOption(int identifier,int value,Context con)
	{
		if(options == null)getOption(identifier,con);
		
		
		options[identifier] = (byte)value;
	}
	
	/**
	 * Stores the same five options that getOption reads; does nothing if options were never
	 * loaded.
	 */
	public static void writeOptions(Context con)
	{
		
		if(options != null)
		{
			SharedPreferences settings = con.getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(optionsMapping[OPTION_SHADOWS], options[OPTION_SHADOWS]);
			editor.putInt(optionsMapping[OPTION_VOLUME_MUSIC], options[OPTION_VOLUME_MUSIC]);
		    editor.putInt(optionsMapping[OPTION_VOLUME_SOUND], options[OPTION_VOLUME_SOUND]);
		    editor.putInt(optionsMapping[OPTION_VIBRATION], options[OPTION_VIBRATION]);
		    editor.putInt(optionsMapping[OPTION_INPUT], options[OPTION_INPUT]);
		    
		  
		    // commit writes synchronously and returns a success flag, which is ignored here.
		    editor.commit();
		
		}
		
	}
	
	/**
	 * options must already be loaded. The backup array is allocated once and reused on later
	 * calls.
	 */
	public static void backupOptions()
	{
		if(optionsBackup == null)optionsBackup = new byte[11];
		System.arraycopy(options, 0, optionsBackup, 0, options.length);
	}
	
	private static Vector console;		
	
	private static Throwable error;		
	
	private static String[] errorMessage;	
	
	private static int errorScrolling;	
	
	private static boolean profilerEnabled;	
	
	private static int[] profilerTimes;		
	
	private static int profilerPtr;			
	
	private static int profilerMax;			
	
	private static int profilerAvg;			
	
	/**
	 * Selects the target bits of a command; the value bits are taken with 0x0fff.
	 */
	private static final int CMD_TARGET_MASK = 0xf000;
	
	/**
	 * Non-null while a load is pending. The frame loop polls isAlive, sends the thread's command
	 * when it ends, and then sets this back to null.
	 */
	private static LoadingThread loadingThread;
	
	
	private static Canvas canvas;
	
	/**
	 * lastHashCode is a per-process counter that hashCode uses to give each instance its own
	 * number.
	 */
	private static int lastHashCode=0;
	private int myHashCode=-1;
	
	/**
	 * Measured length of the last frame in milliseconds, capped at 75 by padFrameTime.
	 */
	public static int CURRENT_DELAY;
	
	
	/**
	 * run sets this before calling repaint, and paint clears it. If it is still set when repaint
	 * returns, run queues itself with callSerially and leaves its loop instead of spinning.
	 */
	private static boolean requestDraw;
	
	
	/**
	 * Registers the singleton and leaves alive false so that the first startApp call performs
	 * initialization.
	 */
	public HG()
	{
		
		instance = this;
		alive = false;
		
		
	}
	
	/**
	 * Order matters: touchpad mode and focus first, then the ad and purchase decision, a reset of
	 * all static state, canvas creation, and finally loader 0 with the initial parameter and
	 * command from GameData.
	 */
	private void initialize()
		{ 	
			// the following variables are reset every restart. Some of them 
			// are then set by the MIDlet if appropriate (e.g. state)
			
			
			
			if(DecisionMaker.getInstance().hasPsxKeys())
			{
				setProcessTouchpadAsPointer(true);
			}
			
			IapHelper iapHelper = IapHelper.getInstance();
			
			String packageName = J2MEActivity.getInstance().getPackageName();
			
			// Only a package name containing "free" shows the banner. Owning the remove-ads item
			// hides it; otherwise the observer is registered so that a later purchase can hide it
			// through onBuySuccess.
			if (packageName.contains("free"))
			{
				GameData.showsAdBanner = true;	
				GameData.adBannerHeight = 0;
				if (iapHelper != null && iapHelper.isIapAllowed())
				{
					if (iapHelper.isItemPurchased(IAP_REMOVE_ADS) == true)
					{
						GameData.showsAdBanner = false;	
						GameData.adBannerHeight = 0;
					}
					else
					{
						iapHelper.registerObserver(this);															
					}	
				}
			}
			
			
			
			RelativeLayout layout = (RelativeLayout) J2MEActivity.getInstance().findViewById(R.id.game_layout);
			
			// The screen stays on unless the "keepscreenon.disabled" feature is present.
			if (Configuration.getFeature("keepscreenon.disabled") == null)
			{		
				layout.setKeepScreenOn(true);
			}
			
			// The game view takes focus, and the layout blocks descendants from taking it, so key
			// events keep reaching the game view after the ad container is added.
			View game =  J2MEActivity.getInstance().findViewById(R.id.gamescreen); 
			game.setFocusable(true);
			game.requestFocus();
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);		
		 	
		 	// Builds a full-width container at the bottom of the game layout, sized by AdManager's
		 	// height for "MyAds". It hands the container to the main activity, then starts the ad
		 	// module, hooks mAdBackendListener and requests the first ad.
		 	if (GameData.showsAdBanner)
		 	{
				RelativeLayout adAreaContainer = new RelativeLayout(J2MEActivity.getInstance());
			    RelativeLayout.LayoutParams adAreaContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, AdManager.getAdHeight("MyAds"));
	    		adAreaContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adAreaContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL); 		
			    adAreaContainer.setLayoutParams(adAreaContainerParams);
			    adAreaContainer.setId(R.id.ad);
			    adAreaContainer.setVisibility(View.VISIBLE);
			    adAreaContainer.bringToFront();
			    RelativeLayout g = (RelativeLayout) J2MEActivity.getInstance().findViewById(R.id.game_layout);
			    g.addView(adAreaContainer);
			    MainActivity.getApplicationInstance().setLayout(adAreaContainer);
			    AdManager.init("MyAds");
			    AdManager.registerBackendListener(mAdBackendListener);
			    AdManager.requestAd("MyAds");
		 	}
		 	else
		 	{
		 		// Without a banner, any existing ad view is removed and the ad module is disposed.
		 		hideAd();
 	    	}	
			
		 	// Stays false until loader 0 finishes its base graphics.
		 	baseResourcesAvailable = false;
		 	
			NOW = 0;
			
			
			
			canvas = null;
			
			
			error = null;		
			
			errorMessage = null;	
			
			errorScrolling = 0;	
			
			
			
			
			
			
			console = new Vector();







			profilerEnabled = false;			
			
			profilerTimes = new int[64]; 		
			
			profilerPtr = 0;					
			
			profilerMax = 0;					
			
			profilerAvg = 0;
			
			
			// the following objects are reset on MIDlet restart
		
			
			
			loadingThread = null;							


			paused = false;

			systemState = SYSTEM_STATE_UNKNOWN;			

			state = -1;



			currentSplash = null;						

			timeout = 0;								

			timeoutCommand = -1;							

			lastPaintCall = -1;							

			fadeState = SCREEN_FADE_DISABLED;

			fadeCommand = -1;

			fadeType = SCREEN_FADE_DISABLED;

			fadeStep = 0;

			fadeMax = 0;


			menuStack = new Menu[2];			

			menuBottom = -1;					

			menuTop = -1;						

			cheatCode = 0;	
			
			
			
			
			// If the canvas cannot be created or shown, destroyApp clears alive, so run stops
			// after its first pass.
			try
			{
				// start screen updater
				

				canvas = new AndroidCanvas();
				
				Display.getDisplay(this).setCurrent(canvas);
				
				Gfx.canvasHeight = canvas.getHeight();
				Gfx.canvasWidth = canvas.getWidth();
				
				
				// Scale that maps the canvas onto a 480-pixel-high base; for an 800-pixel-high
				// canvas it is 480 / 800 = 0.6. handleSizeChanged computes the same value.
				DrawFunctions.bufferSystemFactor =  (float)480 / Gfx.canvasHeight;
				
				
				
				
			}
			catch (Exception e)
			{
				this.destroyApp(true);
			}

		
			// The command is sent by the frame loop once the loading thread has finished.
			load(0, GameData.initialParameter, GameData.initialCommand);
			
			
			
			
		}
	
	/**
	 * Looks up setProcessPositionEvents(boolean) on the parent of the window's root view through
	 * reflection. If that class has no such method, the exception is logged and nothing changes.
	 */
	private void setProcessTouchpadAsPointer(boolean processAsPointer)
	{
		try
		{
			View rootView	= J2MEActivity.getInstance().getWindow().getDecorView().getRootView();
			if (rootView != null)
			{
				ViewParent screenView = rootView.getParent();
				if (screenView != null)
				{
					Class<? extends ViewParent> mScreenViewClass = screenView.getClass();
					Method setter = mScreenViewClass.getMethod("setProcessPositionEvents", boolean.class);
					setter.invoke(screenView, processAsPointer);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Aporkalypse", "Unable to set processTouchpadAsPointer!", e);
		}
	}
	
	/**
	 * Runs the setup only while alive is false. Sizes are derived from the density in dots per
	 * inch, with 160 as the base.
	 */
	public void startApp()
	{
		if(alive == false)
		{
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			J2MEActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
			int density = J2MEActivity.getInstance().getDensity();
			
			int heapSizeNeeded = 30;
			
			// In integer math, density 240 gives SCALE 6 and density 320 gives 8. Low and medium
			// density are overridden to 3 and 4 in the switch below.
			Config.SCALE = 4 * density / 160;
			Config.GRAPHICS_USE_TRANSFORMS = true;
			
			// Soft key size is 32 pixels at density 160, so 48 at density 240.
			Config.POINTER_SOFTKEY_WIDTH = 32*density/160;
			Config.POINTER_SOFTKEY_HEIGHT = 32*density/160;
			
			// Scales the soft key height by density again; at 240 this gives 48 * 240 / 160 = 72
			// pixels.
			Config.POINTER_CLICK_TOLERANCE = Config.POINTER_SOFTKEY_HEIGHT*density/160;
			
			// heapSizeNeeded is in megabytes: 14 for low density, 20 for medium and 30 otherwise.
			// It is used only to decide whether the rich ad helper is built.
			switch (density)
			{
			case DisplayMetrics.DENSITY_LOW:
				Config.SCALE = 3;
				heapSizeNeeded = 14;	
			break;
			case DisplayMetrics.DENSITY_MEDIUM:			
				Config.SCALE = 4;
				heapSizeNeeded = 20; 
				break;
			case DisplayMetrics.DENSITY_HIGH:	
				heapSizeNeeded = 30;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				heapSizeNeeded = 30; 
				break;
			}
			
			
			
			Font.setFontDimensions(16, 20, 24);
			
			
			
			// alive is set before initialize, so a failure inside initialize that calls destroyApp
			// leaves it false.
			alive = true;
			initialize();
			
			if (GameData.showsAdBanner)
			{	
				// The helper is built only if the maximum heap is large enough; 30 MB means
				// 31,457,280 bytes.
				if(Runtime.getRuntime().maxMemory() >=  heapSizeNeeded * 1024 * 1024)
				{
					richAdHelper = new RichAdHelper();	
				}
			}
			// Enters the frame loop on the calling thread. The loop keeps running until it hands
			// off through callSerially or alive turns false.
			run();
		}	
			
					
	}
	
	/**
	 * Clearing alive makes run leave its loop after the current frame. The purchase observer is
	 * removed before the MIDlet reports itself destroyed.
	 */
	public void destroyApp(boolean unconditional)
	{
		
		alive = false;
		IapHelper iapHelper = IapHelper.getInstance();
		if (iapHelper != null && iapHelper.isIapAllowed())
		{
			iapHelper.unregisterObserver(this);
		}	
		notifyDestroyed();
	}
	
	
	
	public void pauseApp() 
	{
		IapHelper.getInstance();
		setPause(true);
	}
	
	/**
	 * Re-registers the purchase observer when purchases are allowed. run also calls this after
	 * every finished load.
	 */
	public void resumeApp()
	{
		IapHelper iapHelper = IapHelper.getInstance();
		if (iapHelper != null && iapHelper.isIapAllowed())
		{
			iapHelper.registerObserver(this);
		}	
		setPause(false);
	}
	
	public static boolean isPaused()
	{
		return paused;
	}
	
	/**
	 * Does nothing before base resources load or when p equals the current state. Pausing mutes
	 * sound, releases the pointer through Game and all keys, clears the cheat code, and sets
	 * systemState to unknown so the next frame chooses PAUSED. Resuming only restarts sound;
	 * maintainSystemState leaves PAUSED by itself once paused is false.
	 */
	public static void setPause(boolean p)
	{
		if (!baseResourcesAvailable || paused == p)
		{
			return;
		}	
			
		
		paused = p;
		

		if (p)
		{
			
			systemState = SYSTEM_STATE_UNKNOWN;
			
			// stop all sounds
			Sound.mute();
			
			// release all keys
			Game.onPointerReleased(KeyHandler.getPointerX(), KeyHandler.getPointerY());
			
			KeyHandler.releaseAllKeys();
			
			cheatCode = 0;
			
		}
		else  
		{
			
			Sound.resume();
			
		}
	}

	public void onSystemPause()
	{
		
		
	}
	
	/**
	 * Game.onLeave runs before the menu stack is cleared, and onEnter runs after it, so the new
	 * state starts with no menus. Finally systemState is set to unknown so the next frame
	 * re-derives it.
	 */
	public static void setState(int newState)
	{
		int oldState = state;
		
		state = newState;
		
		// first call game callback so that it can setup needed stuff
		Game.onLeave(oldState, newState);

		// delete former menu stack, so that we don't have to receive the whole
		// menu stack for all states and we don't have to worry about cleanup
		for (int i = menuStack.length; --i >= 0; )
		{
			menuStack[i] = null;
		}
		
		menuBottom = -1;
		menuTop = -1;
		
		// let the game setup everything for the new state
		Game.onEnter(newState, oldState);

		// notify system to pick up the new state
		systemState = SYSTEM_STATE_UNKNOWN;
	}
	
	public static void clearSystemState()
	{
		systemState = SYSTEM_STATE_UNKNOWN;
	}
	
	public static int getState()
	{
		return state;
	}
	
	/**
	 * True while a load runs, a fade plays or the state has not yet been resolved.
	 */
	public static boolean isLoading()
	{
		return systemState == SYSTEM_STATE_LOADING  || systemState == SYSTEM_STATE_FADING || systemState == SYSTEM_STATE_UNKNOWN;  
	}
	
	
	/**
	 * These overloads default the parameter to -1 and history to true.
	 */
	public static final void setMenuState(int state)
	{
		setMenuState(state, -1, true);
	}

	public static final void setMenuState(int state, boolean activateHistory)
	{
		setMenuState(state, -1, activateHistory);
	}
	
	public static final void setMenuState(int state, int parameter)
	{
		setMenuState(state, parameter, true);
	}
	
	/**
	 * With a menu on top, its state is replaced in place and the stack does not change. Otherwise
	 * a new Menu(state) is pushed, and parameter and activateHistory are not passed to it.
	 */
	public static final void setMenuState(int state, int parameter, boolean activateHistory)
	{
		if (menuTop != -1)
		{
			// replace current top menu state with new state
			menuStack[menuTop].setState(state, parameter, activateHistory);
			
			KeyHandler.releaseAllKeys();
		}
		else
		{
			// no menus active, push a new menu
			pushMenu(new Menu(state));
		}
	}
	
	/**
	 * When the stack is full, the array grows by one slot; with two slots and menuTop 1, it
	 * becomes three. Keys are released so that a key still held does not act on the new menu.
	 */
	public static final void pushMenu(Menu menu)
	{
		if (menuTop + 1 == menuStack.length)
		{
			// menu stack is full, allocate an extended stack array
			Menu[] newStack = new Menu[menuStack.length + 1];
			
			System.arraycopy(menuStack, 0, newStack, 0, menuStack.length);
			
			menuStack = newStack; 
		}

		menuStack[++menuTop] = menu;
		menuBottom = menuTop;
		
		// the new menu can be anything, so we have to recheck the stack
		// to find the new bottom opaque menu
		while (!menuStack[menuBottom].opaque && menuBottom > 0)
		{
			--menuBottom;
		}
		
		// init the new menu
		menu.init();
		
		KeyHandler.releaseAllKeys();
		
		// notify system to pick up the new state
		systemState = SYSTEM_STATE_UNKNOWN;
	}



	public static final boolean isMenuActive()
	{
		return menuTop > -1;
	}
	
	public static final Menu getActiveMenu()
	{
		return (menuTop > -1 ? menuStack[menuTop] : null);
	}
	
	/**
	 * Nulls all entries and sets menuTop to -1 without calling leave callbacks; menuBottom and
	 * systemState keep their values.
	 */
	public static final void clearMenuStack()
	{
		menuTop = -1;
		
		for (int i = 0; i < menuStack.length; ++i)
		{
			menuStack[i] = null;
		}
	}
	
	/**
	 * Calls the leave callback before dropping the top menu. It then finds the opaque bottom
	 * again, reloads the menu that is now on top, and sets systemState to unknown.
	 */
	public static final void popMenu()
	{
		if (menuTop > -1)
		{
			MenuImpl.onLeaveMenu(menuStack[menuTop], menuStack[menuTop].state);
			menuStack[menuTop] = null;
			--menuTop;
		}

		menuBottom = menuTop;
		
		// The menuBottom > 0 test comes first, so an empty stack (-1) never indexes the array.
		while (menuBottom > 0 && !menuStack[menuBottom].opaque)
		{
			--menuBottom;
		}
		
		if (menuTop > -1)
		{
			menuStack[menuTop].reload();
		}
		
		KeyHandler.releaseAllKeys();
		
		
		// notify system to pick up the new state
		systemState = SYSTEM_STATE_UNKNOWN;
	}
	
	
	/**
	 * Stops all sounds and starts a new loading thread. Setting systemState to unknown makes the
	 * next frame pick LOADING, because loadingThread is now set.
	 */
	public static void load(int loader, int parameter, int command)
	{
		
		Sound.stopAll();
		
		loadingThread = new LoadingThread(loader, parameter, command);
		loadingThread.start();
		systemState = SYSTEM_STATE_UNKNOWN; // enter loading mode
	}

		
	/**
	 * Called by the loading code; drawLoadingScreen shows the value. The yield gives other threads
	 * a chance to run.
	 */
	public static void updateLoadingProgress(int progress)
	{
		 
		if (loadingThread != null)
		{
			loadingThread.progress = progress;
		
			Thread.yield();
			
		}
	}
	
	/**
	 * -1 means no command. Otherwise the target bits choose the branch; for example 0x4003 with
	 * value 2 calls setMenuState(3, 2). Exceptions are passed to handleError together with the
	 * command in hex.
	 */
	public static void handleCommand(int command, int value)
	{
		try
		{
			
			if (command == -1)
			{
				
				return;
			}
			
			// get the target to see where the command goes   
			int commandTarget = command & CMD_TARGET_MASK;
			int commandValue = command & 0x0fff;
			switch (commandTarget)
			{
			case CMD_TARGET_SYSTEM:
				
				switch (command)
				{
				// Confirms the options: drops the backup, applies and stores the options, then
				// goes back from the active menu, which must exist.
				case 0x1002: // options confirmed
					optionsBackup = null;
					Sound.updateOptions();
					Device.updateOptions();
					writeOptions(J2MEActivity.getInstance());
					getActiveMenu().back();
					break;
				case 0x1003: // options reset to the backup
					// Restores the options saved by backupOptions. If music volume is then 0, all
					// sounds are stopped before the options are applied again.
					System.arraycopy(optionsBackup, 0, options, 0, optionsBackup.length);
					optionsBackup = null;
					boolean stopMusic = true; 
					if(getOption(OPTION_VOLUME_MUSIC,J2MEActivity.getInstance()) > 0)
						stopMusic = false;
					if(stopMusic)Sound.stopAll();
					Sound.updateOptions();
					Device.updateOptions();
					Menu active = getActiveMenu();
					active.back();
					break;
				case 0x1004: // exit game
					
					instance.destroyApp(false);
					
					break;
					
				case 0x1005: // back
					if (menuTop != -1)
					{
						menuStack[menuTop].back();
					}
					break;

				case 0x1007: // scripting on
					ScriptEngine.debugScriptAck(true);
				break;
				case 0x1008: // scripting off
					ScriptEngine.debugScriptAck(false);
				break;
				case CMD_AFTER_APP_LOADING:
					currentSplash = null;
					Game.onStartApplication();
					break;
				}
				break;
				
			case CMD_TARGET_LOADING:
				
				// Starts a loader whose number is the command value. The follow-up command is -1,
				// so nothing further is sent when it ends.
				load(commandValue, value, -1);
				break;

			case CMD_TARGET_STATE:
				
				setState(commandValue);
				break;
				
			case CMD_TARGET_SET_MENU:
				
				setMenuState(commandValue, value);
				break;
				
			case CMD_TARGET_PUSH_MENU:
				
				// Unlike CMD_TARGET_SET_MENU, this always adds a new level to the stack.
				Menu newMenu = new Menu();
				newMenu.setState(commandValue, value);
				pushMenu(newMenu);
				break;
				
			default:
				// A top menu of style 3 is popped before the command goes on. MenuImpl then gets
				// whichever menu is active after that pop, and the game always receives the
				// command.
				if (isMenuActive())
				{
					if (getActiveMenu().style == 3)
					{
						popMenu();
					}
				
					MenuImpl.onCommand(getActiveMenu(), command, value);
				}
			
				Game.onCommand(command, value);
				break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + value + ")");
		}
	}
	
	/**
	 * Only the GAME and MENU states receive control mode changes; every other state returns false.
	 */
	public static boolean handleControlModeChanged(int controlModeNew, int controlModeOld)
	{
		boolean processed = false;
		
		switch (systemState)
		{
		case SYSTEM_STATE_GAME:
			processed = Game.onControlModeChanged(controlModeNew, controlModeOld);
			break;
		case SYSTEM_STATE_MENU:
			processed = getActiveMenu().onControlModeChanged(controlModeNew, controlModeOld);
			break;
		}
		
		return processed;
	}
	
	/**
	 * Key code 0 skips a splash, dismisses a notice or skips a fade, and key code 1 toggles pause
	 * in GAME, MENU and PAUSED. The return value reports whether the key was handled.
	 */
	public static boolean handleKeyPress(int vkeyCode, boolean doubleClick, boolean repeated)
	{
		boolean processed = false;
		
		try
		{
			switch (systemState)
			{
				
				case SYSTEM_STATE_SPLASH:
				{
					if (vkeyCode == 0)
					{
						timeout = 0;
					}
					
				}
				break;
				
				case SYSTEM_STATE_USER_NOTIFY:
				{
					if (vkeyCode == 0)
					{
						if (userMsgIsCritical)
						{							
							handleCommand(0x1004, 0);
							
						}
						else if(userMsgIsClickable)
						{
							resetUserMessage();
						}
					}
				}
				break;
				
				case SYSTEM_STATE_GAME:
					if (vkeyCode == 1)
					{
						instance.pauseApp();
						processed = true;
					}
					else
					{	
						
						processed = Game.onKeyPressed(vkeyCode, doubleClick, repeated);
					}
					break;

				case SYSTEM_STATE_MENU:
					if (vkeyCode == 1)
					{
						instance.pauseApp();
						processed = true;
					}
					else
					{	
						processed = menuStack[menuTop].onKeyPressed(vkeyCode, doubleClick, repeated);
					}
					break;

				case SYSTEM_STATE_PAUSED:
					if (vkeyCode == 1)
					{
						instance.resumeApp();
						processed = true;
					}
					else if (!repeated && vkeyCode >= 9 && vkeyCode <= 18)
					{
						// the following lines implement a cheat-code
						cheatCode <<= 4;
						// Together with the shift above, each key from 9 to 18 adds one hex digit
						// from 0 to 9: keys 10 then 12 give 0x1, then 0x13. The long keeps the
						// last 16 digits.
						cheatCode |= vkeyCode - 9;
						// A code that Game accepts ends the pause at once.
						if (Game.onCheatCode(cheatCode))
						{
							// cheat successful 
							setPause(false);
						}
					}
					else
					{	
						processed = Game.onKeyPressedPause(vkeyCode, doubleClick, repeated);
					}
					break;

				case SYSTEM_STATE_FADING:
					// Skipping a fade-out sends its pending command at once; the fade is then
					// switched off without a fade-in.
					if (vkeyCode == 0 && !repeated)
					{
						if (fadeState == SCREEN_FADE_OUT)
						{
							// enter loader
							handleCommand(fadeCommand, fadeParameter);
						}
						fadeState = SCREEN_FADE_DISABLED;
						
						
						Game.onScreenFadeFinished(fadeType);
						
						processed = true;
					}
					break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handleKeyPress(" + vkeyCode + ", " + repeated + ")");
		}
		
		return processed;
	}
	
	public static boolean handleKeyRelease(int vkeyCode)
	{
		boolean processed = false;
		
		try
		{
			switch (systemState)
			{
				case SYSTEM_STATE_GAME:
					
					processed = Game.onKeyReleased(vkeyCode);
					break;

				case SYSTEM_STATE_MENU:
					processed = menuStack[menuTop].onKeyReleased(vkeyCode);
					break;

				case SYSTEM_STATE_PAUSED:
					break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handleKeyRelease(" + vkeyCode + ")");
		}
		
		return processed;
	}
	
	/**
	 * Routes a press by system state. Any state not listed reports the press as handled, so the
	 * touch does not reach anything else.
	 */
	public static boolean handlePointerPressed(int x, int y, boolean performedClick, boolean doubleClick)
	{
		boolean processed = false;
		
		try
		{
			switch (systemState)
			{
				
				case SYSTEM_STATE_SPLASH:
				{
					if (performedClick)
					{
						timeout = 0;
						processed = true;
					}
				}
				break;
				
				
				case SYSTEM_STATE_USER_NOTIFY:
				{
					if (userMsgIsCritical)
					{						
						handleCommand(0x1004, 0);
					}
					else if(userMsgIsClickable)
					{
						resetUserMessage();
					}
				}
				break;
				
				case SYSTEM_STATE_GAME:
					processed = Game.onPointerPressed(x, y, performedClick, doubleClick);
					break;

				case SYSTEM_STATE_MENU:
					processed = menuStack[menuTop].onPointerPressed(x, y, performedClick, doubleClick);
					break;

				case SYSTEM_STATE_PAUSED:					
					// A tap that Game does not take is mapped to a 3x3 grid of keys 10..18. On a
					// 480x800 canvas, a tap at (300, 500) gives 10 + 300/160 + (500/266)*3 = 14,
					// which counts as cheat digit 5.
					if(Game.onPointerPressedPause(x, y, performedClick)) 
						processed = true;
					else if (performedClick)
						processed = handleKeyPress(10 + (x / (Gfx.canvasWidth / 3)) + ((y / (Gfx.canvasHeight / 3)) * 3), false, false);
						break;

				case SYSTEM_STATE_FADING:
					if (performedClick)
					{
						if (fadeState == SCREEN_FADE_OUT)
						{
							// enter loader
							handleCommand(fadeCommand, fadeParameter);
						}
						fadeState = SCREEN_FADE_DISABLED;
						
						Game.onScreenFadeFinished(fadeType);
						processed = true;
					}
					break;
					// Error and console states do not handle touches and return false.
					case SYSTEM_STATE_ERROR:
					case SYSTEM_STATE_CONSOLE:
					{	
					
					}
					break;
					default:
						processed = true;
					
				}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handlePointerPressed(" + x + ", " + y + ", " + performedClick + ")");
		}
		
		return processed;
	}
	
	public static boolean handlePointerMove(int x, int y, int oldX, int oldY)
	{
		boolean processed = false;
		
		try
		{
			switch (systemState)
			{
				case SYSTEM_STATE_GAME:
					processed = Game.onPointerMove(x, y, oldX, oldY);
					break;

				case SYSTEM_STATE_MENU:
					processed = menuStack[menuTop].onPointerMove(x, y, oldX, oldY);
					break;

				case SYSTEM_STATE_PAUSED:
					processed=Game.onPointerMovePause(x, y, oldX, oldY);
					break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handlePointerMove(" + x + ", " + y + ", " + oldX + ", " + oldY + ")");
		}
		
		return processed;
	}
	
	/**
	 * Only the GAME state receives holds.
	 */
	public static boolean handlePointerHold(int pointerX, int pointerY)
	{
		boolean processed = false;
		
		try
		{
			switch (systemState)
			{
				case SYSTEM_STATE_GAME:
					processed = Game.onPointerHold(pointerX, pointerY);
					break;

				case SYSTEM_STATE_MENU:
					break;

				case SYSTEM_STATE_PAUSED:
					break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handlePointerHold(" + pointerX + ", " + pointerY + ")");
		}
		
		return processed;
	}
	
	public static void handlePointerReleased(int x, int y)
	{
		try
		{
			switch (systemState)
			{
				case SYSTEM_STATE_GAME:
					Game.onPointerReleased(x, y);
					break;

				case SYSTEM_STATE_MENU:
					menuStack[menuTop].onPointerReleased(x, y);
					break;

				case SYSTEM_STATE_PAUSED:
					Game.onPointerReleasedPause(x, y);
					break;
			}
		}
		catch (final Throwable e)
		{
			handleError(e, "HG.handlePointerReleased(" + x + ", " + y + ")");
		}
	}
	
	/**
	 * Keeps the graphics size and the 480-based buffer factor in step with the canvas.
	 */
	public static void handleSizeChanged(int w, int h)
	{
		Gfx.canvasWidth = w;
		Gfx.canvasHeight = h;
		
		DrawFunctions.bufferSystemFactor =  (float)480 / Gfx.canvasHeight;
		
	}
	
	public static void handleError(Throwable exception, String location)
	{
	
		
	}
	
	public static void logMessage(String message)
	{
		
	}

	public static void logWarning(String message)
	{
	
	}
	
	public static void logError(String message)
	{
	
	}
	
	
	/**
	 * If the sleep is interrupted, the exception is passed to handleError and the method returns
	 * early.
	 */
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (Exception e)
		{
			HG.handleError(e, null);
		}
	}
	
	/**
	 * Only one timeout can be pending; a second call returns false until the first has fired. The
	 * interval is in milliseconds and is reduced by 25 per game frame, so 1000 fires after 40
	 * frames, with value 0.
	 */
	public static boolean registerTimeout(int interval, int nextState)
	{
		if (timeout == 0)
		{
			timeout = interval;
			timeoutCommand = nextState; 
			return true;
		}
		
		return false;
	}
	
	public static void fadeScreen(int fader, int nextState)
	{
		fadeScreen(fader, nextState, -1);
	}
	
	/**
	 * Starts a fade-out that steps by one per frame until fadeStep exceeds fadeMax. The command is
	 * then sent and a fade-in counts down from its own fadeMax until below 0. With fadeMax 10, the
	 * fade-out lasts 11 frames.
	 */
	public static void fadeScreen(int fader, int nextState, int nextStateParam)
	{
		fadeType = fader;
		fadeCommand = nextState;
		fadeParameter = nextStateParam;

		fadeState = SCREEN_FADE_OUT;
		fadeMax = Game.initFade(fadeType, fadeState);
		fadeStep = 0;
		systemState = SYSTEM_STATE_UNKNOWN; 
	}
	
	/**
	 * Aims at 25 ms frames by yielding until that much time has passed since startTime.
	 * CURRENT_DELAY becomes the real frame length, and startTime restarts the measurement for the
	 * next frame.
	 */
	private void padFrameTime()
	{
		
		endTime = System.currentTimeMillis();
		long frameTime = endTime - startTime;
		
		
		long delayBalancer = 0;
		
		 
		
	
		
		if(System.currentTimeMillis() - startTime > 25L)		
		{	
			
			
			// A frame already over budget is stretched to its length plus 5 ms: 40 ms elapsed
			// gives a balancer of 20, so the wait runs until 45 ms.
			delayBalancer = System.currentTimeMillis() - startTime + 5L - 25L;
		}	
		
		
		while(System.currentTimeMillis() - startTime < 25L + delayBalancer)
		{
			Thread.yield();
		}	
		
		
		CURRENT_DELAY = (int) (System.currentTimeMillis() - startTime);
		
		// Capping at 75 ms stops one slow frame from moving NOW forward by a large jump.
		if(CURRENT_DELAY > 75)CURRENT_DELAY=75;
		
		startTime = System.currentTimeMillis();
		
		
	}
	
	/**
	 * Order of precedence: a pending notice, then the GAME, CONSOLE and DIA_SHOW states, which
	 * stay as they are, then loading, then splash handling, then paused, fading, menu and game.
	 * GAME is left only when some call sets systemState to unknown.
	 */
	private void maintainSystemState()
	{
		// perform false state checks. The only non-false state checks are for 
		// error message, paused and fading as these are managed with user 
		// interaction (so we are never in these states by accident)
		
			
		
		if(userMsgID != -1)
		{
			systemState=SYSTEM_STATE_USER_NOTIFY;
		}
		else if (systemState == SYSTEM_STATE_GAME)
		{
			// does nothing for test
		}
	
		else if (systemState == SYSTEM_STATE_CONSOLE)
		{
			// does nothing for test
		}
		else if (systemState == SYSTEM_STATE_DIA_SHOW)
		{
			// does nothing for test
		}
		else
		{
			// check error first as other state's don't need to be checked then
			if (error != null)
			{
				// does nothing for test (needs menu text)
			}
			
			// check loading next as everything else should not be until this is
			// fulfilled
			if (loadingThread != null)
			{
				systemState = SYSTEM_STATE_LOADING;
			}
			
			// If the game is not in splash mode 
			else if (currentSplash == null && systemState != SYSTEM_STATE_SPLASH)
			{
				
				if (paused)
				{
					systemState = SYSTEM_STATE_PAUSED;
				}
				
				
				else if (fadeState != SCREEN_FADE_DISABLED)
				{
					systemState = SYSTEM_STATE_FADING;
				}
				
				
				else if (menuTop != -1)
				{
					systemState = SYSTEM_STATE_MENU;
				}
				
				
				else if (baseResourcesAvailable)
				{
					systemState = SYSTEM_STATE_GAME;
				}
			} 
			// If the game is in splash mode - handle auto-advance to next splash or leave splash mode
			else
			{
				// The splash timer counts down 25 ms per frame, so 3000 ms lasts 120 frames.
				timeout -= 25;
				if (timeout <= 0)
				{
					timeout = 3000; // upcoming splash time counts 3 sec
					
					// advance to next image and instantly load it to check if it
					// exists (else it's the last splash)
					do
					{
						// The counter goes up before each attempt. A missing image is retried only
						// while the counter is still negative.
						try
						{
							currentSplash = Image.createImage("/s"
									+ ++state + ".png");
						} catch (Exception e)
						{
							currentSplash = null;
						}
					} while (currentSplash == null && state < 0);

					// Reaching index 0 starts loader 0. A missing image after that ends the splash
					// sequence: the counter goes back to -1 and CMD_AFTER_APP_LOADING is sent.
					if (state == 0)
					{
						load(0, 0, -1);
					} else if (currentSplash == null)
					{
						systemState = SYSTEM_STATE_UNKNOWN;
						state = -1;
						handleCommand(HG.CMD_AFTER_APP_LOADING, 0);
						return;
					}
				}

				systemState = SYSTEM_STATE_SPLASH;
			}
			
			
		}
	}
	
	/**
	 * Each frame does the following in order: pad the time, re-derive the state, advance the
	 * clock, process keys, open the sound frame, tick the current state, close the sound frame,
	 * and then request a repaint unless the state is unknown.
	 */
	public void run()
	{
		while (true)
		{
			try
			{
					
							
					padFrameTime();
					
					//maintain system state
  					maintainSystemState();
  					
  					
					
					if (!paused)
						NOW += CURRENT_DELAY;
						
														
						
					KeyHandler.processKeys();
					
					
						
					if (!paused)
					{
						SoundHandler.startFrame();
					}
	
	
					
					switch (systemState)
					{
						case SYSTEM_STATE_GAME:
							
							// The timeout counts down only in the GAME state, so menus, pause and
							// fades hold it.
							if (timeout != 0)
							{
								timeout -= 25;
								if (timeout <= 0)
								{
		
									timeout = 0;
		
									
									handleCommand(timeoutCommand, 0);
								}
							}
	
							Game.onRun();
							
							break;
	
						case SYSTEM_STATE_MENU: 
							if (isMenuActive() && menuTop != -1 && menuTop < menuStack.length)
							{
								menuStack[menuTop].onRun();
							}
							break;
	
						case SYSTEM_STATE_FADING:
							// Adding fadeState (+1 or -1) moves the step in the current direction.
							fadeStep += fadeState;
							if (fadeState == SCREEN_FADE_OUT)
							{
								
								if (fadeStep > fadeMax)
								{
									
									
									// The command is sent at the turning point of the fade. The
									// fade-in then starts at its own fadeMax and counts down.
									handleCommand(fadeCommand, fadeParameter);
									fadeCommand = -1;
									fadeState = SCREEN_FADE_IN;
									fadeMax = Game.initFade(fadeType, fadeState);
									fadeStep = fadeMax;									
								}
							}
							else
							{
								if (fadeStep < 0)
								{
									fadeState = SCREEN_FADE_DISABLED;
									Game.onScreenFadeFinished(fadeType);
								}
							}
	
							break;
	
						case SYSTEM_STATE_LOADING:
							
							if(loadingThread != null)
							{
								if (!loadingThread.isAlive())
								{
									// Sends the loader's command, which Game.onLoad may have
									// replaced, and resumes the app; a command of -1 is ignored by
									// handleCommand.
									handleCommand(loadingThread.command, loadingThread.parameter);
									
									instance.resumeApp();
									loadingThread = null;
								}
							}
							
							break;
					}
					
	
					if (!paused)
					{
						SoundHandler.endFrame();
						Sound.updateSounds();
					}
					
					Thread.yield();
			}
			catch (Throwable e)
			{
				HG.handleError(e, "HG.run()");
			}
			
			// alive is checked after each frame, even when the frame threw.
			if (!alive)
			{
				break; 
			}
			if (systemState != SYSTEM_STATE_UNKNOWN)
			{
				requestDraw = true;
				
				canvas.repaint();
				
	
				if (requestDraw)
				{
					
					Display.getDisplay(this).callSerially(this);
					break;
				}	
			}	
		}
		
	}
	
	/**
	 * Draws for the current system state. Unknown, error and console states draw nothing. Clearing
	 * requestDraw afterwards tells run that the frame was painted.
	 */
	public static void paint(Graphics g)
	{

		
		
		
		try
		{
			
			switch (systemState)
			{
				case SYSTEM_STATE_GAME:
				case SYSTEM_STATE_MENU:
				case SYSTEM_STATE_FADING:
				case SYSTEM_STATE_DIA_SHOW:
					paintScreen(g);
					break;

				case SYSTEM_STATE_PAUSED:
					Game.drawPauseScreen(g);
					break;

				case SYSTEM_STATE_LOADING:
					if(loadingThread != null)
					Game.drawLoadingScreen(g, loadingThread.loader, loadingThread.progress);
					break;
					
				case SYSTEM_STATE_SPLASH:
					
					if (currentSplash != null)
					{
						
						Gfx.clearScreen(g, Gfx.getColor(state));
						g.drawImage(currentSplash, Gfx.canvasWidth / 2, Gfx.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
					
					break;
					
				case SYSTEM_STATE_USER_NOTIFY:
					HG.drawUserMessage(g);
					break;
			}
		}
		catch (Throwable e)
		{
			HG.handleError(e, "HG.paint()");
		}
		
	
		
		requestDraw = false;
	
		
		
			
	}
	
	/**
	 * Runs one loader off the frame thread. The frame loop and paint read its fields: progress for
	 * the loading screen, and the command and parameter once the thread has ended.
	 */
	private static class LoadingThread extends Thread
	{
	
		protected int loader;
		
		protected int parameter;
		
		protected int command;
		
		protected int progress;
		
		protected LoadingThread(int loader, int parameter, int command)
		{
			this.progress=0;
			this.loader = loader;
			this.parameter=parameter;
			this.command = command;
		}
		
		/**
		 * Loader 0 also loads the input, language, graphics tables, base images and sound. Every
		 * loader then goes through Game.onLoad, the image load, sounds except for loader 2, the
		 * menu table and the language groups.
		 */
		public void run()
		{
			try
			{
				long startLoadTime = System.currentTimeMillis();
				switch (loader)
				{
					case 0:
						KeyHandler.init();
						Language.init();

						
						

						Gfx.readGraphicsTable("/gt");
						Gfx.readGraphicsTable("/c");
						Gfx.readGraphicsTable("/f");

						// These three ids are only queued here; the loadImages call that follows
						// loads them.
						Gfx.requestImage(186, true); 		
						Gfx.requestImage(118, true); 		
						Gfx.requestImage(183, true); 		
	
						Gfx.loadImages(false);


						
						// Set after the base images and before sound, so pausing becomes possible
						// from this point.
						baseResourcesAvailable = true;

						Sound.readSoundTable();
						
						
						Sound.init();

						
						
						break;
				}

				HG.logMessage("Loading: Game.onLoad");
				// A result other than -1 replaces the command the load was started with.
				int cmd = Game.onLoad(loader,parameter);
				if (cmd != -1)
				{
					command = cmd;
				}

				HG.logMessage("Loading: Gfx.loadImages");
				
				
				Gfx.loadImages(true);
				
				
				if(loader!=2)
				{
					HG.logMessage("Loading: Sound.loadSounds");
					Sound.loadSounds();
				}	

				HG.logMessage("Loading: Menu.readMenuTable");
				Menu.readMenuTable();

				HG.logMessage("Loading: Language.updateGroups");
				Language.updateGroups();
				
				// progress is set to 100 before the 200 ms sleep, so the loading screen draws a
				// full value while the thread is still alive.
				progress = 100;
				
				HG.sleep(200L);

				Game.onLoadingFinished(loader,parameter);
				
				System.gc();
				lastPaintCall = -1;
				
				
				// startTime is reset, so padFrameTime does not count the load as one long frame.
				instance.startTime = System.currentTimeMillis();	
				long diffTime = instance.startTime - startLoadTime;				
				
				// With a banner shown, loading lasts at least 2500 ms; a load of 900 ms sleeps
				// another 1600 ms.
				if(GameData.showsAdBanner && diffTime < 2500)
				{	
					try {Thread.sleep(2500 - diffTime);} catch ( InterruptedException e ) { }					
				}
				
				
				// The interstitial is shown on the UI thread, only with a banner, past level 1 and
				// when one is ready.
				J2MEActivity.getInstance().runOnUiThread(new Runnable() 
				{
					public void run()
					{
						
				    	if (GameData.showsAdBanner && GameData.level > 1 && InterstitialManager.isInterstitialReady("DefaultInterstitials"))
						{
						    InterstitialManager.showInterstitial("DefaultInterstitials");
						}
						
					}
				});
			}
			catch (Throwable e)
			{
			
				// After a failure the frame loop still ends the load, but it sends no command.
				command = -1; // load without command to avoid errors
				HG.logError(e.getMessage());
				HG.handleError(e, "LoadingThread.run");
			}
		}
		
		
	}
	
	/**
	 * Layers from back to front: the game screen, or the background of the bottom menu if that
	 * menu is opaque; every menu from menuBottom to menuTop; the foreground of the top menu; and
	 * the fade overlay when a fade is active.
	 */
	public static void paintScreen(Graphics g)
	{
		
		
		if (menuTop == -1)
		{		
			Game.drawGameScreen(g);
		}
		else
		{

			if (menuStack[menuBottom].opaque)
			{
				
				MenuImpl.drawMenuBackground(g, menuStack[menuBottom]);
			}
			else
			{
				
				Game.drawGameScreen(g);
			}

			
			for (int i = menuBottom; i <= menuTop; i++)
			{
				
				MenuImpl.drawMenu(g, menuStack[i]);
			}
			
			MenuImpl.drawMenuForeground(g, menuStack[menuTop]);
		}

		

		if (fadeState != SCREEN_FADE_DISABLED)
		{
			Game.drawScreenFade(g, fadeType, fadeStep, fadeMax, fadeState);
		}
	}
	
	public static Image getSplash()
	{
		return currentSplash;
	}
	
	
	/**
	 * A critical notice cannot be replaced by a non-critical one, so the old id and flags are
	 * kept. The app pauses, which has no effect before base resources are loaded, and the next
	 * frame keeps USER_NOTIFY while userMsgID is set.
	 */
	public static void initUserMessage(int msgID,boolean isCritical,boolean isClickable)
	{
		
		if(userMsgIsCritical && !isCritical)
		{
			msgID=userMsgID;
			isCritical=userMsgIsCritical;
			isClickable=userMsgIsClickable;
		}
			
		userMsgIsCritical=isCritical;
		
		
		userMsgID = msgID;
		
		userMsgIsClickable=isClickable;
		
		
		userMsg = Language.breakLines(Language.get(msgID),Font.getDefaultFont(),Gfx.canvasWidth-5);
		
		setPause(true);
		systemState = SYSTEM_STATE_USER_NOTIFY;
	}
	
	/**
	 * userMsgIsCritical is not cleared here. If the notice paused the app, it stays paused, and
	 * the next frame shows the pause screen.
	 */
	public static void resetUserMessage()
	{
		userMsg = null;		
		userMsgID = -1;
		userMsgIsClickable=false;
	}
		/**
		 * Centers the block vertically: 4 lines of 20 pixels on an 800-pixel-high canvas start at
		 * (800 - 80) / 2 = 360.
		 */
		public static void drawUserMessage(Graphics g)
		{
			Gfx.clearScreen(g, 0);
			
			if(userMsg != null)
			{
				String[] usermsg = userMsg; 
				int fontHeight = Font.getDefaultFont().getHeight();
				
				int current_y = (Gfx.canvasHeight + (-1) * usermsg.length * fontHeight) / 2;			
				
				for (int i=0; i<usermsg.length; i++)
				{
					Gfx.drawString(g, Gfx.canvasWidth/2, current_y, usermsg[i], -1, Graphics.TOP | Graphics.HCENTER, 1, 0xFFFFFF, 0);
					current_y += fontHeight;
				}
			}
		}
		
	/**
	 * Tells the game with -1 and returns false, so Android shows no options menu of its own.
	 */
	public boolean onCreateOptionsMenu(Activity act, android.view.Menu menu)
	{
			Game.onShowOptionMenu(-1); 
			return false;
	}															
		
	public boolean onPrepareOptionsMenu(Activity act, android.view.Menu menu) 
	{
			return false;
	}
	
	public boolean onOptionsItemSelected(Activity act,MenuItem item) 
	{
			return false;
	}
	
	public static int getOffset(int id)
	{
		
		return J2MEActivity.getInstance().getResources().getDimensionPixelOffset(id);
	}
	
	//########### RICHADS START
	public RichAdHelper richAdHelper = null; // used for RichAds, see RichAdHelper class
	/**
	 * padFrameTime measures frames against startTime, and the loading thread resets it.
	 */
	long startTime=System.currentTimeMillis();
	long endTime=System.currentTimeMillis();
	
	/**
	 * Of these callbacks, only the remove-ads button does anything: it starts the button animation
	 * and requests the purchase.
	 */
	IAdBackendListener mAdBackendListener = new IAdBackendListener()  
	{	
		// Called when an ad module successfully loads an ad.
		// To access the ad view, use getAdView(adModuleIdentifier) from the AdManager
		public void onRequestAdSuccess(String adModuleIdentifier)
		{
		}
				
		// Called when an ad module fails to load an ad.
		// The adRequestMessage describes the reason why the ad request has failed
		public void onRequestAdFailure(String adModuleIdentifier, AdError adRequestMessage)
		{
		}
				
		// Called when the ad view is about to cover the screen after the user
		// has clicked on an ad
		public void onPresentAd(String adModuleIdentifier)
		{
		}

		// Called when the ad view is about to revisit the screen after the user
		// has clicked on an ad and an ad page is closed
		public void onDismissAd(String adModuleIdentifier)
		{
		
		}
		
		// Called when the application is about to leave the background to show a page
		// (typically on the App Store or the browser) after the user
		// has clicked on an ad.
		// The method is suitable for pausing application specific functions. Take
		// care that you are starting correct readings on onDismissAd()
		public void onLeaveApplication(String adModuleIdentifier)
		{
		
		}
		
		public void onPressRemoveAdButton(String adModuleIdentifier)
		{
			AdManager.startRemoveAdButtonAnimation("MyAds");
			IapHelper iapHelper = IapHelper.getInstance(); 
			iapHelper.requestPurchase(IAP_REMOVE_ADS); 
			return;
		}
	};

	/**
	 * Removes the ad container from the game layout when the activity exists, disposes the ad
	 * module and clears the banner flag.
	 */
	public void hideAd()
	{			
		if(J2MEActivity.getInstance() != null)
		{
			RelativeLayout g = (RelativeLayout) J2MEActivity.getInstance().findViewById(R.id.game_layout);
			View ads = g.findViewById(R.id.ad);
			if (ads != null)
		    {
				g.removeView(ads);
		    }
		}       	
		
		AdManager.dispose("MyAds");
		GameData.showsAdBanner = false;
	}	
	
	@Override
	public void onBuySuccess(String marketItemIdentifier, int quantity)
	{
		// Only the remove-ads item hides the banner.
		if (IAP_REMOVE_ADS.equals(marketItemIdentifier))
		{
			hideAd();
		}			
	}
	
	/**
	 * Ends the remove-ads button animation started in onPressRemoveAdButton.
	 */
	public void onBuyFailed(String marketItemIdentifier)
	{
		AdManager.stopRemoveAdButtonAnimation("MyAds",true);		
	}

	@Override
	public void onBillingSupported()
	{
		
	}			
	
	/**
	 * Gives each instance a stable number on its first call, counting 1, 2, 3 in the order of
	 * first calls.
	 */
	@Override
	public int hashCode()
	{	
		while(myHashCode == -1)myHashCode = ++lastHashCode;
		return myHashCode;
	}	
	
	/**
	 * Joystick events go to the camera only when GameData has one.
	 */
	public static void handleJoystickMove(int pointerID,float touchX, float touchY, float padCenterX, float padCenterY)
	{
			
		if (GameData.camera != null) GameData.camera.onJoystickMove(pointerID,touchX, touchY,padCenterX, padCenterY);
	}

	public static void handleJoystickRelease(int pointerID, float padCenterX, float padCenterY)
	{
		
		if (GameData.camera != null) GameData.camera.onJoystickRelease(pointerID,padCenterX, padCenterY);
	}

	public static void handleJoystickPress(int pointerID, float padCenterX, float padCenterY)
	{
		
		if (GameData.camera != null) GameData.camera.onJoystickPress(pointerID,padCenterX, padCenterY);
	}
	
	/**
	 * Tells the game that navigation or the keyboard is now visible; navigationHidden below sends
	 * false.
	 */
	@Override
	public void navigationShown()
	{
		Game.onKeyboardVisibility(true);
	}

	@Override
	public void navigationHidden()
	{
		Game.onKeyboardVisibility(false);
	}
	//########### RICHADS , IAPS
}
