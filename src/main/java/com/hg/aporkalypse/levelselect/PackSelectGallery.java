/*
 * Gallery for level packs that moves exactly one item per fast fling, per tap on an edge arrow and
 * per L1/R1 shoulder button, each by replaying DPAD left or right through Gallery.onKeyDown. The
 * constructor picks the arrow art: one bitmap mirrored for the left side, or separate left and
 * right bitmaps when DecisionMaker.hasPsxKeys() is true. draw paints the arrows over the items
 * only when a neighbouring item exists. A DPAD_CENTER key-down sets mReceivedInvokePress, and the
 * matching key-up turns it into performItemClick on the selected item.
 */
package com.hg.aporkalypse.levelselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.hg.aporkalypse.R;
import com.hg.aporkalypse.menuactivity.DecisionMaker;

public class PackSelectGallery extends Gallery {
    /**
     * Either bdArrow or the bdArrowL/bdArrowR pair is loaded, never both; draw and onSingleTapUp
     * branch on which one is non-null.
     */
    private BitmapDrawable bdArrow = null;
    private BitmapDrawable bdArrowL = null;
    private BitmapDrawable bdArrowR = null;
    /**
     * Arrow placement is computed on the first draw from the view size at that moment and reused
     * on later draws.
     */
    private Matrix mMatLeft = null;
    private Matrix mMatRight = null;

    // used for emulating onKeyDown onKeyUp for DPAD
    private boolean mReceivedInvokePress = false;
    private boolean mSwitchingInProgress = false;
    private boolean mShowSelection = false;

    public PackSelectGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DecisionMaker.getInstance().hasPsxKeys()) {
            bdArrowR = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.lvl_arrow_r);
            bdArrowL = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.lvl_arrow_l);
        } else {
            bdArrow = (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.lvl_arrow);
        }
    }

    // a fast fling switches by exactly one pack
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // emulate the right keys, this is more stable than raw key events
        if (Math.abs(velocityX) > getWidth() / 3) {
            // A horizontal speed above a third of the view width per second moves one item; for
            // example, a width of 900 needs more than 300 px/s. A leftward fling (negative
            // velocity) moves to the item on the right.
            int kEvent;
            if (velocityX < 0) {
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            } else {
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            super.onKeyDown(kEvent, null);
        }
        // Returning true without calling super suppresses Gallery's own scrolling fling, so slower
        // flings do nothing.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // only handle taps on the apks themselves
        // (the gallery is just filled with apks, so either all taps are
        // outside the apks, or none)
        if (e.getY() < getHeight() - getPaddingBottom()) {
            // The arrow width sets the tap zone at each edge: with a width of 800 and a 60 px
            // arrow, x < 60 goes left and x > 740 goes right.
            int arrowWidth = 0;

            if (bdArrow != null) {
                arrowWidth = bdArrow.getBitmap().getWidth();
            } else if (bdArrowL != null) {
                arrowWidth = bdArrowL.getBitmap().getWidth();
            }

            // emulate the right keys, this is more stable than injecting key
            // events
            int kEvent = -1;
            if (e.getX() < arrowWidth) {
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (e.getX() > getWidth() - arrowWidth) {
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            }

            if (kEvent != -1) {
                super.onKeyDown(kEvent, null);
                return true;
            }
        }

        // Taps between the arrows or below the bottom padding keep Gallery's default handling.
        return super.onSingleTapUp(e);
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        if (bdArrow != null) {

            Bitmap bArrow = bdArrow.getBitmap();

            float insetX = bArrow.getWidth() / 7.0f;

            // The left arrow is the same bitmap mirrored about its centre and moved to the left
            // edge; both arrows are inset by a seventh of the arrow width and centred vertically.
            if (mMatLeft == null) {
                mMatLeft = new Matrix();
                mMatLeft.preScale(-1, 1, bArrow.getWidth() / 2,
                        bArrow.getHeight() / 2);
                mMatLeft.postTranslate(0 + insetX, (getHeight() - bArrow
                        .getHeight()) / 2);

                mMatRight = new Matrix();
                mMatRight.postTranslate(getWidth() - bArrow.getWidth()
                        - insetX, (getHeight() - bArrow.getHeight()) / 2);
            }

            final int selectedPos = getSelectedItemPosition();
            // An arrow appears only when an item exists in that direction, so there is no left
            // arrow at position 0 and no right arrow at the last position.
            if (selectedPos > 0) {
                canvas.drawBitmap(bArrow, mMatLeft, null);
            }
            if (selectedPos < getAdapter().getCount() - 1) {
                canvas.drawBitmap(bArrow, mMatRight, null);
            }

        } else {

            Bitmap bArrowR = bdArrowR.getBitmap();
            Bitmap bArrowL = bdArrowL.getBitmap();

            float insetX = bArrowR.getWidth() / 7.0f;

            if (mMatLeft == null) {
                mMatLeft = new Matrix();
                // only using postTranslate for left arrow as well to
                // save some calculation overhead while keeping the code in the
                // if block
                mMatLeft.postTranslate(0 + insetX, (getHeight() - bArrowL
                        .getHeight()) / 2);

                mMatRight = new Matrix();
                mMatRight.postTranslate(getWidth() - bArrowL.getWidth()
                        - insetX, (getHeight() - bArrowL.getHeight()) / 2);
            }

            final int selectedPos = getSelectedItemPosition();
            if (selectedPos > 0) {
                canvas.drawBitmap(bArrowL, mMatLeft, null);
            }
            if (selectedPos < getAdapter().getCount() - 1) {
                canvas.drawBitmap(bArrowR, mMatRight, null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_L1:
            result = super
                    .onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
            break;
        case KeyEvent.KEYCODE_BUTTON_R1:
            result = super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    event);
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Records that the press began here, so only a matching key-up clicks; with no break,
            // the key also goes on to Gallery.
            mReceivedInvokePress = true;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    /**
     * Marks the given child, when there is one, and the gallery as pressed; dispatchUnpress clears
     * every attached child and the gallery.
     */
    void dispatchPress(PackButtonView child) {

        if (child != null) {
            child.setPressed(true);
        }
        setPressed(true);

    }

    void dispatchUnpress() {

        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // A key-up for centre or enter clicks the selected item only after a DPAD_CENTER
            // key-down was seen here, and is always consumed so Gallery does not handle it too.
            if (mReceivedInvokePress) {
                mReceivedInvokePress = false;

                performItemClick(getSelectedView(), getSelectedItemPosition(),
                        getSelectedItemId());
            }
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

}
