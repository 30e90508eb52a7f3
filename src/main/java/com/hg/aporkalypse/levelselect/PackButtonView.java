/*
 * Draws one pack tile for the pack gallery: the pack icon, its name beneath, and a coin image and
 * count when coins is above zero. The view's suggested width is one and a half times the icon
 * width, which the adapter uses as its layout width. While the owning activity's gallery has this
 * tile selected and the device is not in touch mode, a selection frame is drawn through a matrix
 * built once on the first draw. Paints come from the activity on each draw.
 */
package com.hg.aporkalypse.levelselect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.hg.aporkalypse.R;

public class PackButtonView extends View{
    private final PackSelectActivity mActivity;

    private static final int OFFSET_COIN_ADD_Y = 45;

    private String mPackName;
    private int mCoinCount;
    private int mPosition;

    private Paint mPaintPackName;
    private Paint mPaintPackCoins;
    private BitmapDrawable mIconDrawable;

    private static final int OFFSET_TEXT_ADD_Y = 20;

    private Matrix mSlotMatrix;

    private int mWidth;

    private static final float OFFSET_SELECTOR_X = 17F;

    public PackButtonView(PackSelectActivity context, String name, int imageId, int coins, int position) {
        super(context);
        mActivity = context;
        mIconDrawable = (BitmapDrawable)context.getResources().getDrawable(imageId);
        mPackName = name;
        mCoinCount = coins;
        mPosition = position;

        Bitmap packImage = mIconDrawable.getBitmap();
        // Leaves room around the icon, e.g. a 120 px icon gives a 180 px tile.
        mWidth = (packImage.getWidth() * 3) / 2;
        this.setMinimumWidth(mWidth);
        this.setFocusable(true);

        mSlotMatrix = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mSlotMatrix == null) {
            mSlotMatrix = new Matrix();
            BitmapDrawable dSel = (BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.episode_sel);
            Bitmap packSel = dSel.getBitmap();
            final float scale = getResources().getDisplayMetrics().density;
        	// Converts 17 dp to pixels with rounding, e.g. 17 × 1.5 = 25.5, plus 0.5 gives 26.
        	final int selectionOffset = (int) (OFFSET_SELECTOR_X * scale + 0.5f);
            float translateX = packSel.getWidth() * 0.25f;
            // Centres a box of 5/4 icon height vertically, so the name fits below, e.g. height 300
            // and icon 160 give (300 - 200) / 2 = 50.
            float translateY = (this.getHeight() - (mIconDrawable.getBitmap().getHeight() * 5 / 4)) / 2;

            // Tiles at odd positions get the frame mirrored about its own centre.
            if(mPosition % 2 == 1) {
                mSlotMatrix.preScale(-1.0f, 1.0f, packSel.getWidth() * 0.5f, packSel.getHeight() * 0.5f);
            }

            mSlotMatrix.postTranslate(translateX - selectionOffset, translateY );
        }

        drawPackButton(canvas, mIconDrawable, mPackName, mCoinCount);
    }

    private void drawPackButton(Canvas canvas, BitmapDrawable icon, String name, int coins) {
        final float scale = getResources().getDisplayMetrics().density;
        int dipCoinY = (int) (OFFSET_COIN_ADD_Y * scale + 0.5f);
        int dipTextY = (int) (OFFSET_TEXT_ADD_Y * scale + 0.5f);
        BitmapDrawable dSel = (BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.episode_sel);
        Bitmap bSel = dSel.getBitmap();

        Bitmap bIcon = mIconDrawable.getBitmap();

        int iconWidth = bIcon.getWidth();
        int iconHeight = bIcon.getHeight();
        int x = (getWidth() - iconWidth) / 2;
        // Same vertical offset as the frame matrix, so icon and frame stay aligned.
        int y = (getHeight() - (iconHeight * 5 / 4)) / 2;

        canvas.drawBitmap(bIcon, x, y, null);

        if(mActivity.mGallery.getSelectedItemPosition() == mPosition && !isInTouchMode()) {
            canvas.drawBitmap(bSel, mSlotMatrix, null);
        }

        mPaintPackName = mActivity.getPaintPackName(mIconDrawable);
        // The name is placed at half the tile width, a text offset below the icon.
        canvas.drawText(mPackName, mWidth / 2, y + iconHeight + dipTextY, mPaintPackName);

        // Zero or negative counts, such as the intro's -1, draw no coin row.
        if(coins > 0) {
            mPaintPackCoins = mActivity.getPaintPackCoins();
            BitmapDrawable dCoin = (BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.men_coin);
            Bitmap bCoin = dCoin.getBitmap();

            int coinWidth = bCoin.getWidth();
            int coinHeight = bCoin.getHeight();
            int charWidth = coinWidth;

            // The coin sits two coin widths left of the tile centre with its bottom on the count's
            // baseline; the count starts two coin widths right of centre.
            canvas.drawBitmap(bCoin, (mWidth / 2 )- (coinWidth * 2), y + iconHeight + dipCoinY - coinHeight, null);

            String coinCount = "" + coins;
            canvas.drawText(coinCount, (mWidth / 2) + (charWidth * 2), y + iconHeight + dipCoinY, mPaintPackCoins);
        }
    }

    /**
     * Read by PackGroupAdapter to size the tile's layout width.
     */
    public int getSuggestedWidth() {
        return mWidth;
    }
}
