/*
 * Draws the piggy-bank image with the current pack's coin total written over it in bitmap digits.
 * The constructor reads the total once from SaveGame for PackGroupAdapter.sPackNumber, splits it
 * into hundreds, tens and ones, and gives each shown digit an x position. onDraw then only draws
 * those precomputed bitmaps, so a later change to the total does not show here.
 */
package com.hg.aporkalypse.levelselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hg.aporkalypse.R;
import com.hg.aporkalypse.game.SaveGame;

public class PiggyBankView extends View {

    /**
     * Digit drawables indexed by value, so bdNumbers[d] draws digit d.
     */
    public static final int[] NUMBERS = { R.drawable.pigfont_0,
            R.drawable.pigfont_1, R.drawable.pigfont_2, R.drawable.pigfont_3,
            R.drawable.pigfont_4, R.drawable.pigfont_5, R.drawable.pigfont_6,
            R.drawable.pigfont_7, R.drawable.pigfont_8, R.drawable.pigfont_9 };

    private BitmapDrawable bdPiggyBank;
    private BitmapDrawable[] bdNumbers;

    private int totalCoins;

    /**
     * nums holds the three digits; numPos first holds the width of each shown digit and is then
     * overwritten with its x position, with -1 marking a suppressed leading zero.
     */
    private int[] nums = new int[3];
    private int[] numPos = new int[3];

    private float numberWidth;

    public PiggyBankView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bdPiggyBank = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.lvl_piggybank);
        bdNumbers = new BitmapDrawable[NUMBERS.length];
        for (int i = 0; i < NUMBERS.length; ++i) {
            bdNumbers[i] = (BitmapDrawable) context.getResources().getDrawable(
                    NUMBERS[i]);
        }

        numberWidth = bdNumbers[0].getBitmap().getWidth();

        Bitmap bPiggyBank = bdPiggyBank.getBitmap();

        totalCoins = SaveGame.getCoinTotal(context, PackGroupAdapter.sPackNumber);

        // pray that our total is less than 1000
        nums[0] = (totalCoins / 100) % 10;
        nums[1] = (totalCoins / 10) % 10;
        nums[2] = totalCoins % 10;

        // unused entries stay negative
        for (int i = 0; i < numPos.length; ++i) {
            numPos[i] = -1;
        }

        int current = 0;
        int totalWidth = bdNumbers[nums[2]].getBitmap().getWidth();
        numPos[2] = bdNumbers[nums[2]].getBitmap().getWidth();
        // x positions of the other numbers depend on how many lead-zeroes there
        // are
        int count = 1;
        // After the first non-zero digit, later zeros are kept: 105 shows all three digits, while
        // 47 drops the hundreds zero and 0 shows only the ones digit.
        boolean leadingZero = true;
        for (int i = 0; i < 2; ++i) {
            if (!leadingZero || nums[i] != 0) {
                leadingZero = false;
                numPos[i] = bdNumbers[nums[i]].getBitmap().getWidth();
                totalWidth += numPos[i];
                ++count;
            }
        }

        // Digits are centred on 40% of the bank width, or 45% for three digits. For 47: count is
        // 2, the start x is 0.4 * bankWidth - (w4 + w7) / 2, the 4 is drawn there and the 7 at
        // that x + w4.
        current = bPiggyBank.getWidth() * 40 / 100;
        if (count == 3) {
            // for a 3-digit total, move it to the right so as not to clip on
            // the right
            current = bPiggyBank.getWidth() * 45 / 100;
        }
        current -= totalWidth / 2;

        // Turns the widths into running x offsets from left to right, skipping entries still at
        // -1.
        for (int i = 0; i < nums.length; ++i) {
            if (numPos[i] != -1) {
                int oldCurrent = current;
                current += numPos[i];
                numPos[i] = oldCurrent;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bPiggyBank = bdPiggyBank.getBitmap();
        canvas.drawBitmap(bPiggyBank, 0, 0, null);

        float numberHeight = bdNumbers[0].getBitmap().getHeight();
        for (int i = 0; i < nums.length; ++i) {
            // draw only the digits that got a position
            if (numPos[i] != -1) {
                // Each digit's top edge sits one digit height below the top of the view.
                canvas.drawBitmap(bdNumbers[nums[i]].getBitmap(), numPos[i],
                        numberHeight, null);
            }
        }
    }

}
