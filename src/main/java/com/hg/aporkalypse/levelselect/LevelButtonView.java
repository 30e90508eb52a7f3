/*
 * Draws one level slot on the level select screen and starts that level when clicked. Each draw
 * reads the level's coin count and locked state from SaveGame: a locked level shows a lock, an
 * unlocked one its number, and a played one its number plus a coin tally; a full tally of 10 coins
 * adds glitter. nextAnimationStep, the AnimationController step callback, moves five sparkle
 * points through hidden and visible phases, and drawLevel turns those phases into glitter frames.
 * All bitmaps come from the activity's mSharedDrawables.
 */
package com.hg.aporkalypse.levelselect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.menuactivity.AnimationController;

import java.util.Random;

public class LevelButtonView  extends View implements View.OnClickListener, AnimationController.AnimationStepListener{
	
	/**
	 * One sparkle point sits by the coin icon and four cover the quadrants of the slot.
	 */
	private static final int POINT_COUNT = 5;
	/**
	 * Hidden delays are counted in animation steps: at least 10, plus a random extra of up to 70
	 * for slot points or up to 5 for the coin point.
	 */
	private static final int POINT_INVISIBLE_STEPS_VARIATION_COIN = 5;
	private static final int POINT_INVISIBLE_MIN_STEPS = 10;
	private static final int POINT_INVISIBLE_STEPS_VARIATION = 70;
	/**
	 * Added to a point's time on each step, so the visible phase from 0 to 2 lasts 10 steps.
	 */
	private static final float POINT_ANIMATION_STEP = 0.2f;
	private static Random sRandom = new Random();

	private final int mLevelId;
	
	/**
	 * Places the slot bitmap centred inside the selector bitmap, mirrored for some levels.
	 */
	private final Matrix mSlotMatrix;
	
	private boolean useScaling = false ;
	
	private float [] mPointX = new float[POINT_COUNT];
	private float [] mPointY = new float[POINT_COUNT];
	/**
	 * A negative time counts up through a hidden delay, a value in (0, 2] is visible and selects a
	 * glitter frame, and exactly 0 is the starting state.
	 */
	private float [] mPointTime = new float[POINT_COUNT];
	private float mSlotOffsetX = 0;
	private float mSlotOffsetY = 0;
	
	private Paint mRectPaint = null ;
	
	private final LevelSelectActivity mActivity;
	
	/**
	 * The last step number received; while it is 0, no glitter is drawn.
	 */
	private int mAnimationStep = 0;
	
	private final int mAnimationOffset;
	
	public LevelButtonView( LevelSelectActivity context, int levelId ) {
		super( context );
		mActivity = context;
		mLevelId = levelId;
		
		Bitmap bSlot = context.mSharedDrawables.bdSlot.getBitmap();
		setMinimumWidth( bSlot.getWidth() );
		// The height is 1.5 times the slot height to leave room for the coin row drawn below it.
		setMinimumHeight( bSlot.getHeight() * 3 / 2);
		
		setFocusable( true );
		setOnClickListener( this );
		
        mSlotMatrix = new Matrix();
        // Even level ids outside 26..30 and 52 upward are mirrored about the slot centre, e.g. 4
        // and 32 flip while 3 and 28 don't.
        if( levelId % 2 == 0 && ( levelId < 26 || ( levelId >= 31 && levelId < 52 ) ) ){
        	mSlotMatrix.preScale( -1f, 1f, bSlot.getWidth() * 0.5f, bSlot.getHeight() * 0.5f);
        }
		
		Bitmap bSel = mActivity.mSharedDrawables.bdSelector.getBitmap();
		// Half the size difference centres the slot in the selector, e.g. a selector 120 wide
		// around a slot 100 wide gives an offset of 10.
		mSlotOffsetX = ((bSel.getWidth() - bSlot.getWidth() ) * 0.5f);
		mSlotOffsetY = ((bSel.getHeight() - bSlot.getHeight() ) * 0.5f);
        // The offset is applied after the flip, so the mirroring happens around the slot's own
        // centre.
        mSlotMatrix.postTranslate( mSlotOffsetX, mSlotOffsetY );
        
        mAnimationOffset = sRandom.nextInt( 360 );
	}
	
	/**
	 * True only for exactly 10 coins, the same value that turns on glitter in drawLevel.
	 */
	public boolean checkForAnimation(){
		int coinCount = SaveGame.getCoinCount( mLevelId, mActivity );
		return (coinCount == 10);
	}
	
	/**
	 * Draws the slot, the selection frame, then either the lock or the level number with coins,
	 * then glitter; a negative coins value means no coin row is drawn.
	 */
	public void drawLevel( Canvas canvas, int num, int coins  ) {
		
		Bitmap bSel = mActivity.mSharedDrawables.bdSelector.getBitmap();
		
		Bitmap bSlot;
		// Levels 26..30 and 52 upward use the G01 slot for odd ids and G02 for even ids instead of
		// the default slot.
		if( mLevelId >= 26 && ( mLevelId < 31 || mLevelId >= 52 ) ){
			if( mLevelId % 2 == 1 ){
				bSlot = mActivity.mSharedDrawables.bdSlotG01.getBitmap();
			}else{
				bSlot = mActivity.mSharedDrawables.bdSlotG02.getBitmap();
			}
		}
		else{
			bSlot = mActivity.mSharedDrawables.bdSlot.getBitmap();
		}
		canvas.drawBitmap( bSlot, mSlotMatrix, null );
		
		float slotWidth = bSel.getWidth();
        float slotHeight = bSel.getHeight();
       
        if (isSelected() ) {
        	canvas.drawBitmap( bSel, 0f , 0f, null );
        	
        }
        
        boolean drawLevelNum = false;
        boolean drawCoins = false;
        
        if( coins < 0 ) {
        	
    		boolean locked = SaveGame.getLocked( num, mActivity );
    		if( locked ) {
				Bitmap bLock = mActivity.mSharedDrawables.bdLock.getBitmap();
				
				canvas.drawBitmap( bLock, (slotWidth - bLock.getWidth()) / 2.0f, (slotHeight - bLock.getHeight()) / 2.0f, null );
    		}
    		else {
    			
    			drawLevelNum = true;
    		}
        }
        else {
        	
        	drawLevelNum = true;
        	drawCoins = true;
        	
        }
        
        if( drawLevelNum ) {
            
	        Paint numText = mActivity.getLevelNumPaint();
	        
	        int levelsInPack = 30;
	        // Ids above 30 are shown within the next pack, e.g. 37 is drawn as 7, while 30 stays
	        // 30.
	        int i = num > levelsInPack ? ( num - ( levelsInPack ) ) : num;
        	
            canvas.drawText( "" + i, slotWidth *  ( 0.5f ), slotHeight *  (0.66f), numText );  
        }
        
        
        if( drawCoins ) {
	        Bitmap bCoin = mActivity.mSharedDrawables.bdCoin.getBitmap();
	        canvas.drawBitmap( bCoin, mSlotOffsetX, slotHeight, null );
	        
	        // The count is capped at 10 and then checked against the score bitmaps before
	        // indexing.
	        if( coins > 10 ) {
	        	coins = 10;
	        }
	        
	        if( coins >= 0 && coins < mActivity.mSharedDrawables.bdScore.length ) {
	        	
	        	
		        Bitmap bAmount = mActivity.mSharedDrawables.bdScore[ coins ].getBitmap();
				canvas.drawBitmap( bAmount, mSlotOffsetX + bCoin.getWidth(), slotHeight, null );
		        
	        }
		}
      
    	if( coins == 10 && mAnimationStep != 0 ) {
    	
	        Bitmap[] bGlitter = new Bitmap[ mActivity.mSharedDrawables.bdGlitter.length ];
	        
	        for( int i = 0; i < bGlitter.length; i++ ) {
	        	bGlitter[ i ] = mActivity.mSharedDrawables.bdGlitter[ i ].getBitmap();
	        }
	        
	        for( int i = 0; i < POINT_COUNT; i++ ) {
	        	
	        	if( mPointTime[ i ] > 0.0f ) {
	        		
	        		// Time covers the frame list twice: with 5 frames, t = 0.4 gives round(1.6) =
	        		// 2, t = 1.0 gives 4, and t = 1.6 gives 6, which is mirrored to 8 - 6 = 2.
	        		int frame = ( Math.round( mPointTime[ i ] * (bGlitter.length - 1) ) );
	        		
	        		// second half of the time range plays the frames backwards
	        		if( frame >= bGlitter.length ) {
	        			frame =  ( bGlitter.length - 1 ) * 2 - frame;
	        		}
	        		
	        		canvas.drawBitmap( bGlitter[ frame ], mPointX[ i ], mPointY[ i ], null );
	        	}
	        }
	        
    	}
		
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		
		int coinCount = SaveGame.getCoinCount( mLevelId, mActivity );
		
		drawLevel( canvas, mLevelId, coinCount );
	
	}
	
	/**
	 * The natural size is the selector bitmap with 1.5 times its height. An exact width keeps the
	 * aspect, e.g. natural 100x120 at width 150 gives height 180; an exact height is used as given
	 * and, if it is smaller and the width is not exact, narrows the width to match, e.g. height 60
	 * gives width 50.
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int widthSize = MeasureSpec.getSize( widthMeasureSpec );
		int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        
		int heightSize = MeasureSpec.getSize( heightMeasureSpec );
		int heightMode = MeasureSpec.getMode( heightMeasureSpec );
       
        int l_width = mActivity.mSharedDrawables.bdSelector.getBitmap().getWidth();
		int l_height = mActivity.mSharedDrawables.bdSelector.getBitmap().getHeight() * 3 / 2;
		
		int width = l_width;
		int height = l_height;
		
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			if( widthMode == MeasureSpec.EXACTLY ) {
				useScaling = true ;
				width = widthSize;
				height = l_height * widthSize / l_width;
			}
			if( heightMode == MeasureSpec.EXACTLY ) {
				height = heightSize;
				if( heightSize < l_height && widthMode != MeasureSpec.EXACTLY ) {
					width = Math.round( (float)( l_width * heightSize ) / l_height );
				}
			} // keep aspect distortion free...
		}
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Unlocked levels start at once. Locked levels 26..30 and 52 upward open a dialog whose id
	 * puts the level id above the low 16 bits and 2 below, e.g. 27 gives 27 * 65536 + 2 = 1769474;
	 * other locked levels open dialog 1.
	 */
	public void onClick( View v ) {

		if( !SaveGame.getLocked( mLevelId, mActivity ) ) {
			mActivity.onStartGame( mLevelId );
			return;
		}else{		
			if( mLevelId>= 26 && ( mLevelId < 31 || mLevelId >= 52 ) ){
				mActivity.showDialog( mLevelId*65536+2 );
				}else{
				mActivity.showDialog( 1 );
				}
			}
    }

	/**
	 * Runs View's default touch handling but always returns false, so the event is reported as not
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		super.onTouchEvent( event );
		return false;
	}

	/**
	 * Stores the step and advances each point's time by 0.2. A point at 0 jumps to 2, so the next
	 * step takes it past 2 and respawns it. On passing 2, a point gets a negative delay and a new
	 * position: slot points a random spot in their quadrant, and point 0 a spot near the right
	 * edge of the coin icon below the slot.
	 */
	public void nextAnimationStep( int currentStep ) {
		
		mAnimationStep = currentStep;
		
		for( int i = 0; i < POINT_COUNT; i++ ) {
			
			if( mPointTime[ i ] == 0.0f ) {
				
				mPointTime[ i ] = 2.0f;
			}
			else {
				
				mPointTime[ i ] += POINT_ANIMATION_STEP;
				
				if( mPointTime[ i ] < 0.0f ) {
					
				}
				else if( mPointTime[ i ] < 1.0f ) {
					
				}
				else if( mPointTime[ i ] > 2.0f ) {
					
					// Slot point delay is (10 + 70r) * -0.2, between -2 and -16, which means 10 to
					// 80 hidden steps.
					mPointTime[ i ] = ( POINT_INVISIBLE_MIN_STEPS + POINT_INVISIBLE_STEPS_VARIATION * sRandom.nextFloat() ) * -POINT_ANIMATION_STEP;
					
					float glitterWidth = mActivity.mSharedDrawables.bdGlitter[ 0 ].getIntrinsicWidth();
					float glitterHeight = mActivity.mSharedDrawables.bdGlitter[ 0 ].getIntrinsicHeight();
					// Subtracting the glitter size keeps a sparkle drawn at its top-left position
					// inside the selector bounds.
					float slotWidth = mActivity.mSharedDrawables.bdSelector.getIntrinsicWidth() - glitterWidth;
					float slotHeight = mActivity.mSharedDrawables.bdSelector.getIntrinsicHeight() - glitterHeight;
					
					switch( i ) {
					case 0:
						mPointX[ i ] = mSlotOffsetX + mActivity.mSharedDrawables.bdCoin.getIntrinsicWidth() * 0.9f - glitterWidth * 0.5f;
						mPointY[ i ] = slotHeight * 1.1f + glitterHeight * 0.5f;
						// Point 0 replaces the delay with a shorter range of 10 to 15 steps.
						mPointTime[ i ] = ( POINT_INVISIBLE_MIN_STEPS + POINT_INVISIBLE_STEPS_VARIATION_COIN * sRandom.nextFloat() ) * -POINT_ANIMATION_STEP;
						break;
					case 1:
						mPointX[ i ] = slotWidth * 0.5f * sRandom.nextFloat();
						mPointY[ i ] = slotHeight * 0.5f * sRandom.nextFloat();
						break;
					case 2:
						mPointX[ i ] = slotWidth * 0.5f * ( 1.0f + sRandom.nextFloat() );
						mPointY[ i ] = slotHeight * 0.5f * sRandom.nextFloat();
						break;
						
					case 3:
						mPointX[ i ] = slotWidth * 0.5f * sRandom.nextFloat();
						mPointY[ i ] = slotHeight * 0.5f * ( 1.0f + sRandom.nextFloat() );
						break;
					
					case 4:
						mPointX[ i ] = slotWidth * 0.5f * ( 1.0f + sRandom.nextFloat() );
						mPointY[ i ] = slotHeight * 0.5f * ( 1.0f + sRandom.nextFloat() );
						break;
					
					default:
						mPointX[ i ] = slotWidth * sRandom.nextFloat();
						mPointY[ i ] = slotHeight * sRandom.nextFloat();
						break;
					}
				}
			}
		}
	}

}
