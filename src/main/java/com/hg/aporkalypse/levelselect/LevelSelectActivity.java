/*
 * Shows the levels of the current pack as pages in a LevelSelectGallery and lets the player start
 * a level, open locked-level dialogs or buy the unlock-all item. onCreate loads the images into
 * mSharedDrawables, attaches a LevelGroupAdapter and sets which buttons are visible. Each time a
 * page is selected, and on resume, setupChildAnimation scans that page for LevelButtonView
 * children that want animating and drives them from a 40 ms Timer through the shared
 * AnimationController. onPause cancels that timer and drops the purchase observer that onResume
 * registered. mUserActivityChange tells onPause and onStop whether the menu music should keep
 * playing through a move to another screen.
 */
package com.hg.aporkalypse.levelselect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hg.android.Framework;
import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.IapHelper;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.menuactivity.AnimationController;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.menuactivity.DialogFactory;
import com.hg.aporkalypse.menuactivity.FontLabelView;
import com.hg.aporkalypse.menuactivity.MenuBgView;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.aporkalypse.menuactivity.SettingsActivity;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.j2me.J2MEActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as an IapHelper observer only while resumed and only if purchases are allowed, so the
 * buy callbacks can reach it only in that window.
 */
public class LevelSelectActivity extends GameActivity implements IapHelper.IapCallbackObserver {
	private static final String ANALYTICS_PAGEVIEW_NAME = "LevelSelect";
	
    // Qualified dialog identifier
    static final int DLG_NORMAL_LOCK = 1;
    static final int DLG_BONUS_LOCK = 2;
    static final int DLG_UNLOCK_QUESTION = 3;
    
    /**
     * Dialog ids pack the level and the dialog kind: id = level * 0x10000 + kind. For example,
     * level 3 with DLG_BONUS_LOCK gives 3 * 65536 + 2 = 196610, which onCreateDialog splits back
     * into level 3 and kind 2.
     */
    public static final int DLG_LEVEL_MUTLIPLIER = 0x10000;
    
    LevelSelectGallery mGallery = null;
    /**
     * Shared singleton, so buttons registered here stay registered until endChildAnimation calls
     * stop().
     */
    private AnimationController mAnimControl = AnimationController.getInstance();
    /**
     * Non-null exactly while an animation timer runs; setupChildAnimation and onPause use it as
     * that signal.
     */
    private Timer mTimer = null;
    
    /**
     * Set to true just before this screen hands over to another menu screen, so that onPause and
     * onStop skip stopping the menu music; onResume clears it again.
     */
    private boolean mUserActivityChange = false;
    
    public static final String NUM_FONT_FILE = "LuckiestGuy.ttf";
    private Paint mPaintLvlNum = null;
    private Paint mPaintScore = null;
    public static final int TEXT_COLOR = Color.WHITE;
    /**
     * ARGB value: half-transparent black. With the offset of -4 on y it draws the text shadow
     * above the glyphs.
     */
    public static final int SHADOW_COLOR = 0x7f000000;
    public static final float SHADOW_RADIUS = 1;
    public static final float SHADOW_OFFSET_X = 0;
    public static final float SHADOW_OFFSET_Y = -4;
    
    /**
     * Eleven drawables indexed 0 to 10, so an index is a value from 0 through 10.
     */
    private static final int[] SCORE_IDS = new int[] {
    		R.drawable.score_00, R.drawable.score_01, R.drawable.score_02,
    		R.drawable.score_03, R.drawable.score_04, R.drawable.score_05, R.drawable.score_06,
    		R.drawable.score_07, R.drawable.score_08, R.drawable.score_09,
    		R.drawable.score_10
    };
    
    private static final int[] GLITTER_IDS = new int[] {
    		R.drawable.glitter_00, R.drawable.glitter_01,
    		R.drawable.glitter_02
    };
    
    /**
     * Holder for the bitmaps loaded once in onCreate; every field stays null until then, so
     * nothing may read it earlier.
     */
    class SharedDrawables {
		public BitmapDrawable bdSlot = null;
		public BitmapDrawable bdSlotG02 = null;
		public BitmapDrawable bdSlotG01 = null;
		public BitmapDrawable bdLock = null;
		public BitmapDrawable bdCoin = null;
		public BitmapDrawable[] bdScore = null;
		public BitmapDrawable[] bdGlitter = null;
		public BitmapDrawable bdSelector = null;
    }
    
    SharedDrawables mSharedDrawables = new SharedDrawables();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	   
	    // load all needed images
	    mSharedDrawables.bdSlot = (BitmapDrawable) getResources().getDrawable(R.drawable.lvl_slot);
	    mSharedDrawables.bdCoin = (BitmapDrawable) getResources().getDrawable(R.drawable.menu_coin);
	    mSharedDrawables.bdLock = (BitmapDrawable) getResources().getDrawable(R.drawable.lvl_locked);
	    mSharedDrawables.bdSlotG01 = (BitmapDrawable) getResources().getDrawable(R.drawable.lvl_slot_g01);
	    mSharedDrawables.bdSlotG02 = (BitmapDrawable) getResources().getDrawable(R.drawable.lvl_slot_g02);
	    mSharedDrawables.bdScore = new BitmapDrawable[SCORE_IDS.length];
	    for (int i = 0;
	    	 i < SCORE_IDS.length; i++)
	    	mSharedDrawables.bdScore[i] = (BitmapDrawable) getResources().getDrawable(SCORE_IDS[i]);
	    
	    mSharedDrawables.bdGlitter = new BitmapDrawable[GLITTER_IDS.length];
	    for (int i = 0;
	    	 i < GLITTER_IDS.length; i++)
	    	mSharedDrawables.bdGlitter[i] = (BitmapDrawable) getResources().getDrawable(GLITTER_IDS[i]);
	    
	    mSharedDrawables.bdSelector = (BitmapDrawable) getResources().getDrawable(R.drawable.psx_lvl_sel);
	    
	    // set the inflated content for this activity
	    setContentView(R.layout.levelselect);		
		// set the adapter and the selection listener
	    mGallery = (LevelSelectGallery) findViewById(R.id.level_gallery);
	    // The adapter is given this activity, which gives it access to mSharedDrawables and the
	    // paint getters.
	    mGallery.setAdapter(new LevelGroupAdapter(this));
	    mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A different page is showing, so the animated buttons must be scanned again;
				// setupChildAnimation first stops whatever ran for the old page.
				setupChildAnimation();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
	    });
	    
	    int psxVisiType = View.GONE;
    	// The psx_back and psx_unlock hint views show only when there are psx keys to match.
    	if (DecisionMaker.getInstance().hasPsxKeys()) {
    		psxVisiType = View.VISIBLE;
    	}
	    
	    View v = findViewById(R.id.psx_back);
    	v.setVisibility(psxVisiType);
    	v = findViewById(R.id.psx_unlock);
    	v.setVisibility(psxVisiType);
    	
	    // iap
    	IapHelper iap = IapHelper.getInstance();
        // Without a usable IapHelper both unlock buttons are hidden for the whole life of the
        // activity; onStart may also hide them when no level is locked.
        if(iap == null || !iap.isIapAllowed()) {
        	findViewById(R.id.btn_unlock).setVisibility(View.GONE);
        	findViewById(R.id.psx_unlock).setVisibility(View.GONE);
        }
        
        FontLabelView headline = (FontLabelView) findViewById(R.id.headline_levelselect);
        // Only pack numbers 0 and 1 set a chapter title; any other value keeps whatever text the
        // layout gives the headline.
        if (PackGroupAdapter.sPackNumber == 0) {
        	headline.setText(R.string.T_MENU_CHAPTER_01);
        } else if (PackGroupAdapter.sPackNumber == 1) {
        	headline.setText(R.string.T_MENU_CHAPTER_02);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// unregister animations
		if (mTimer != null) {
			// The timer thread would otherwise keep stepping animations and invalidating the
			// gallery while the activity is not in front.
			endChildAnimation();
		}
		
		if (!mUserActivityChange)
			MenuSound.getInstance().onStop(this);
		
		// IAP
		IapHelper iap = IapHelper.getInstance();
		if (iap != null && iap.isIapAllowed()) {
			iap.unregisterObserver(this);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Starts the music again when focus comes back, for example after a dialog or the
			// system UI has covered the window.
			MenuSound.getInstance().onStart(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Framework.getInstance().hideSystemUI(this);
		
		// register for animation events
		setupChildAnimation();
		
		// set flag
		mUserActivityChange = false;
		
        // IAP
		IapHelper iap = IapHelper.getInstance();
        if (iap != null && iap.isIapAllowed()) {
        	iap.registerObserver(this);
        }
	}
	
	/**
	 * Requires mTimer to be non-null; both callers check this first. mTimer is set to null
	 * afterwards so later checks see that nothing is running.
	 */
	private void endChildAnimation() {
		mAnimControl.stop();
		
		// no need any more for that timer
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
	}
	
	private void setupChildAnimation() {
		if (mTimer != null) {
			endChildAnimation();
		}

		// check for animation candidates
		boolean needsAnimation = false;
		
		// mGallery is still null if onCreate has not got as far as finding it, and then no button
		// is animated.
		if (mGallery != null) {
			View v = mGallery.getSelectedView();
			
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				int count = vg.getChildCount();
				for (int i = 0;
					 i < count; i++) {
					v = vg.getChildAt(i);
					// Only direct children of the selected page are checked, and only those whose
					// checkForAnimation returns true are registered. The timer is created only if
					// at least one was registered.
					if (v instanceof LevelButtonView) {
						if (((LevelButtonView) v).checkForAnimation()) {
							mAnimControl.register((LevelButtonView) v);
							needsAnimation = true;
						}
					}
				}
			}
		}
		
		if (needsAnimation) {
			TimerTask animationTask = new TimerTask() {
				@Override
                public void run() {
					// Runs on the Timer's thread, not the UI thread, so the gallery is redrawn
					// with postInvalidate rather than invalidate.
					if (mGallery != null) {
						mAnimControl.nextStep();
						mGallery.postInvalidate();
					}
	            }
		    };
		    
			// 25 fps
		    mTimer = new Timer();
		    // The first step runs after 40 ms and the next ones every 40 ms after that.
		    mTimer.scheduleAtFixedRate(animationTask, 40, 40);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		MenuBgView bgView = (MenuBgView) findViewById(R.id.menu_bg_view);
		bgView.onVisible();
		
		// iap
		IapHelper.getInstance();
		// Hides both unlock buttons once no level is left locked; this is checked again every time
		// the screen becomes visible.
		if (!SaveGame.hasLockedLevels(this)) {
			View v = findViewById(R.id.btn_unlock);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.psx_unlock);
			v.setVisibility(View.GONE);
		}
		
		// analytics
		AnalyticsManager.enterView("MyAnalytics", getPackageName() + "/" + ANALYTICS_PAGEVIEW_NAME);
		MenuSound.getInstance().onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MenuBgView bgView = (MenuBgView) findViewById(R.id.menu_bg_view);
		bgView.onHidden();
		
		if (!mUserActivityChange)
			MenuSound.getInstance().onStop(this);
	}
	
	/**
	 * Click handler for the layout's buttons. Any other id is ignored; a view without an id is
	 * only logged.
	 */
	public void onButtonClick(View v) {
		final int id = v.getId();
		switch (id) {
		case View.NO_ID: {
			Log.i("Aporkalypse", "btn_UNKNOWN");
			break;
		}
		case R.id.btn_back: { onBack();
			break;
		}
		case R.id.btn_unlock: { showDialog(DLG_UNLOCK_QUESTION);
			break;
		}
		}
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	private void onBack() {
		MainActivity.switchActivity(PackSelectActivity.class);
		ReflectAPI.overridePendingTransition(this, R.anim.activity_shrinkandfadein,
				R.anim.activity_exit);
		// Set after the switch so that the onPause and onStop that follow leave the menu music
		// running on the pack screen.
		mUserActivityChange = true;
	}
	
	/**
	 * Built lazily on first use and then reused. The text size is half the slot bitmap's height,
	 * so this must not run before onCreate has loaded bdSlot. If the font asset yields null, sans
	 * serif is used instead.
	 */
	public Paint getLevelNumPaint() {
		if (mPaintLvlNum == null) {
			Typeface font = Typeface.createFromAsset(this.getAssets(), NUM_FONT_FILE);
			if (font == null) {
				font = Typeface.SANS_SERIF;
			}
		    
		    mPaintLvlNum = new Paint();
		    mPaintLvlNum.setTypeface(font);
		    mPaintLvlNum.setColor(TEXT_COLOR);
		    mPaintLvlNum.setShadowLayer(SHADOW_RADIUS, SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_COLOR);
		    mPaintLvlNum.setAntiAlias(true);
		    mPaintLvlNum.setStyle(Paint.Style.STROKE);
		    mPaintLvlNum.setTextAlign(Paint.Align.CENTER);
	
		    mPaintLvlNum.setTextSize(mSharedDrawables.bdSlot.getBitmap().getHeight() / 2f);
		}
	
		return mPaintLvlNum;
	}
	
	public Paint getScorePaint() {
		if (mPaintScore == null) {
			mPaintScore = new Paint();
			mPaintScore.setTypeface(Typeface.SANS_SERIF);
			mPaintScore.setAntiAlias(true);
			mPaintScore.setStyle(Paint.Style.STROKE);
			mPaintScore.setColor(Color.WHITE);
			mPaintScore.setShadowLayer(3, 0, 0, Color.BLACK);
			// The score text is as tall as the coin bitmap.
			mPaintScore.setTextSize(mSharedDrawables.bdCoin.getBitmap().getHeight());
		}
	
		return mPaintScore;
	}
	
	/**
	 * Puts the start request and the level number into GameData before switching to the game
	 * activity. The menu sound is destroyed, not just stopped, because play moves to another
	 * activity.
	 */
	public void onStartGame(int levelNum) {
		// start the game
		GameData.initialCommand = 20;
		GameData.initialParameter = levelNum;
		
		MainActivity.switchActivity(J2MEActivity.class);
		ReflectAPI.overridePendingTransition(this, R.anim.activity_enter, R.anim.activity_exit_fast);
		MenuSound.getInstance().onDestroy(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgQuest = null;
		// Splits the encoded id, for example 196610 into level 3 and kind 2. Ids below 0x10000
		// give level 0.
		int level = id / DLG_LEVEL_MUTLIPLIER;
		int shrunkId = id % DLG_LEVEL_MUTLIPLIER;
		
		IapHelper iap = IapHelper.getInstance();
		
		switch(shrunkId) {
		case DLG_NORMAL_LOCK:
		case DLG_BONUS_LOCK: {
			String s = "";
			int headerId = R.string.T_ANDROID_LOCKED_LEVEL;
			if(shrunkId == DLG_NORMAL_LOCK) {
		    	s = getResources().getString(R.string.T_MENU_LEVEL_LOCKED);
			} else {
			    s = getResources().getString(R.string.T_MENU_BONUS_FAIL);
			    headerId = R.string.T_ANDROID_BONUS_LEVEL;
		    	// The bonus text adds the pack's coin total and the coins the level needs, for
		    	// example "12/20".
		    	s = s + " " + SaveGame.getCoinTotal(this, PackGroupAdapter.sPackNumber)
		    			+ "/" + SaveGame.getCoinsNeeded(level);
			}
		    
		    // With purchases allowed, the dialog offers an unlock button that starts the purchase.
		    // Otherwise it has only an OK button that closes it.
		    if(iap != null && iap.isIapAllowed()) {
			    dlgQuest = DialogFactory.getInstance().create(this, headerId, s,
			    		R.drawable.but_unlock,
			    		R.drawable.but_deny,
			    		new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.dlg_button_left) {
									triggerBuyUnlockAllItems();
									AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_IAP",
						        			"ACTION_BUY_UNLOCK", "LevelSelectActivity.Dialog.DLG_LOCK_KEY", 0);
								}
								Framework.getInstance().hideSystemUI(LevelSelectActivity.this);
							}});
		    } else {
		    	dlgQuest = DialogFactory.getInstance().create(this, headerId, s,
			    		R.drawable.but_ok,
			    		new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Framework.getInstance().hideSystemUI(LevelSelectActivity.this);
							}});
		    }
			
			// A tap outside cancels the dialog, and onCancel then hides the system UI again, just
			// as the buttons do.
			dlgQuest.setCanceledOnTouchOutside(true);
			dlgQuest.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Framework.getInstance().hideSystemUI(LevelSelectActivity.this);
				}
		    });
			} break;
		case DLG_UNLOCK_QUESTION: {
				if(iap != null && iap.isIapAllowed()) {
			    	String s = getResources().getString(R.string.T_MENU_UNLOCK_ALL_LEVELS);
			    	dlgQuest = DialogFactory.getInstance().create(this, R.string.T_CHEAT_ALL_LEVELS, s,
				    		R.drawable.but_unlock,
				    		R.drawable.but_deny,
				    		new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									if (v.getId() == R.id.dlg_button_left) {
										triggerBuyUnlockAllItems();
										AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_IAP",
							        			"ACTION_BUY_UNLOCK", "LevelSelectActivity.RSK_KEY", 0);
									}
									Framework.getInstance().hideSystemUI(LevelSelectActivity.this);
								}});
				    dlgQuest.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Framework.getInstance().hideSystemUI(LevelSelectActivity.this);
						}
				    });
				    break;
				}
				}
				// without IAP fall through to the default handling
		default:
				{
				// The base class builds any id this switch does not handle.
				dlgQuest = super.onCreateDialog(id);
				} break;
		}
		return dlgQuest;
	}
	
	/** Starts the purchase of the item that unlocks all levels. */
    protected void triggerBuyUnlockAllItems() {
        IapHelper.getInstance().requestPurchase("unlock_all_levels");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    /**
     * Deletes all saved data through SaveGame and then goes back to the pack screen.
     */
    void resetEverything() {
    	SaveGame.deleteAll(this);
    	onBack();
    }
    
    
	/**
	 * Every key counts as handled unless it is passed on to the base class, the gallery or the
	 * super call.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: { onBack();
			break;
	    }
		case KeyEvent.KEYCODE_MENU: {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			mUserActivityChange = true;
			break;
		}
		// volume keys
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN: { handled = super.onKeyDown(keyCode, event);
			break;
		}
		// shoulder buttons scroll the gallery
		case KeyEvent.KEYCODE_BUTTON_L1:
		// If mGallery is null there is no break, so control falls into default and the base class
		// handles the key.
		case KeyEvent.KEYCODE_BUTTON_R1: {
			if (mGallery != null) {
				handled = mGallery.onKeyDown(keyCode, event);
				break;
			}
		}
		default: {
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		// Although it is placed after default, this case still matches KEYCODE_BUTTON_Y, because a
		// switch picks cases by label and not by order.
		case KeyEvent.KEYCODE_BUTTON_Y: { showDialog(DLG_UNLOCK_QUESTION);
			break;
		}
		}
		
		return handled;
	}
	
	// IAP purchase
    @Override
    public void onBuySuccess(final String marketItemId, final int quantity) {
    	// Only the unlock-all item matters here. The updates run through runOnUiThread so the
    	// views are touched on the UI thread whichever thread delivers the callback.
    	if(marketItemId.equals("unlock_all_levels")) {
    		runOnUiThread(new Runnable() {  
                  @Override  
                  public void run() {
                	  // Scans the page again, since buttons that were just unlocked may now need
                	  // animating.
                	  setupChildAnimation();
                	  invalidateRecursive(mGallery);
                	  View v = findViewById(R.id.btn_unlock);
                	  v.setVisibility(View.GONE);
                	  v = findViewById(R.id.psx_unlock);
                	  v.setVisibility(View.GONE);
                  }
              });
    	}
    }
    
    /**
     * Walks the whole view tree depth first and invalidates only the leaf views; view groups
     * themselves are not invalidated. An empty group does nothing.
     */
    public void invalidateRecursive(ViewGroup layout) {
    	int count = layout.getChildCount();
    	for (int i = 0;
    			 i < count; i++) {
    		View view = layout.getChildAt(i); 
    		if (view instanceof ViewGroup) { invalidateRecursive((ViewGroup) view); }
    		else { view.invalidate(); }
    	}
    }

	@Override
	public void onBillingSupported() {
		// do nothing
	}

	@Override
	public void onBuyFailed(String marketItemId) {
		if(marketItemId.equals("unlock_all_levels")) {
    		runOnUiThread(new Runnable() {  
                  @Override  
                  public void run() {
                	  // After a failed unlock purchase the gallery is only laid out again; nothing
                	  // else changes.
                	  mGallery.requestLayout();
                  }
              });
    	}
	}
}
