/*
 * Hosts a MIDlet-style game inside an Android Activity. onCreate loads the MIDlet class named in a
 * string resource, applies its optional orientation configuration, builds density-adjusted
 * Resources and a full-screen SurfaceView, and creates, but does not start, the game thread. The
 * MIDlet is started and the thread launched the first time the surface exists. The thread then
 * loops, running one midlet.run() step and painting the current Canvas onto the surface, and
 * blocks while isPaused is set. Lifecycle callbacks set or clear isPaused and wake the thread
 * through notifyAll on the thread object. Touch, key, menu and configuration events go to the
 * MIDlet or its current displayable, and the static instance lets the nested view reach the
 * activity.
 */
package com.hg.j2me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.Framework;
import com.hg.framework.PluginRegistry;
import com.hg.j2me.lcdui.Canvas;
import com.hg.j2me.lcdui.Display;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.midlet.MIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class J2MEActivity extends Activity {

	/**
	 * The constructor runs in onCreate, so the shared Graphics exists before the thread starts;
	 * every frame reuses it, pointing it at that frame's locked canvas.
	 */
	private class J2METhread extends Thread {
		public J2METhread() {
			graphics = new Graphics();
			setName("J2ME Game Thread");
		}

		@Override
		public void run() {
			// isAlive is volatile and is cleared by onDestroy from the UI thread; each pass is one
			// MIDlet step followed by one paint.
			while (isAlive) {
				// The pause flag is checked again after every wake, so a notify that comes while
				// still paused keeps the thread waiting. resumeApp and onDestroy wake it with
				// notifyAll on this thread object; the flag is read again under that lock, so a
				// resume between the check and the wait is not lost.
				while (isPaused) {
					synchronized (this) {
						try {
							if (isPaused)
								this.wait();
						} catch ( InterruptedException ex ) {
							ex.printStackTrace();
						}
					}
				}
				// onDestroy in stay-alive mode clears isAlive and isPaused before notifying, so a
				// woken thread returns here instead of running one more frame.
				if (!isAlive) {
					return;
				}
				Display display = Display.getDisplay(midlet);

				midlet.run();

				Canvas c = display.getCurrent();
				try {
					SurfaceHolder sh = surface.getHolder();
					if (sh != null) {
						android.graphics.Canvas canvas = null;
						try {
							// lockCanvas returns null while the surface is not available, and the
							// frame is then skipped without drawing.
							canvas = sh.lockCanvas(null);
							if (canvas != null) {
								graphics.setCanvas(canvas);
								c.paint(graphics);
							}
						} catch ( Exception ex ) {
							ex.printStackTrace();
						} finally {
							if (canvas != null)
								sh.unlockCanvasAndPost(canvas);
						}
					}
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts the MIDlet on the first surface creation and forwards size changes and touches to the
	 * current displayable, always reaching the activity through getInstance().
	 */
	public static class J2MESurfaceView extends SurfaceView implements SurfaceHolder.Callback {

		private Method mSpecialHandling = null;

		public J2MESurfaceView(Context context) {
			super(context);
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);

			// From API level 9 on, a static handleTouch(Canvas, MotionEvent) is looked up by class
			// name. If the class or method is missing, mSpecialHandling stays null and only the
			// basic touch mapping below is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				mSpecialHandling = null;
			} else {
				try {
					Class<?> c = Class.forName("com.hg.j2me.input.HandleTouchAPI9");
					mSpecialHandling = c.getMethod("handleTouch", Canvas.class, MotionEvent.class );
				}
				catch ( Exception e ) {
					mSpecialHandling = null;
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent() != null) {
				Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent().sizeChanged(width, height);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// surfaceCreated can fire again whenever the surface is recreated, but startApp must
			// run once and Thread.start throws if called twice, hence the flag.
			if (!J2MEActivity.getInstance().appStarted) {
				J2MEActivity.getInstance().midlet.startApp();
				J2MEActivity.getInstance().thread.start();
				J2MEActivity.getInstance().appStarted = true;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public boolean onTouchEvent( MotionEvent event ) {
			// The special handler gets the first chance; only a Boolean true result consumes the
			// event, and any other result or exception falls through to the basic mapping.
			if (mSpecialHandling != null)
			{
				try {
					Object result = mSpecialHandling.invoke( null,
							Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent(),
							event );
					if (result instanceof Boolean && ((Boolean)result).booleanValue())
						return true;
				} catch ( Exception e ) {
					Log.e( "J2ME", "input handling failure", e );
				}
			}

			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			if (Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent() != null) {
				// getAction() keeps the pointer-index bits, so secondary-pointer actions match no
				// case and reach super.onTouchEvent.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent().pointerPressed(eventX, eventY);
					return true;
				case MotionEvent.ACTION_UP:
				// Cancel and outside events are reported as releases too, so the game sees each
				// press end.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent().pointerReleased(eventX, eventY);
					return true;
				case MotionEvent.ACTION_MOVE:
					Display.getDisplay(J2MEActivity.getInstance().midlet).getCurrent().pointerDragged(eventX, eventY);
					return true;
				}
			}
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Key in the MIDlet configuration whose int value is passed unchanged to
	 * setRequestedOrientation.
	 */
	public static final String MIDLET_CONFIGURATION_KEY_SCREEN_ORIENTATION = "screenOrientation";

	/**
	 * Set in onCreate; cleared in onDestroy only in stay-alive mode, and only while it still
	 * refers to the activity being destroyed.
	 */
	private static J2MEActivity instance;

	/**
	 * Static, so request codes and their listeners live beyond any single activity instance.
	 */
	private static SparseArray<IActivityResultListener> activityResultListeners = new SparseArray<IActivityResultListener>();

	/**
	 * Next request code to hand out; it starts at 1000, grows by one per registration and is never
	 * reused.
	 */
	private static int activityResultCode = 1000;

	private boolean appStarted;
	/**
	 * volatile because the UI thread writes these flags and the game thread reads them.
	 */
	private volatile boolean isPaused;
	private volatile boolean isAlive;
	/**
	 * Set by setActivityTransition and consumed by the next resumeApp, so hideNotify and
	 * showNotify are skipped for that one pause and resume.
	 */
	private boolean isActivityTransition;

	private J2MESurfaceView surface;

	private Graphics graphics;

	private J2METhread thread;

	private MIDlet midlet;

	/**
	 * resources is only set when USE_CUSTOM_RESOURCES is true; mapRes is built on every
	 * createResources run. densityDPI is the density in effect after the override, and
	 * rawDensityDPI the one the display reports.
	 */
	private Resources resources;
	private Resources mapRes;
	private int densityDPI;
	private int rawDensityDPI;
	private boolean hasPSXKeys;

	public boolean hasPSXControls() {
		return hasPSXKeys;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first: createResources and the surface view both reach this activity through
		// getInstance().
		J2MEActivity.instance = this;

		//Get our MIDlet and orientation
		String midletClassName = this.getString(R.string.MIDlet);
		Class<? extends MIDlet> midletClass = null;
		NSDictionary midletConfiguration = null;
		try {
			// The class must have a public static getMidletConfiguration(), because it is invoked
			// with a null receiver. Any failure here only logs a warning and keeps the default
			// orientation; a missing class finishes the activity.
			midletClass = (Class<? extends MIDlet>)Class.forName(midletClassName);
			Method getConfig = midletClass.getMethod("getMidletConfiguration");
			midletConfiguration = (NSDictionary) getConfig.invoke(null);
		}
		catch ( ClassNotFoundException e ) {
			Log.e("J2ME","FATAL: Cannot find MIDlet class: "+midletClassName,e);
			finish();
			return;
		}
		catch ( SecurityException e ) {
			Log.w("J2ME","Error accessing midlet configuration file: "+midletClassName,e);
		}
		catch ( NoSuchMethodException e ) {
			Log.w("J2ME","Error accessing midlet configuration file: "+midletClassName,e);
		}
		catch ( IllegalArgumentException e ) {
			Log.w("J2ME","Error accessing midlet configuration file: "+midletClassName,e);
		}
		catch ( IllegalAccessException e ) {
			Log.w("J2ME","Error accessing midlet configuration file: "+midletClassName,e);
		}
		catch ( InvocationTargetException e ) {
			Log.w("J2ME","Error accessing midlet configuration file: "+midletClassName,e);
		}

		// -1 means leave the orientation alone. A configured value such as
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) is applied.
		int screenConfiguration = -1;
		if ( midletConfiguration != null && midletConfiguration.objectForKey(MIDLET_CONFIGURATION_KEY_SCREEN_ORIENTATION) != null ) {
			screenConfiguration = midletConfiguration.getIntValue(MIDLET_CONFIGURATION_KEY_SCREEN_ORIENTATION);
		}

		if ( screenConfiguration != -1  ) {
			this.setRequestedOrientation(screenConfiguration);
		}


		this.hasPSXKeys = false;
		String requestKeys = this.getString(R.string.haspsxcontrols);
		// PSX keys need both the resource set to "true" and a device whose name starts with R800
		// from that manufacturer. Landscape is then forced, overriding any configured orientation
		// because it is set later.
		if ( "true".equals(requestKeys) ) {
			try {
				if ( android.os.Build.DEVICE != null && android.os.Build.DEVICE.startsWith("R800") && android.os.Build.MANUFACTURER.equals("Sony Ericsson") )
					this.hasPSXKeys = true;
			}
			catch ( Exception e ) {
				this.hasPSXKeys = false;
			}

		}
		if ( this.hasPSXControls() ) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}


		com.hg.android.Configuration.init(this.getApplicationContext());


		RelativeLayout layout = new RelativeLayout(this);

		// Runs before any view is built, so the layout and every later getResources() call see the
		// density-adjusted resources.
		createResources();

		layout.setBackgroundColor(Color.BLACK);
		layout.setId(R.id.game_layout);

		// keep child views from taking the focus
		layout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

		surface = new J2MESurfaceView(this);
		surface.setId( R.id.gamescreen );

		LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// place the game screen above the AD
		p.addRule( RelativeLayout.ABOVE, R.id.ad);
		surface.setLayoutParams(p);
		layout.addView( surface );

		setContentView( layout );

		// Created but not started; surfaceCreated starts it once.
		thread = new J2METhread();

		isPaused = false;
		isAlive = true;

		appStarted = false;

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Read through the overridden getResources(), so it can come from the custom resources.
		mShouldHideSystemUI = getResources().getBoolean(R.bool.should_hide_system_ui);

		try {
			// On failure the activity finishes and midlet stays null.
			midlet = midletClass.newInstance();
		}
		catch ( InstantiationException e ) {
			Log.e("J2ME","FATAL: Cannot create MIDlet class: "+midletClassName,e);
			finish();
		}
		catch ( IllegalAccessException e ) {
			Log.e("J2ME","FATAL: Cannot access MIDlet class: "+midletClassName,e);
			finish();
		} catch(NullPointerException e){
			Log.e("J2ME","FATAL: Cannot access MIDlet class: "+midletClassName,e);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A registered listener runs first, but PluginRegistry gets every result, handled or not.
		IActivityResultListener listener = activityResultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}

		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers a listener and returns a unique request code for Activity results,
	 * or 0 if the listener is null.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		// 0 means nothing was registered; real codes start at 1000, so 0 never matches a listener.
		// For example, the first two registrations return 1000 and 1001.
		int code = 0;

		if (listener != null) {
			code = activityResultCode;
			activityResultListeners.put(code, listener);
			activityResultCode++;
		}

		return code;
	}

	public static void unregisterActivityResultListener(int requestCode) {
		activityResultListeners.remove(requestCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The thread is paused even during a transition; only the displayable and MIDlet
		// notifications are skipped. The thread blocks at its next loop check, after finishing the
		// current frame.
		if (!isActivityTransition && Display.getDisplay(midlet).getCurrent() != null) {
			Display.getDisplay(midlet).getCurrent().hideNotify();
			midlet.onSystemPause();
		}
		isPaused = true;
		resumeWaitForResume = true;
	}

	/**
	 * The game resumes only when both flags are false, that is, after onResume and with window
	 * focus.
	 */
	public boolean resumeWaitForFocus = false;
	public boolean resumeWaitForResume = false;

	private boolean mShouldHideSystemUI = false;

	@Override
	protected void onResume() {
		super.onResume();

		resumeWaitForResume = false;

		// check if system UI should be hidden
		if (mShouldHideSystemUI) {
			// if so -> hide system ui
			Framework.getInstance().hideSystemUI(this);
		}

		// If the window still lacks focus, for example behind a dialog, the resume is left to
		// onWindowFocusChanged(true).
		if (!resumeWaitForResume && !resumeWaitForFocus) {
			resumeApp();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus alone does not pause the thread; it only holds back a pending resume.
		resumeWaitForFocus = !hasFocus;
		super.onWindowFocusChanged(hasFocus);

		if (!resumeWaitForResume && !resumeWaitForFocus) {

			// check if system UI should be hidden
			if (mShouldHideSystemUI) {
				// if so -> hide system ui
				Framework.getInstance().hideSystemUI(this);
			}

			resumeApp();
		}
	}

	public void resumeApp() {
		// Acts only while paused, so calls from both onResume and onWindowFocusChanged resume
		// once. The flag is cleared before notifyAll so the woken thread reads false.
		if (isPaused) {
			isPaused = false;
			try {
				synchronized (thread) {
					thread.notifyAll();
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
			if (!isActivityTransition && Display.getDisplay(midlet).getCurrent() != null) {
				Display.getDisplay(midlet).getCurrent().showNotify();
			}
			isActivityTransition = false;
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Touches that reach the activity are passed to the surface only after the game has
		// started; the return value is always false.
		if ( appStarted ) surface.onTouchEvent( event );
		return false;
	}

	/**
	 * Marks an activity transition, so the next pause and resume do not
	 * notify the current displayable.
	 */
	public void setActivityTransition() {
		isActivityTransition = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isAlive = false;

		// Unless j2me_end is "stayalive" (any case), the process is killed, taking the game thread
		// with it.
		if ( !"stayalive".equalsIgnoreCase( getString(R.string.j2me_end) ) ) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else {
			// Stay-alive mode instead stops the thread: with both flags cleared and the thread
			// notified, a waiting thread wakes and returns at its isAlive check.
			isAlive = false;
			isPaused = false;

			try {
				synchronized (thread) {
					thread.notifyAll();
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}

			Display.clear(midlet);
			// A newer activity may already have replaced the singleton, so it is cleared only if
			// it is still this one.
			if (J2MEActivity.instance == this) {
				J2MEActivity.instance = null;
			}
		}
	}

	public static J2MEActivity getInstance() {
		return J2MEActivity.instance;
	}

	public SurfaceView getView() {
		return surface;
	}

	public void pauseJ2METhread() {
		// Only sets the flag, without hideNotify or onSystemPause; the thread stops at its next
		// loop check, and resumeApp undoes it.
		isPaused = true;
	}

	public boolean androidMenuKeyHandling=true;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu (when androidMenuKeyHandling is set) and volume keys go to the system. Every other
		// key, Back included, goes to the current displayable and is reported as handled.
		boolean res = true;
		//let the system handle the menu key if enabled
		if (androidMenuKeyHandling &&  keyCode == KeyEvent.KEYCODE_MENU) {
			res = super.onKeyDown(keyCode, event);
		}else{
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					res = super.onKeyDown(keyCode, event);
					break;
				default:
					if (Display.getDisplay(midlet).getCurrent() != null) {
						Display.getDisplay(midlet).getCurrent().keyPressed(keyCode);
					}
					break;

			}
		}
		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		//invoke menu if menu key is pressed
		if ( androidMenuKeyHandling && keyCode == KeyEvent.KEYCODE_MENU) {
			res = super.onKeyUp(keyCode, event);
		}else{
		//let the system handle the volume keys
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				res = super.onKeyUp(keyCode, event);
				break;
			default:
				if (Display.getDisplay(midlet).getCurrent() != null) {
					Display.getDisplay(midlet).getCurrent().keyReleased(keyCode);
				}
				break;
			}
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu building and selection are delegated to the MIDlet once it exists; before that,
		// Activity's default applies.
		return (midlet != null) ? midlet.onCreateOptionsMenu(this, menu) : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (midlet != null) ? midlet.onPrepareOptionsMenu(this, menu) : super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (midlet != null) ? midlet.onOptionsItemSelected(this, item) : super.onOptionsItemSelected(item);
	}

	/**
	 * Return the density of the screen
	 */
	public int getDensity() {
		return this.densityDPI;
	}

	/**
	 * Overwritten method to return the Resources of this app. If a custom resources object has been created, return it.
	 */
	@Override
	public Resources getResources() {
		// Once custom resources exist, every lookup through this activity uses their density.
		// Before that, including within createResources, the platform resources are returned.
		return (resources!=null) ? resources : super.getResources();
	}

	/**
	 * get the Map Resources
	 * @return The Map Resources
	 */
	public Resources getMapResources() {
		return (mapRes!=null) ? mapRes : super.getResources();
	}

	/**
	 * Forces a density bucket. Screens at least 800x480 in either orientation get 240 dpi (scale
	 * 1.5); otherwise screens at least 320x240 get 160 dpi (scale 1). For example, 1280x720 at 320
	 * dpi becomes 240, and 480x320 at 240 dpi becomes 160. Other screens keep their real density.
	 */
	private void createResources() {
		//Create new display metrics
		DisplayMetrics dm = new DisplayMetrics();
		//set them to the default
		getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
		rawDensityDPI = dm.densityDpi;
		densityDPI = dm.densityDpi;
		//Check whether we should use this override
		if ( ((dm.widthPixels >= 800 && dm.heightPixels >= 480)||(dm.heightPixels>=800&&dm.widthPixels>=480)) && dm.densityDpi!=240 ) {
			dm.density=1.5f;
			dm.densityDpi=240;
			densityDPI = dm.densityDpi;
			//Create new resources, if we are supposed to do that
			if ( getResources().getBoolean(R.bool.USE_CUSTOM_RESOURCES) ) {
				android.content.res.Configuration resConfig = new android.content.res.Configuration(
						super.getResources().getConfiguration());
				// Configuration.densityDpi exists only from API 17; below that, only the modified
				// DisplayMetrics carry the override.
				if(android.os.Build.VERSION.SDK_INT>=17)
					//Set the densityDpi manually.
					resConfig.densityDpi=dm.densityDpi;
				resources = new Resources(getAssets(), dm, resConfig);
			}
			android.content.res.Configuration resConfig = new android.content.res.Configuration(
					super.getResources().getConfiguration());
			if(android.os.Build.VERSION.SDK_INT>=17)
				//Set the densityDpi manually.
				resConfig.densityDpi=dm.densityDpi;
			// mapRes is built whether or not custom resources are enabled, so getMapResources
			// always sees the adjusted density.
			mapRes = new Resources(getAssets(), dm, resConfig);
		}//Check for the medium-density case
		else if ( ((dm.widthPixels >= 320 && dm.heightPixels >= 240)||(dm.heightPixels>=320&&dm.widthPixels>=240)) && dm.densityDpi!=160 ) {
			dm.density=1f;
			dm.densityDpi=160;
			densityDPI = dm.densityDpi;
			//Create new resources, if we are supposed to do that
			if ( getResources().getBoolean(R.bool.USE_CUSTOM_RESOURCES) ) {
				android.content.res.Configuration resConfig = new android.content.res.Configuration(
						super.getResources().getConfiguration());
				if(android.os.Build.VERSION.SDK_INT>=17)
					//Set the densityDpi manually.
					resConfig.densityDpi=dm.densityDpi;
				resources = new Resources(getAssets(), dm, resConfig);
			}
			android.content.res.Configuration resConfig = new android.content.res.Configuration(
					super.getResources().getConfiguration());
			if(android.os.Build.VERSION.SDK_INT>=17)
				//Set the densityDpi manually.
				resConfig.densityDpi=dm.densityDpi;
			mapRes = new Resources(getAssets(), dm, resConfig);
		}
		else {
			//Create new resources, if we are supposed to do that
			if ( getResources().getBoolean(R.bool.USE_CUSTOM_RESOURCES) ) {
				android.content.res.Configuration resConfig = new android.content.res.Configuration(
						super.getResources().getConfiguration());
				if(android.os.Build.VERSION.SDK_INT>=17)
					//Set the densityDpi manually.
					resConfig.densityDpi=dm.densityDpi;
				resources = new Resources(getAssets(), dm, resConfig);
			}
			android.content.res.Configuration resConfig = new android.content.res.Configuration(
					super.getResources().getConfiguration());
			if(android.os.Build.VERSION.SDK_INT>=17)
				//Set the densityDpi manually.
				resConfig.densityDpi=dm.densityDpi;
			mapRes = new Resources(getAssets(), dm, resConfig);
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the two definite keyboard states are passed on; any other value triggers neither
		// call.
		if(newConfig.hardKeyboardHidden==android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO){
			midlet.keyboardShown();
		} else 	if (newConfig.hardKeyboardHidden==android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES){
			midlet.keyboardHidden();
		}

		//Read navigationHidden via reflection.
		try {
			// If the field is missing or inaccessible, the navigation state is ignored without
			// error.
			Field shown = newConfig.getClass().getField("navigationHidden");
			int state = shown.getInt(newConfig);
			if (state == 1) {   // android.content.res.Configuration.NAVIGATIONHIDDEN_NO
				midlet.navigationShown();
			} else if (state == 2) {   // android.content.res.Configuration.NAVIGATIONHIDDEN_YES
				midlet.navigationHidden();
			}
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
