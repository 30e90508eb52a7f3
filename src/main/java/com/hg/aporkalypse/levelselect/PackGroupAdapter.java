/*
 * Supplies pack tiles to the pack-selection gallery and reacts when one is clicked. Each position
 * maps through packGroup to a pack, giving the title, image and saved coin total for a new
 * PackButtonView. Clicking the intro starts the game straight away, while a chapter click stores
 * its id in the static sPackNumber, which LevelSelectGallery's constructor reads, before switching
 * to LevelSelectActivity. For chapter 2 a dialog can be shown instead when the SaveGame checks
 * fail.
 */
package com.hg.aporkalypse.levelselect;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.menuactivity.MenuSound;
import com.hg.j2me.J2MEActivity;

public class PackGroupAdapter extends BaseAdapter implements SpinnerAdapter, AdapterView.OnItemClickListener {
    private final String DEBUG_TAG = "PackGroupAdapter";

    public static final int PACKID_CHAPTER1 = 0;
    public static final int PACKID_CHAPTER2 = 1;

    public static final int LINE_COUNT = 1;

    public static final int PACK_COUNT = 3;

    public static final int PACK_GROUP_CHAPTER1 = 1;
    public static final int PACK_GROUP_CHAPTER2 = 2;
    /**
     * The intro is 0 and the chapters 1 and 2, so packGroup entries equal their positions;
     * onItemClick relies on this by comparing positions with these constants.
     */
    public static final int PACK_INTRO = PACK_GROUP_CHAPTER1 - 1;

    /**
     * -1 until a chapter is clicked; it must be set before a LevelSelectGallery is built, as its
     * constructor chooses level groups by it.
     */
    public static int sPackNumber = -1;

    public static final int LINE_WIDTH = 1;

    PackSelectActivity mContext;

    /*
     * ONLY CHANGE THIS ARRAY
     */
    protected static final int packGroup[] = {
        PACK_INTRO,
        PACK_GROUP_CHAPTER1,
        PACK_GROUP_CHAPTER2
    };

    public PackGroupAdapter(PackSelectActivity context) {
        mContext = context;
    }

    public int getCount() {
        return packGroup.length;
    }

    public Object getItem(int position) {
        // Items are their own positions, boxed as Integer.
        return (Integer)position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PackButtonView lgView = null;
        String packName = null;
        int imageId = 0;
        int coins = 0;

        // A fresh view is built on every call; convertView is not reused.
        switch(packGroup[position]) {
            case PACK_INTRO:{
                packName = mContext.getResources().getString(R.string.T_MENU_CHAPTER_INTRO);
                imageId = R.drawable.episode_intro;
                // -1 keeps PackButtonView from drawing a coin count for the intro.
                coins = -1;
                break;
            }

            case PACK_GROUP_CHAPTER1:
                packName = mContext.getResources().getString(R.string.T_MENU_CHAPTER_01);
                imageId = R.drawable.episode_01;
                coins = SaveGame.getCoinTotal(mContext, PACKID_CHAPTER1);
                break;

            case PACK_GROUP_CHAPTER2:
                packName = mContext.getResources().getString(R.string.T_MENU_CHAPTER_02);
                imageId = R.drawable.episode_02;
                coins = SaveGame.getCoinTotal(mContext, PACKID_CHAPTER2);
                break;
        }

        // packName stays null only if packGroup holds a value no case matches, and then null is
        // returned.
        if(packName != null) {
            lgView  = new PackButtonView(mContext, packName, imageId, coins, position);
            int width = lgView.getSuggestedWidth();
            // Width comes from the tile's suggested width, height wraps content.
            android.widget.Gallery.LayoutParams params = new Gallery.LayoutParams(width, Gallery.LayoutParams.WRAP_CONTENT);
            lgView.setLayoutParams(params);
        }

        return lgView;
    }

    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Clicks on any other view type are ignored entirely, transition included.
        if(v instanceof PackButtonView) {
            switch(position) {

                case PACK_INTRO: {
                    // onStartGame sets the game's own transition
                    onStartGame();
                    return;
                }

                case PACK_GROUP_CHAPTER1: {
                    sPackNumber = PACKID_CHAPTER1;
                    MainActivity.switchActivity(LevelSelectActivity.class);
                    break;
                }

                case PACK_GROUP_CHAPTER2: {
                    sPackNumber = PACKID_CHAPTER2;
                    // When SaveGame reports -1 for coin count 25 and chapter 2 has no coins,
                    // dialog 0 is shown and no activity switch happens.
                    if(SaveGame.getCoinCount(25, mContext) == -1 && SaveGame.getCoinTotal(mContext, PACKID_CHAPTER2) == 0) {
                        mContext.showDialog(0);
                    } else {
                        sPackNumber = PACKID_CHAPTER2;
                        MainActivity.switchActivity(LevelSelectActivity.class);
                    }
                    break;
                }

                default:{
                    Log.e(DEBUG_TAG, "No pack available!");
                    break;
                }
            }
            // Applied after every click but the intro's, including when the dialog is shown or no
            // pack matched.
            ReflectAPI.overridePendingTransition(mContext, R.anim.activity_enter, R.anim.activity_scaleandfadeout);
        }
    }

    /**
	 * Starts the game directly from the intro pack
	 */
	private void onStartGame() {
		// The game activity reads these initial values when it starts from the intro.
		GameData.initialCommand = 20;
		GameData.initialParameter = 0;

		// Resume paused game
		HG.paused = false;

		// Menu sound is released before switching to the game activity.
		MenuSound.getInstance().onDestroy(mContext);
		MainActivity.switchActivity(J2MEActivity.class);
		// Uses the exit animation rather than the scale-and-fade used for chapter clicks.
		ReflectAPI.overridePendingTransition(mContext, R.anim.activity_enter, R.anim.activity_exit);
	}

}
