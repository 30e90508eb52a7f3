/*
 * Runs the main menu screen: it wires the menu buttons to game launch, level select, help,
 * settings, social links and the remove-ads purchase, drives the background animation, and keeps
 * the menu music playing across menu-to-menu switches. onResume starts a 40 ms timer that steps
 * the shared AnimationController and redraws three background views, and onPause cancels it. The
 * flag mUserActivityChange is set when the user opens another menu screen, which stops onPause and
 * onStop from silencing the music; onResume clears it. The help button's id is swapped at runtime
 * between help and remove-ads, so which click case runs follows the current purchase state.
 */
package com.hg.aporkalypse.menuactivity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.hg.android.Configuration;
import com.hg.android.Framework;
import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.IapHelper;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.Game;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.help.HelpActivity;
import com.hg.aporkalypse.levelselect.PackSelectActivity;
import com.hg.aporkalypse.util.Gfx;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.j2me.J2MEActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends GameActivity implements IapHelper.IapCallbackObserver{
	/**
	 * Created in onResume and cancelled and cleared in onPause, so it is non-null only while the
	 * activity is resumed.
	 */
	Timer timer = null;
	AnimationController animController = AnimationController.getInstance();
	
	private static final String ANALYTICS_PAGEVIEW_NAME = "MainMenu";
	/**
	 * True after the user picks another menu screen or settings, so onPause and onStop leave the
	 * menu music running; reset in onResume.
	 */
	private boolean mUserActivityChange = false;
	
	private static final String CONFIG_FACEBOOK = "facebook";
	private static final String CONFIG_TWITTER = "twitter";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Free and paid builds are told apart only by whether the package name contains "free",
		// and hasRemoveAdsButton depends on this flag.
		GameData.freeVersion = getPackageName().contains("free");
	   	
		MenuSound.getInstance().onInit(this);
		// Registered unconditionally here, unlike onResume, which registers only when purchases
		// are allowed; onDestroy unregisters unconditionally to match.
		IapHelper.getInstance().registerObserver(this);
		
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.mainmenu);
		MenuBgPigView bgPiggies = (MenuBgPigView)findViewById(R.id.menu_bg_pigs);
		bgPiggies.initFirstAppear();
		
		// Must run after setContentView because it looks the help button up by id and may relabel
		// it.
		updateMenuButtons();
		
		// A social button is removed from the layout (GONE, not just invisible) when Configuration
		// has no entry for its feature key.
		if(!hasFacebook())
		{
			ImageButton imgBtnFace = ((ImageButton) findViewById(R.id.btn_facebook));
			imgBtnFace.setVisibility(View.GONE);
		}
		if(!hasTwitter())
		{
			ImageButton imgBtnTwit = ((ImageButton) findViewById(R.id.btn_twitter));
			imgBtnTwit.setVisibility(View.GONE);
		}
	}
	
    private boolean hasFacebook()
    {
    	return Configuration.getFeature(CONFIG_FACEBOOK) != null;
    }
    
    private boolean hasTwitter()
    {
    	return Configuration.getFeature(CONFIG_TWITTER) != null;
    }

	// Um zu entscheiden, ob der "Remove Ads"-Button eingeblendet werden soll.
	private boolean hasRemoveAdsButton() {
		if (!GameData.freeVersion) return false; // hier endet die Sache fuer die Paid-Variante
		// jetzt sind wir bei der Free-Variante und muessen herausfinden, ob noch das Bezahlen angeboten werden muss.
		return (IapHelper.getInstance() != null) &&
		IapHelper.getInstance().isBillingSupported() && !IapHelper.getInstance().isItemPurchased("remove_ads"); 
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MenuSound.getInstance().onStart(this);
		// Only when base resources are present is game state reset and the five image groups
		// requested, before a single loadImages call.
		if(HG.baseResourcesAvailable)
		{
			Game.clearGameData();
			Gfx.requestImageGroups(2,false);
			Gfx.requestImageGroups(4,false);
			Gfx.requestImageGroups(8,false);
			Gfx.requestImageGroups(16,false);
			Gfx.requestImageGroups(32,false);
			Gfx.loadImages(false);
		}
		MenuBgView bgView = (MenuBgView)findViewById(R.id.menu_bg_view);
		bgView.onVisible();
		MenuBgPigView bgPiggies = (MenuBgPigView)findViewById(R.id.menu_bg_pigs);
		bgPiggies.onVisible();
		Button btn = (Button)findViewById(R.id.btn_start);				
		// The same button starts or resumes the game, and onButtonClick re-checks the save, so the
		// label and the action agree.
		if(SaveGame.hasSave(this)) {
			String text = getResources().getString(R.string.T_MENU_RESUME);
			btn.setText(text);
		} else {
			String text = getResources().getString(R.string.T_MENU_START);
			btn.setText(text);
		}
		btn = (Button)findViewById(R.id.btn_removeAds);
		// The button still carrying the remove-ads id while the offer no longer applies (for
		// example once the item is reported purchased) is switched back to help.
		if(btn != null && !hasRemoveAdsButton()) {
			updateMenuButtons();
		}
		
		AnalyticsManager.enterView("MyAnalytics", getPackageName() + '/' + ANALYTICS_PAGEVIEW_NAME);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MenuBgView bgView = (MenuBgView)findViewById(R.id.menu_bg_view);
		bgView.onHidden();
		MenuBgPigView bgPiggies = (MenuBgPigView)findViewById(R.id.menu_bg_pigs);
		bgPiggies.onHidden();
		
		// Music keeps playing when the user moved to another menu screen; any other stop silences
		// it.
		if(!mUserActivityChange)
		{
			MenuSound.getInstance().onStop(this);
		}
		IapHelper iap = IapHelper.getInstance();
		// Unregisters only when purchases are allowed, mirroring the conditional register in
		// onResume.
		if(iap!=null)
			if(iap.isIapAllowed())
				iap.unregisterObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate registers the menu whether or not purchases are allowed
		IapHelper iap = IapHelper.getInstance();
		if(iap!=null)
			iap.unregisterObserver(this);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
		Framework.getInstance().hideSystemUI(this);
		IapHelper iap = IapHelper.getInstance();
		if(iap!=null)
			if(iap.isIapAllowed())
				iap.registerObserver(this);
		
		final MenuBgView bgView = (MenuBgView)findViewById(R.id.menu_bg_view);
		final MenuBgFlashyView bgFlashes = (MenuBgFlashyView)findViewById(R.id.menu_bg_middle);
		final MenuBgPigView bgPiggies = (MenuBgPigView)findViewById(R.id.menu_bg_pigs);
		
		TimerTask animationTask = new TimerTask() {		
			@Override
			public void run() {
				// The timer thread is not the UI thread, so the views are redrawn with
				// postInvalidate; steps are skipped while the background view is not visible.
				if(bgView.getVisibility()==View.VISIBLE) {
					animController.nextStep();
					bgView.postInvalidate();
					bgFlashes.postInvalidate();
					bgPiggies.postInvalidate();
				}
			}
		};
		
		animController.register(bgView);
		animController.register(bgFlashes);
		animController.register(bgPiggies);
		
		timer = new Timer();
		// First tick after 40 ms, then every 40 ms at a fixed rate, which is 25 animation steps
		// per second.
		timer.scheduleAtFixedRate( animationTask, 40, 40 );
		// Cleared here so that a later pause that is not a menu switch stops the music again.
		mUserActivityChange = false;
    }
    
    @Override
    protected void onPause() {
    	// onPause relies on onResume having created the timer before it is cancelled below.
    	if(!mUserActivityChange)
    	{
    		MenuSound.getInstance().onStop(this);
    	}
		super.onPause();
		timer.cancel();
		timer.purge();
		timer = null;
    	animController.stop();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Music is started again each time the window gains focus.
		if(hasFocus)
			MenuSound.getInstance().onStart(this);
	}
    
    public void onButtonClick( View wrapper ) {
        int id = wrapper.getId();
        switch( id ) {
            
            // With a save, command 3 and level -42 are stored in GameData; without one, command 20
            // and level 0.
            case R.id.btn_start:
        		if(SaveGame.hasSave( this )) {
        			GameData.initialCommand = 3;
        			GameData.initialParameter = 0;
        			GameData.level = -42;
        		} else {
        			GameData.initialCommand = 20;
        			GameData.initialParameter = 0;
        			GameData.level = 0;
        		}
        		AnalyticsManager.logEventWithParametersAndValue("MyAnalytics","CAT_GAME", "ACTION_LEVEL_LAUNCH", "MainMenuActivity.Button.Start", 0);
            	// Game launch does not set mUserActivityChange; onActivityChange ends the menu
            	// sound itself.
            	onActivityChange();
                break;
                
            case R.id.btn_levelselect:
            	MainActivity.switchActivity(PackSelectActivity.class);
				ReflectAPI.overridePendingTransition(this, R.anim.activity_enter, R.anim.activity_scaleandfadeout);
				// Marks a menu-to-menu switch, so onPause and onStop keep the music playing.
				mUserActivityChange = true;
                break;
                
            case R.id.btn_facebook:
            {
            	String facebookUrl = getResources().getString(R.string.url_facebook);
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
            }
            	break;
            case R.id.btn_twitter:
            {
            	String twitterUrl = getResources().getString(R.string.url_twitter);
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)));
            }
            	break;
                
            case R.id.btn_help:
            // btn_help_extra is the help button shown while the main help button serves as
            // remove-ads.
            case R.id.btn_help_extra:
    			MainActivity.switchActivity(HelpActivity.class);
    			ReflectAPI.overridePendingTransition(this, R.anim.activity_enter, R.anim.activity_scaleandfadeout);
    			mUserActivityChange = true;
                break;
            
            case R.id.btn_options:
				startSettings();
                break;         
                
            // Reached by the button that updateMenuButtons re-identified from btn_help; the
            // purchase is requested only when IAP is allowed.
            case R.id.btn_removeAds:
                IapHelper iap = IapHelper.getInstance();
                if (iap != null && iap.isIapAllowed()){
                    AnalyticsManager.logEventWithParametersAndValue("MyAnalytics","CAT_IAP", "ACTION_BUY_REMOVEADS", "MainMenuActivity.onButtonClick", 0);
                    iap.requestPurchase("remove_ads");
    			}               
                
                break;
                
            // A view without an id only produces a log line.
            case View.NO_ID:
                // Just to make sure at least we can see...
                Log.i("Aporkalypse","btn_UNKNOWN");
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	switch(keyCode) {	
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    		case KeyEvent.KEYCODE_VOLUME_UP:
    	        ret = super.onKeyDown(keyCode, event);
        		break;
    		
    		// The hardware menu key opens settings and is consumed; every other key, back
    		// included, goes to the superclass.
    		case KeyEvent.KEYCODE_MENU:
				startSettings();
	            ret = true;
    			break;
    			
    		case KeyEvent.KEYCODE_BACK:
    			ret = super.onKeyDown(keyCode, event);
    			break;

    		default:
    			ret = super.onKeyDown(keyCode, event);
    			break;
    	}
    	return ret;
    }
    
	private void startSettings()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		// Opening settings counts as a menu switch, so the music keeps playing.
		mUserActivityChange = true;
	}

	private void onActivityChange()
	{
		// Unpauses, releases the menu sound entirely (onDestroy, not onStop) and switches to the
		// game activity with its own transition.
		HG.paused = false;
		MenuSound.getInstance().onDestroy(this);
		MainActivity.switchActivity(J2MEActivity.class);
		ReflectAPI.overridePendingTransition(this, R.anim.activity_enter, R.anim.activity_exit);
	}
	
	// --- interface IapCallbackObserver
	@Override
	public void onBuySuccess(String marketItemId, int quantity) {
		// Only the remove-ads item is handled: the buttons are refreshed, SaveGame.setRemoveAds
		// records it, and the ad is hidden if HG.instance exists.
		if (marketItemId.equals("remove_ads")){
			updateMenuButtons();
			
		    SaveGame.setRemoveAds(this);
			if (HG.instance!=null)
		   		  HG.instance.hideAd();
		}
	}
	@Override
	public void onBuyFailed(String marketItemId) {	}
	// --- end interface IapCallbackObserver
	
	/**
	 * Schaltet den Hilfe-Button zwischen "Hilfe" und "remove ads" um.
	 */
	private void updateMenuButtons() {
        // The swap changes the view's id, so afterwards findViewById(R.id.btn_help) returns null;
        // each branch finds the button only in the opposite state, which makes repeated calls
        // harmless.
        if(hasRemoveAdsButton()){		        	
        	// Bei nicht gekauften Freeversionen wird der Main-Menu-Knopf veraendert
        	Button btn = (Button)findViewById(R.id.btn_help); // Button soll nun "remove ads" heissen
			if (btn != null) {
				btn.setText(R.string.T_IAP_REMOVE_ADS); 
				btn.setId(R.id.btn_removeAds);
			}
			// extra Button einblenden
			findViewById(R.id.btn_help_extra).setVisibility(View.VISIBLE);
		} else {
			// gekaufte Versionen oder Kaufbutton nicht erlaubt => kein "remove ads"-Button
        	Button btn = (Button)findViewById(R.id.btn_removeAds);
			if(btn!=null){
				btn.setText(R.string.T_MENU_HELP);
				btn.setId(R.id.btn_help);
			}
			// extra Button ausblenden
			findViewById(R.id.btn_help_extra).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBillingSupported() {
		// Finds the button only while it still has the help id; clearing the color filter removes
		// any tint from its background.
		Button btn = (Button)findViewById(R.id.btn_help);
		if (btn != null)
			btn.getBackground().setColorFilter(null);
		
		// The buttons are checked again after 1000 ms. TimerTask runs off the UI thread, so the
		// view update is posted through runOnUiThread; the timer ends after its one task.
		final Timer t = new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				// updateMenuButtons is posted only if the button still has the help id, that is,
				// it has not already been swapped to remove-ads.
				if(IapHelper.getInstance()!=null) {
					Button btn = (Button)findViewById(R.id.btn_help);
					if (btn != null)
						runOnUiThread(new Runnable(){
							public void run(){
								updateMenuButtons();
							}
						});
				}
				t.cancel();
			}
		};
		t.schedule(task, 1000);
	}
}
