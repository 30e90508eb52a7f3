/*
 * Shows the level-pack carousel, remembers which pack was last shown and offers the in-app
 * purchase that unlocks all levels. onStart attaches a PackGroupAdapter to the PackSelectGallery
 * and restores the saved position, and onStop writes the current position back under the same
 * preferences file and key. Leaving through this screen's own controls sets mUserActivityChange,
 * so onPause and onStop then leave the menu music running; onResume clears the flag again. The
 * activity observes IapHelper only between onResume and onPause, and it posts purchase callbacks
 * to the UI thread to refresh the gallery and hide the unlock controls.
 */
package com.hg.aporkalypse.levelselect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.hg.android.Framework;
import com.hg.aporkalypse.GameActivity;
import com.hg.aporkalypse.IapHelper;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.menuactivity.DialogFactory;
import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.aporkalypse.menuactivity.SettingsActivity;
import com.hg.framework.manager.AnalyticsManager;

public class PackSelectActivity extends GameActivity implements
        IapHelper.IapCallbackObserver {

    private static final String ANALYTICS_PAGEVIEW_NAME = "PackSelect";

    /**
     * Name of the private preferences file that holds the last viewed pack; onStart reads it and
     * onStop writes it.
     */
    public static final String PACKSELECTION = "Packselection";

    /**
     * Key inside that file; its value is a gallery position, and 1 is used when nothing has been
     * saved yet.
     */
    public static final String PACKSELECT_ID = "Packselect_Id";

    /**
     * Text size in density-independent units, shared by both paints and converted to pixels in the
     * getters.
     */
    private static final int PACKSELECTION_NAME_SIZE = 24;

    PackSelectGallery mGallery = null;

    /**
     * Dialog id for the warning before moving on to the levels of a pack; onCreateDialog handles
     * this id and id 3 itself and passes any other id to the superclass.
     */
    public static final int DLG_OVERLEAP_LEVELS = 0;

    private Paint mPaintPackName;

    private Paint mPaintCoinCount;

    private boolean mSelectorIsVisible = false;

    /**
     * Set when this screen itself opens settings or the main menu, so onPause and onStop skip
     * stopping the menu music during the switch; onResume resets it.
     */
    private boolean mUserActivityChange = false;

    /**********************************************************/
    /** Activity LifeCycle **/
    /**********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // allow user to change volume by hardware keys during music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.packselect);

        // psx_back and psx_unlock show only when DecisionMaker.hasPsxKeys() is true; GONE rather
        // than INVISIBLE means they take no layout space.
        int psxVisiType = DecisionMaker.getInstance().hasPsxKeys() ? View.VISIBLE
                : View.GONE;
        View v = findViewById(R.id.psx_back);
        v.setVisibility(psxVisiType);
        findViewById(R.id.psx_unlock).setVisibility(psxVisiType);

        final IapHelper iap = IapHelper.getInstance();
        // Without an IapHelper, or with purchases disallowed, both unlock controls are removed;
        // onStart can also hide them but never shows them again.
        if (iap == null || !iap.isIapAllowed()) {
            findViewById(R.id.btn_unlock).setVisibility(View.GONE);
            findViewById(R.id.psx_unlock).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on every return to the foreground, so a later pause that this screen did not start
        // stops the music again.
        mUserActivityChange = false;

        // System bars are hidden again on each resume, as they are after every dialog button or
        // cancel below.
        Framework.getInstance().hideSystemUI(this);

        final IapHelper iapMainMenu = IapHelper.getInstance();
        if (iapMainMenu != null) {
            if (iapMainMenu.isIapAllowed()) {
                // Paired with the unregister in onPause, so purchase callbacks reach this screen
                // only while it is resumed.
                iapMainMenu.registerObserver(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop sound only if this is not a user activity change
        if (!mUserActivityChange) {
            MenuSound.getInstance().onStop(this);
        }

        IapHelper iapMainMenu = IapHelper.getInstance();
        if (iapMainMenu != null) {
            if (iapMainMenu.isIapAllowed()) {
                iapMainMenu.unregisterObserver(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter, also used as the item click listener, is attached on every start, so the
        // gallery is rebuilt each time the activity becomes visible.
        PackGroupAdapter adapter = new PackGroupAdapter(this);
        mGallery = (PackSelectGallery) findViewById(R.id.pack_gallery);
        mGallery.setAdapter(adapter);
        mGallery.setOnItemClickListener(adapter);

        // Get the SharedPrefrences to know which pack the player has used the
        // last time.
        SharedPreferences prefs = getSharedPreferences(PACKSELECTION,
                android.content.Context.MODE_PRIVATE);
        // The stored value is whatever getSelectedItemPosition returned in onStop; with nothing
        // stored, position 1 is selected.
        int lastUsedPack = prefs.getInt(PACKSELECT_ID, 1);
        mGallery.setSelection(lastUsedPack);

        IapHelper.getInstance();
        // if all levels are unlocked, the button for buying the
        // unlock has to vanish...
        if (!SaveGame.hasLockedLevels(this)) {
            View v = findViewById(R.id.btn_unlock);
            v.setVisibility(View.GONE);
            findViewById(R.id.psx_unlock).setVisibility(View.GONE);
        }

        // Logs a page view named after the package followed by "/PackSelect".
        AnalyticsManager.enterView("MyAnalytics",getPackageName() + "/" + ANALYTICS_PAGEVIEW_NAME);

        // Music is started here and again in onWindowFocusChanged whenever the window regains
        // focus.
        MenuSound.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        // mGallery is set only in onStart, so this check guards a stop that had no start before
        // it.
        if (mGallery != null) {
            SharedPreferences prefs = getSharedPreferences(PACKSELECTION,
                    android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putInt(PACKSELECT_ID, mGallery.getSelectedItemPosition());
            // commit writes synchronously, so the position is stored before the activity finishes
            // stopping.
            prefEdit.commit();
        }

        // stop sound only if this is not a user activity change
        if (!mUserActivityChange) {
            MenuSound.getInstance().onStop(this);
        }

        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlgQuest = null;
        switch (id) {
        // new level pack is selected and the levels changeable
        case DLG_OVERLEAP_LEVELS:
            String message = getResources().getString(
                    R.string.T_CHAPTER_WARNING_QUESTION);
            dlgQuest = DialogFactory.getInstance().create(
                    this, // app context
                    R.string.T_CHAPTER_WARNING,
                    message,
                    R.drawable.but_ok, // OK
                    R.drawable.but_deny, // DENY
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final int viewID = v.getId();

                            // Only the left button moves on to LevelSelectActivity; any other
                            // button does nothing here, and either way the system bars are hidden
                            // again.
                            if (viewID == R.id.dlg_button_left) {
                                // switch to new pack
                                MainActivity
                                        .switchActivity(LevelSelectActivity.class);
                            }

                            Framework.getInstance().hideSystemUI(PackSelectActivity.this);
                        }
                    });

            // Cancelling the dialog bypasses the click listener, so the system bars are re-hidden
            // here as well.
            DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Framework.getInstance().hideSystemUI(PackSelectActivity.this);
                }
            };

            dlgQuest.setOnCancelListener(ocl);
            break;
        // end new level pack is selected and the levels changeable

        // offer the buyable unlock_all_levels product
        case 3:
            IapHelper iapMainMenu = IapHelper.getInstance();
            // The unlock offer is built only when purchases are possible; otherwise execution
            // falls into default and the superclass handles id 3.
            if (iapMainMenu != null && iapMainMenu.isIapAllowed()) {
                message = getResources().getString(
                        R.string.T_MENU_UNLOCK_ALL_LEVELS);
                dlgQuest = DialogFactory.getInstance().create(
                        this, // app context
                        R.string.T_CHEAT_ALL_LEVELS,
                        message,
                        R.drawable.but_unlock, // OK
                        R.drawable.but_deny, // DENY
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final int viewID = v.getId();

                                if (viewID == R.id.dlg_button_left) {
                                    // Starts the purchase and logs the attempt with value 0; the
                                    // result arrives later through onBuySuccess or onBuyFailed.
                                    PackSelectActivity.this
                                            .triggerBuyUnlockAllItems();
                                    AnalyticsManager.logEventWithParametersAndValue(
                                                    "MyAnalytics",
                                                    "CAT_IAP",
                                                    "ACTION_BUY_UNLOCK",
                                                    "PackSelectActivity.RSK_KEY", 0);
                                }
                                // Activity has to hide the system bars
                                Framework.getInstance().hideSystemUI(
                                        PackSelectActivity.this);
                            }
                        });

                DialogInterface.OnCancelListener unlockOcl = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Framework.getInstance().hideSystemUI(
                                PackSelectActivity.this);
                    }
                };

                dlgQuest.setOnCancelListener(unlockOcl);
                break;
            }
            // IAP not available: fall through to the default handling

        default:
            dlgQuest = super.onCreateDialog(id);
            break;
        }

        return dlgQuest;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**********************************************************/
    /** Button Callbacks **/
    /**********************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys handled here return true so the framework does not also act on them; only keys
        // passed to super or to the gallery take their result from there.
        boolean result = true;

        switch (keyCode) {
        case (KeyEvent.KEYCODE_VOLUME_UP): {
            result = super.onKeyDown(keyCode, event);
        }
            break;
        case (KeyEvent.KEYCODE_VOLUME_DOWN): {
            result = super.onKeyDown(keyCode, event);
        }
            break;
        case (KeyEvent.KEYCODE_MENU): {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            // Marks the switch as started by the user, so the menu music keeps playing while
            // settings are open.
            mUserActivityChange = true;
        }
            break;
        case (KeyEvent.KEYCODE_BUTTON_Y): {
            // The Y button opens the same unlock offer as btn_unlock; when IAP is off,
            // onCreateDialog leaves that id to the superclass.
            showDialog(3);
        }
            break;
        case (KeyEvent.KEYCODE_BACK): {
            onBack();
        }
            break;
        // Shoulder buttons page the gallery; before mGallery is set, the break is skipped and they
        // fall through to default.
        case (KeyEvent.KEYCODE_BUTTON_L1):
        case (KeyEvent.KEYCODE_BUTTON_R1):
            if (mGallery != null) {
                result = mGallery.onKeyDown(keyCode, event);
                break;
            }
        default: {
            result = super.onKeyDown(keyCode, event);
        }
            break;
        }

        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Restarting on focus gain also covers returning from a dialog, which does not call
        // onStart.
        if (hasFocus) {
            MenuSound.getInstance().onStart(this);
        }
    }

    /**
     * Shared click handler that receives the clicked view and picks the action by its id; an id of
     * -1 (View.NO_ID) is only logged.
     */
    public void onButtonClick(View v) {

        int viewID = v.getId();

        if (viewID == R.id.btn_back) {
            this.onBack();
            return;
        } else if (viewID == -1) {
            Log.i("Aporkalypse", "btn_UNKNOWN");
            return;
        } else if (viewID == R.id.btn_unlock) {
            showDialog(3);
            return;
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes to the main menu through onBack instead of simply finishing this activity.
        this.onBack();
        return;
    }

    private void onBack() {
        // The back key, btn_back and onBackPressed all come here, so the switch, the custom
        // transition and the music flag always happen together.
        MainActivity.switchActivity(MainMenuActivity.class);
        ReflectAPI.overridePendingTransition(this, R.anim.activity_shrinkandfadein,
                R.anim.activity_exit);
        mUserActivityChange = true;

    }

    /**********************************************************/
    /** Get Paint **/
    /**********************************************************/

    public Paint getPaintPackName(BitmapDrawable Icon) {
        // Created on the first call and reused afterwards, so the font asset is read only once per
        // activity instance.
        if (mPaintPackName == null) {
            // init paint for names one time only but avoid too early call of
            // loadFont
            Typeface font = Typeface.createFromAsset(
                    PackSelectActivity.this.getAssets(), "LuckiestGuy.ttf");
            if (font == null) {
                font = Typeface.SANS_SERIF;
            }

            mPaintPackName = new Paint();
            mPaintPackName.setTypeface(font);
            mPaintPackName.setColor(Color.WHITE);
            // added shadow for 3D impression
            mPaintPackName.setShadowLayer(1, 0, -4, Color.argb(127, 0, 0, 0));
            mPaintPackName.setAntiAlias(true);

            // STROKE style draws the glyph outlines instead of filled letters.
            mPaintPackName.setStyle(Paint.Style.STROKE);
            mPaintPackName.setTextAlign(Paint.Align.CENTER);

            // Ensure that the size of the fontText is independent from phone
            // configurations
            float scale = PackSelectActivity.this.getResources()
                    .getDisplayMetrics().density;
            // Converts dp to pixels with rounding: at density 1.5 it gives 24 * 1.5 + 0.5 = 36.5,
            // truncated to 36; at density 2 it gives 48.
            int textSize = (int) (PACKSELECTION_NAME_SIZE * scale + 0.5f);
            mPaintPackName.setTextSize(textSize);
        }

        return mPaintPackName;
    }

    public Paint getPaintPackCoins() {
        // Set up like the pack-name paint except for right alignment, so the x given to drawText
        // marks where the coin count ends.
        if (mPaintCoinCount == null) {
            // init paint for names one time only but avoid too early call of
            // loadFont
            Typeface font = Typeface.createFromAsset(
                    PackSelectActivity.this.getAssets(), "LuckiestGuy.ttf");
            if (font == null) {
                font = Typeface.SANS_SERIF;
            }

            mPaintCoinCount = new Paint();
            mPaintCoinCount.setTypeface(font);
            mPaintCoinCount.setColor(Color.WHITE);
            // added shadow for 3D impression
            mPaintCoinCount.setShadowLayer(1, 0, -4, Color.argb(127, 0, 0, 0));
            mPaintCoinCount.setAntiAlias(true);

            mPaintCoinCount.setStyle(Paint.Style.STROKE);
            mPaintCoinCount.setTextAlign(Paint.Align.RIGHT);

            // Ensure that the size of the fontText is independent from phone
            // configurations
            float scale = PackSelectActivity.this.getResources()
                    .getDisplayMetrics().density;
            int textSize = (int) (PACKSELECTION_NAME_SIZE * scale + 0.5f);
            mPaintCoinCount.setTextSize(textSize);
        }

        return mPaintCoinCount;
    }

    protected void triggerBuyUnlockAllItems() {
        // This product id must match the one compared in onBuySuccess and onBuyFailed.
        IapHelper.getInstance().requestPurchase("unlock_all_levels");
    }

    @Override
    public void onBillingSupported() {
    }

    @Override
    public void onBuySuccess(final String marketItemId, int quantity) {
        // Other product ids are ignored; runOnUiThread makes the view changes run on the UI thread
        // whichever thread delivers the callback.
        if (marketItemId.equals("unlock_all_levels")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // make the gallery and the containing buttons re-read
                    // their info
                    mGallery.requestLayout();
                    // thank you for buying: hide Unlock
                    View v = findViewById(R.id.btn_unlock);
                    v.setVisibility(View.GONE);
                    findViewById(R.id.psx_unlock).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBuyFailed(final String marketItemId) {
        // A failed purchase leaves the unlock controls visible and only refreshes the gallery
        // layout.
        if (marketItemId.equals("unlock_all_levels")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // make the gallery and the containing buttons re-read
                    // their info
                    mGallery.requestLayout();
                }
            });
        }
    }

}
