/*
 * Shows the help screens as a swipeable Gallery of inflated page layouts, plus an info panel with
 * version, legal and analytics text that slides in over it. onCreate builds both views and hides
 * the info panel; the info button and the Y key toggle between them through onShowInfo and
 * onHideInfo, and back closes an open info panel before it leaves the screen. Menu music is
 * started and stopped in the lifecycle callbacks, but mUserActivityChange skips the stop while
 * moving to the settings or main menu screen. Leaving goes through MainActivity.switchActivity,
 * guarded by mEnding so it happens once.
 */
package com.hg.aporkalypse.help;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.android.Configuration;
import com.hg.android.Framework;
import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.ProductFlavorsManager;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.aporkalypse.menuactivity.SettingsActivity;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AnalyticsManager;

public class HelpActivity extends GameActivity{
    
	private static final String ANALYTICS_PAGEVIEW_NAME = "HelpMenu";
	
	static final int[] HELP_SCREEN_LAYOUTS_DEFAULT = {
		R.layout.help_page_0,
		R.layout.help_page_1,
		R.layout.help_page_2,
		R.layout.help_page_3,
		R.layout.help_page_4,
		R.layout.help_page_5,
	};
	
	/**
	 * The same pages with one extra page in front; the adapter picks this list when DecisionMaker
	 * reports PSX keys.
	 */
	static final int[] HELP_SCREEN_LAYOUTS_XPERIA = {
		R.layout.help_page_xpp,
		R.layout.help_page_0,
		R.layout.help_page_1,
		R.layout.help_page_2,
		R.layout.help_page_3,
		R.layout.help_page_4,
		R.layout.help_page_5,
	};
	
	/**
	 * Set by each HelpScreensAdapter constructor to one of the two arrays above and read by
	 * getCount and getView, so it stays null until an adapter has been created.
	 */
	static int[] sHelpScreenLayouts = null;
	
	/**
	 * The info panel and the gallery are assigned in onCreate and swapped by onShowInfo and
	 * onHideInfo.
	 */
	View mInfoView = null;
	
	View mGalleryView = null;
	
    /**
     * True while this screen hands over to another screen of the app; onPause and onStop then
     * leave the menu sound running, and onResume clears the flag on return.
     */
    private boolean mUserActivityChange = false;

    /**
     * Set once leaving has started, so repeated back presses don't switch activity twice.
     */
    private boolean mEnding = false;
    
    /**
     * Which view is logically showing; each toggle flips it at its start, before its animations
     * end, and the animation listeners check it.
     */
    private boolean mInfoShown = false;

    /**
     * Returns the package versionName, or an empty string if the package lookup throws.
     */
    private String getVersion()
    {
    	String version = "";
    	try
        {
          	PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );          
         	version = pInfo.versionName;          
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Log.e( "Aporkalypse", "Name not found", e );
        }
    	return version;
    }
    
    /**
     * Builds the info text as about-00 followed by the version, then, unless offline, a blank
     * line, the legal notice and about-01, and finally about-02.
     */
    @Override
	/**
	 * Called when the activity is created
	 */
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.help_base );
		
		Gallery gallery = (Gallery) findViewById( R.id.help_gallery );
		gallery.setAdapter( new HelpScreensAdapter( getLayoutInflater() ) );
		gallery.requestFocus();
		
		mInfoView = findViewById( R.id.help_info_view );
		mGalleryView = gallery;
		mInfoView.setVisibility( View.GONE );

	    // Hardware volume keys adjust the music stream while this screen is shown.
	    setVolumeControlStream( AudioManager.STREAM_MUSIC );

    	TextView text = (TextView) findViewById( R.id.help_info_handygames_link );
    	
    	CharSequence infoSeq0 = getResources().getText( R.string.T_ANDROID_ABOUT_00 );
    	CharSequence infoSeq1 = getResources().getText( R.string.T_ANDROID_ABOUT_01 );
    	CharSequence infoSeq2 = getResources().getText( R.string.T_ANDROID_ABOUT_02 );
    	
    	boolean offlineVersion = FrameworkWrapper.getBooleanProperty("offline.version", ProductFlavorsManager.getGameData(),false);
    	
    	String versionStr = getVersion();
    	
    	// With the disable.links feature set, a plain StringBuilder copies only the characters, so
    	// any link spans in the resource texts are dropped; the else branch keeps them in a
    	// SpannableStringBuilder, where LinkMovementMethod makes them clickable.
    	if(Configuration.getFeature("disable.links") != null){
    		StringBuilder info = new StringBuilder(infoSeq0);
    		
    		info.append(versionStr); 
    		
        	if(!offlineVersion){
	    		info.append( '\n' );
	    		info.append( '\n' );
	    		info.append(getResources().getString(R.string.T_INFO_LEGAL_NOTICE)); 
	    		info.append(infoSeq1);
        	}
    		info.append(infoSeq2);
    		
    		text.setText(info);
    	}
    	else{
    		SpannableStringBuilder info = new SpannableStringBuilder (infoSeq0);
			
    		info.append(versionStr); 
    		
        	if(!offlineVersion){
	    		info.append( '\n' );
	    		info.append( '\n' );
	    		info.append(getResources().getString(R.string.T_INFO_LEGAL_NOTICE)); 
	    		info.append(infoSeq1);
        	}
    		info.append(infoSeq2);
    		
    		text.setText( info );
    	}
    	text.setMovementMethod( LinkMovementMethod.getInstance() );

    	text = (TextView) findViewById( R.id.help_info_analytics_disclaimer );
    	
    	String googleText = getString( R.string.T_GOOGLE_ANALYTICS_DISCLAIMER );
    	String fillText = "\n"+googleText;
    	
    	text.setText( fillText );
    	
    	// The PSX hint views are shown only when DecisionMaker reports PSX keys.
    	int psxVisiType = View.GONE;
    	if( DecisionMaker.getInstance().hasPsxKeys() ){
			psxVisiType = View.VISIBLE;
    	}
    	
    	View psxHelpBack = findViewById(R.id.psx_help_back);
    	psxHelpBack.setVisibility(psxVisiType);
    	
    	View psxHelpInfo = findViewById(R.id.psx_help_info);
    	psxHelpInfo.setVisibility(psxVisiType);
		
        // Offline builds hide the analytics disclaimer, as they already omit the legal section
        // above.
        if(offlineVersion) {
        	findViewById( R.id.help_info_analytics_disclaimer ).setVisibility(View.GONE);
        }
	}
	
    @Override
	/**
	 * Called shortly before activity ends.
	 */
    protected void onDestroy(){
		super.onDestroy();  
    }
    
    /**
     * Stops the menu sound unless the pause comes from switching to another screen of the app.
     */
    @Override
    protected void onPause(){
    	super.onPause();
    	if(!mUserActivityChange)MenuSound.getInstance().onStop( this );
    }
	
	/**
	 * Restarts the menu sound each time the window regains focus, in addition to the start in
	 * onStart.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		if(hasFocus){
			MenuSound.getInstance().onStart( this );
		}
	}
        
    @Override
    protected void onResume(){ //game activity resume
    	
    	super.onResume();
    
		Framework.getInstance().hideSystemUI( this );
		/**
		 * in onResume the activity becomes fully active.
		 * If we come back in from a child activity this method is called,
		 * therefor we invalidate here the userActivityChange state.
		 */ 

		mUserActivityChange = false;
    }
    
    @Override
    protected void onStart(){
    	 super.onStart();    	 
    	 // Logs a page view named "<package>/HelpMenu".
    	 AnalyticsManager.enterView("MyAnalytics", getPackageName()+"/"+ANALYTICS_PAGEVIEW_NAME);
    	 MenuSound.getInstance().onStart( this );
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	if(!mUserActivityChange)MenuSound.getInstance().onStop( this );    	
	}
    
    /**
     * Handles the back and info buttons by view id; any other id does nothing.
     */
    public void onButtonClick( View v ) {
		
		switch ( v.getId() ) {
			
			case -1:
				Log.i( "Aporkalypse", "btn_UNKNOWN" );
				
				break;
			case R.id.btn_help_back:
				onEndMyself();

				break;
				
			case R.id.btn_help_info:
				if (mInfoShown) {
					onHideInfo();
				} else {
					onShowInfo();
				}
				break;
		}
	}
    
	/**
	 * Returns true for the keys handled here; volume keys and unlisted keys go to the superclass,
	 * and L1/R1 are passed on to the gallery.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean result = true;
		switch ( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				onEndMyself();
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				result = super.onKeyDown( keyCode, event );
				break;
			case KeyEvent.KEYCODE_MENU:
				// Opens settings and marks the switch so onPause and onStop keep the music on.
				Intent intent = new Intent( this, SettingsActivity.class );
		        this.startActivity( intent );
		        mUserActivityChange = true;
		        break;
		    
			case KeyEvent.KEYCODE_BUTTON_Y:
	    		if (mInfoShown) {
	    			onHideInfo();
	    		} else {
	    			onShowInfo();
	    		}
	    		break;
			
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_R1:
				if( mGalleryView != null ) {
					result = mGalleryView.onKeyDown( keyCode, event );
					break;
				}
				
				// fall through if mGalleryView = null
				
		    default:
		    	result = super.onKeyDown( keyCode, event );
		}
		return result;
	}
        
 	@Override
	public void onBackPressed()
	{
		onEndMyself();
	}
 	
	/**
	 * Back first closes an open info panel; otherwise it switches to the main menu with a
	 * shrink-and-fade transition, only on the first call, and flags the switch so the music is not
	 * stopped.
	 */
	private void onEndMyself()
	{
		if (mInfoShown) {
			onHideInfo();
		} else {
			if( !mEnding ) {
				MainActivity.switchActivity( MainMenuActivity.class );
				ReflectAPI.overridePendingTransition( this, R.anim.activity_shrinkandfadein, R.anim.activity_exit_fast );
				
			    mEnding= true;
			    mUserActivityChange = true;     
			}
		}
	}

	/**
	 * Slides the gallery out and the info panel in; the gallery is set GONE only when its exit
	 * animation ends and the info panel is still wanted, so toggling back quickly leaves the
	 * gallery visible.
	 */
	private void onShowInfo() {
		mInfoShown = true;
		Animation enterAnimation = AnimationUtils.loadAnimation( this, R.anim.activity_enter );
		Animation exitAnimation = AnimationUtils.loadAnimation( this, R.anim.activity_exit );
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			public void onAnimationStart( Animation animation ) {
			}
			
			public void onAnimationRepeat( Animation animation ) {
			}
			
			public void onAnimationEnd( Animation animation ) {
				if( animation == exitAnimation ) {
					if (mInfoShown) {
						mGalleryView.setVisibility( View.GONE );
					}
				}
			}
		};
		exitAnimation.setAnimationListener( listener );
		mGalleryView.startAnimation( exitAnimation );
		mInfoView.setVisibility( View.VISIBLE );
		mInfoView.startAnimation( enterAnimation );
		
	    AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_INFO", "ACTION_SHOW_INFO", "Infoscreen shown", 0);
		mGalleryView.postInvalidate();
	}
	
	/**
	 * Reverse of onShowInfo: the gallery becomes visible at once, while the info panel is set GONE
	 * only at the end of its exit animation and only if it has not been shown again.
	 */
	private void onHideInfo() {
		mInfoShown = false;
		Animation enterAnimation = AnimationUtils.loadAnimation( this, R.anim.activity_enter );
		Animation exitAnimation = AnimationUtils.loadAnimation( this, R.anim.activity_exit );
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			public void onAnimationStart( Animation animation ) {
			}
			
			public void onAnimationRepeat( Animation animation ) {
			}
			
			public void onAnimationEnd( Animation animation ) {
				if( animation == exitAnimation ) {
					if (!mInfoShown) {
						mInfoView.setVisibility( View.GONE );
					}
				}
			}
		};
		exitAnimation.setAnimationListener( listener );
		mInfoView.startAnimation( exitAnimation );
		
		mGalleryView.setVisibility( View.VISIBLE );
		mGalleryView.startAnimation( enterAnimation );

		mInfoView.postInvalidate();
	}
	
	/**
	 * Simple wrapper to insert inflated views into a gallery.
	 */
	private class HelpScreensAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		/**
		 * Picks the layout list when the adapter is built and stores it in the static field that
		 * getCount and getView read.
		 */
		public HelpScreensAdapter( LayoutInflater inflater ) {
			this.inflater = inflater;
			if( DecisionMaker.getInstance().hasPsxKeys() ){
				sHelpScreenLayouts = HELP_SCREEN_LAYOUTS_XPERIA ;
			}else{
				sHelpScreenLayouts = HELP_SCREEN_LAYOUTS_DEFAULT ;
			}
		}

		public int getCount() {
			return sHelpScreenLayouts.length;
		}

		/**
		 * Each page is identified only by its position; no data object backs it.
		 */
		public Object getItem( int position ) {
			return position;
		}

		public long getItemId( int position ) {
			return position;
		}

		/**
		 * Each call inflates the page into a new full-size RelativeLayout and ignores convertView;
		 * positions outside the list return null.
		 */
		public View getView( int position, View convertView, ViewGroup parent ) {
			if( position < 0  || position >= sHelpScreenLayouts.length ) {
				return null;
			}
			RelativeLayout layout = new RelativeLayout( parent.getContext() );
			layout.setLayoutParams( new Gallery.LayoutParams( Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT ) );
			inflater.inflate( sHelpScreenLayouts[ position ], layout );
			return layout;
		}
	}
}
