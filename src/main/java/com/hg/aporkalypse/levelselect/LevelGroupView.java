package com.hg.aporkalypse.levelselect;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.j2me.J2MEActivity;

public class LevelGroupView extends View {
	
	private BitmapDrawable bdLvlNum;
	private BitmapDrawable bdScoreNum;
	private BitmapDrawable bdSlot;
	private BitmapDrawable bdCoin;
	
	private final int[] mLevelList;
	private Activity mActivity;
	
	/*
	 * Constructor of this view.
	 */
	public LevelGroupView(Activity context, int[] levelList) {
		super(context);
		mLevelList = levelList;
		mActivity = context;
		
		bdSlot = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lvl_slot);
		bdCoin = (BitmapDrawable) context.getResources().getDrawable(R.drawable.menu_coin);
		bdLvlNum = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lvl_numbers);
		bdScoreNum = (BitmapDrawable) context.getResources().getDrawable(R.drawable.score_numbers);
		// clickable, so that the base View takes the press and the release follows
		setClickable(true);
	}
	
	/*
	 * Event listener for touch events.
	 * Maps the touch position to a level slot and starts that level.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    boolean handled = true;
	    
	    // Only ACTION_UP launches a level and is always reported as handled. Every other action
	    // goes to the base View.
	    if (event.getAction() == MotionEvent.ACTION_UP) {
	    	float slotWidth = bdSlot.getBitmap().getWidth();
	    	float slotHeight = bdSlot.getBitmap().getHeight();
	    	float x = event.getX() / slotWidth;		// position in slot widths
	    	float y = event.getY() / (slotHeight*2f);	// maximum 10 items = 2 rows
	    	// Touch x is measured in slot widths, and slot i is drawn from i + 1 to i + 2, so only
	    	// 1 to 6 is accepted, which covers five columns. y is measured in two slot heights, so
	    	// each row is one slot plus its coin line.
	    	if (x >= 1f && x < 6f) {
	    		int result = (int) x - 1 + 5 * (int) y;
	    		// An index at or beyond the list length, such as a tap on an empty bottom cell,
	    		// starts nothing.
	    		if (result < mLevelList.length) {
	    			// fire an event
	    			AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_GAME", "ACTION_LEVEL_LAUNCH", "Started Level " + (mLevelList[result] < 10 ? "0"+mLevelList[result] : ""+mLevelList[result]), 0);
	    			
	    			// start the game
	    		    GameData.initialCommand = 20;
	    		    GameData.initialParameter = mLevelList[result];
	    			MainActivity.switchActivity(J2MEActivity.class);
	    			ReflectAPI.overridePendingTransition(mActivity, R.anim.activity_enter,
	    					R.anim.activity_exit_fast);
	    		}
	    	}
	    } else {
	    	handled = super.onTouchEvent(event);
	    }

	    return handled;
	}

	/**
	 * Draw a level button on the canvas.
	 * @param canvas The canvas on which the background will be drawn.
	 * @param num Number of the level.
	 * @param coins Number of coins.
	 */
	public void drawLevel(Canvas canvas, int num, int coins) { 
		// draw the background image of the slot
		canvas.drawBitmap(bdSlot.getBitmap(), 0, 0, null);
		
		float slotWidth = bdSlot.getBitmap().getWidth();
		float slotHeight = bdSlot.getBitmap().getHeight();
		
		// calculate the rectangle size of a digit of the level number
		float numWidth = bdLvlNum.getBitmap().getWidth() / 10f;
		float numHeight = bdLvlNum.getBitmap().getHeight();
		
		/* ---- level number ---- */
		int cStore;
		// A single digit is centred in the slot. Two digits sit directly left and right of the
		// slot's centre line.
		if (num < 10) {
			cStore = canvas.save();
			float x = (slotWidth - numWidth) / 2f;
			float y = (slotHeight - numHeight) / 2f;
			canvas.clipRect(x, y, x + numWidth, y + numHeight);
			// The digit strip holds frames 0-9 side by side. Clipping to one frame and shifting
			// the bitmap left by digit*numWidth shows only that frame. With numWidth 20 and digit
			// 3, the bitmap starts 60 left of the clip.
			canvas.drawBitmap(bdLvlNum.getBitmap(), x - num*numWidth, y, null);
			canvas.restoreToCount(cStore);
		} else {
			// draw tens digit
			cStore = canvas.save();
			float x = slotWidth / 2f - numWidth;
			float y = (slotHeight - numHeight) / 2f;
			canvas.clipRect(x, y, x + numWidth, y + numHeight);
			canvas.drawBitmap(bdLvlNum.getBitmap(), x - num/10*numWidth, y, null);
			canvas.restoreToCount(cStore);
			
			// draw ones digit
			cStore = canvas.save();
			x = slotWidth / 2f;
			canvas.clipRect(x, y, x + numWidth, y + numHeight);
			canvas.drawBitmap(bdLvlNum.getBitmap(), x - (num%10)*numWidth, y, null);
			canvas.restoreToCount(cStore);
		}
		
		/* ---- coin numbers ---- */
		// draw the coin score if available
		if (coins >= 0) {
			float y = bdSlot.getBitmap().getHeight();
			canvas.drawBitmap(bdCoin.getBitmap(), 0, y, null);
			
			// calculate the rectangle size of a digit of the number
			float scoreWidth = bdScoreNum.getBitmap().getWidth() / 11f;
			float scoreHeight = bdScoreNum.getBitmap().getHeight();
			
			float x = 0f;
			x += bdCoin.getBitmap().getWidth();
			// draw the leading symbol (frame 10)
			cStore = canvas.save();
			canvas.clipRect(x, y, x+scoreWidth, y+scoreHeight);
			// The score strip has 11 frames: digits 0-9, then the leading symbol at frame 10.
			canvas.drawBitmap(bdScoreNum.getBitmap(), x - 10*scoreWidth, y, null);
			canvas.restoreToCount(cStore);
			
			// Only two digits are drawn, tens then ones, so the count shows modulo 100. For
			// example, 7 coins draw as 07 and 123 as 23.
			for (int cur = 10; cur > 0; cur /= 10) {
			// draw 10's and 1's score
			x += scoreWidth;
			cStore = canvas.save();
			canvas.clipRect(x, y, x+scoreWidth, y+scoreHeight);
			int localCount = (coins/cur)%10;
			canvas.drawBitmap(bdScoreNum.getBitmap(), x - (localCount)*scoreWidth, y, null);
			canvas.restoreToCount(cStore);
			}
		}
	}
	
	/**
	 * Draw content comprised by multiple level buttons.
	 * The canvas is translated to the position of each slot before drawing it.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		float slotWidth = bdSlot.getBitmap().getWidth();
		
		// draw top items
		int cStore = canvas.save(); 
		for (int i = 0;
		     i < Math.min(mLevelList.length, 5); i++) {
			// Translating before each draw accumulates, so slot i lands at (i+1)*slotWidth.
			// restoreToCount undoes the whole run.
			canvas.translate(slotWidth, 0);
			drawLevel(canvas, mLevelList[i], SaveGame.getCoinCount(mLevelList[i], getContext()));
		}
		canvas.restoreToCount(cStore);
		
		// draw bottom items
		cStore = canvas.save();
		// The bottom row starts two slot heights down: one for the slot and one for its coin line.
		canvas.translate(0, bdSlot.getBitmap().getHeight() * 2);
		for (int i = 5;
				 i < mLevelList.length; i++) {
			canvas.translate(slotWidth, 0);
			drawLevel(canvas, mLevelList[i], SaveGame.getCoinCount(mLevelList[i], getContext()));
		}
		canvas.restoreToCount(cStore);
	}
}
