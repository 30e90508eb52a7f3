/*
 * Pages through level grids, each a GridView of LevelButtonView children laid out five columns by
 * two rows, and keeps a keyboard cursor (mLevelX, mLevelY) over them. Flings, taps on the edge
 * arrows and shoulder buttons are all turned into DPAD left/right presses handed to Gallery to
 * change page, while a tap on a button clicks it directly. Moving the cursor off either side of a
 * page scrolls the gallery and leaves mSwitchingInProgress set, so the highlight is applied only
 * once triggerSelection is called with the new page's grid. A DPAD_CENTER key-down arms
 * mReceivedInvokePress, and the matching key-up clicks the highlighted button. Arrows are drawn
 * over the pages after the gallery itself, hidden on the first and last page.
 */
package com.hg.aporkalypse.levelselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;

import com.hg.aporkalypse.R;
import com.hg.aporkalypse.menuactivity.DecisionMaker;

public class LevelSelectGallery extends Gallery {
	// arrows to show
	private BitmapDrawable bdArrow = null;
	private BitmapDrawable bdArrowL = null;
	private BitmapDrawable bdArrowR = null;
	// transformation matrices for mirrored drawing (for switch arrows)
	private Matrix mMatLeft = null;
	private Matrix mMatRight = null;
	/**
	 * Set only by a DPAD_CENTER key-down and cleared by the next CENTER or ENTER key-up, so a
	 * key-up without its key-down clicks nothing.
	 */
	private boolean mReceivedInvokePress = false;

	private LevelButtonView mSelectedLevel = null;

	/**
	 * Cursor column on the current page, 0 to 4 once placed; -1 (with mLevelY) means the cursor
	 * has not been positioned yet.
	 */
	private int mLevelX = -1;
	/**
	 * Cursor row, 0 or 1 once placed, since setSelectedLevel rejects any other row.
	 */
	private int mLevelY = -1;

	private int mLevelCount = 61;

	/**
	 * Button currently highlighted; set to null when a move starts and set again by
	 * selectPreferredFocusItem.
	 */
	private LevelButtonView mLastSelection = null;
	/**
	 * True from the moment a move begins until selectPreferredFocusItem has highlighted the
	 * target, which covers a pending page scroll.
	 */
	private boolean mSwitchingInProgress = false;

	private boolean mShowSelection = false;
	/**
	 * When false, the first directional key only places the cursor at (0,0) instead of moving it.
	 */
	private boolean mStartedInKeyMode = false;

	public LevelSelectGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Devices with these keys get separate left and right arrow images; the others use one
		// image that draw mirrors for the left side.
		if (DecisionMaker.getInstance().hasPsxKeys()) {
			bdArrowR = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.lvl_arrow_r);
			bdArrowL = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.lvl_arrow_l);
		} else {
			bdArrow = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.lvl_arrow);
		}

		// calculate amount of levels in pack
		this.mLevelCount = 0;
		int[][] levelGroups = null;
		// Picks the level group table for the pack chosen on the pack screen through the static
		// PackGroupAdapter.sPackNumber.
		if (PackGroupAdapter.sPackNumber == PackGroupAdapter.PACKID_CHAPTER1) {
			levelGroups = LevelGroupAdapter.levelGroupsChapter1;
		} else if (PackGroupAdapter.sPackNumber == PackGroupAdapter.PACKID_CHAPTER2) {
			levelGroups = LevelGroupAdapter.levelGroupsChapter2;
		}
		// The level count is the sum of all group lengths, e.g. groups of 10, 10 and 5 give 25.
		int length = levelGroups.length;
		for (int i = 0; i < length; i++) {
			int[] levels = levelGroups[i];
			mLevelCount += levels.length;
		}

		// remember whether the gallery was started outside of touch mode
		this.mStartedInKeyMode = !this.isInTouchMode();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The fling must exceed a third of the view width in pixels per second, e.g. more than 300
		// for a 900 px wide gallery; Gallery's own fling handling is not called, so at most one
		// page changes.
		if (Math.abs(velocityX) > (getWidth() / 3)) {
			int keyCode;
			// A negative velocity means the finger moved left, which shows the next page.
			if (velocityX < 0) {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			} else {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			}
			super.onKeyDown(keyCode, null);
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		View target = getViewAtScreenPos((int) e.getX(), (int) e.getY());
		if (target != null) {
			target.performClick();
		} else if (e.getY() < getHeight() - getPaddingBottom()) {
			int arrowWidth = 0;
			if (this.bdArrow != null) {
				arrowWidth = bdArrow.getBitmap().getWidth();
			} else if (this.bdArrowL != null) {
				arrowWidth = bdArrowL.getBitmap().getWidth();
			}
			int keyCode = -1;
			if (e.getX() < arrowWidth) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else if (e.getX() > getWidth() - arrowWidth) {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}

			if (keyCode != -1) {
				super.onKeyDown(keyCode, null);
			}
		}
		return super.onSingleTapUp(e);
	}

	private View getViewAtScreenPos(int x, int y) {
		View selected = this.getSelectedView();
		if (selected instanceof ViewGroup) {
			ViewGroup grid = (ViewGroup) selected;
			// Child hit rects are in the grid's own coordinates, so the gallery-relative tap point
			// is shifted by the page's left and top first.
			int localX = x - grid.getLeft();
			int localY = y - grid.getTop();
			Rect hitRect = new Rect();
			for (int index = 0; index < grid.getChildCount(); index++) {
				View childAt = grid.getChildAt(index);
				childAt.getHitRect(hitRect);
				if (hitRect.contains(localX, localY)) {
					return childAt;
				}
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (this.bdArrow != null) {
			Bitmap bArrow = this.bdArrow.getBitmap();
			// The arrow sits a seventh of its width in from the edge, e.g. 10 px for a 70 px
			// bitmap.
			float insetX = bArrow.getWidth() / 7.0f;

			// Set transformation matrices on first run
			if (mMatLeft == null) {
				// left arrow
				mMatLeft = new Matrix();
				// Mirrors the single arrow about its own centre so it points left before it is
				// moved into place.
				mMatLeft.preScale(-1.0f, 1.0f, bArrow.getWidth() / 2,
						bArrow.getHeight() / 2);
				mMatLeft.postTranslate(0.0f + insetX,
						(getHeight() - bArrow.getHeight()) / 2);

				// right arrow
				mMatRight = new Matrix();
				mMatRight.postTranslate(getWidth() - bArrow.getWidth()
						- insetX, (getHeight() - bArrow.getHeight()) / 2);
			}

			// check which arrows to draw
			int selectedPos = getSelectedItemPosition();
			// No left arrow on the first page and no right arrow on the last.
			if (selectedPos > 0) {
				canvas.drawBitmap(bArrow, mMatLeft, null);
			}
			if (selectedPos < getAdapter().getCount() - 1) {
				canvas.drawBitmap(bArrow, mMatRight, null);
			}
		} else {
			Bitmap bArrowR = this.bdArrowR.getBitmap();
			Bitmap bArrowL = this.bdArrowL.getBitmap();
			// shifting the arrow position will deliver better results instead
			// of putting it right at the borders
			float insetX = bArrowR.getWidth() / 7.0f;

			// Set transformation matrices on first run
			if (mMatLeft == null) {
				// left arrow
				mMatLeft = new Matrix();
				mMatLeft.postTranslate(0.0f + insetX,
						(getHeight() - bArrowL.getHeight()) / 2);

				// right arrow
				mMatRight = new Matrix();
				// Both positions are computed from the left bitmap's size, so the right image is
				// placed as if it had the same dimensions.
				mMatRight.postTranslate(getWidth() - bArrowL.getWidth()
						- insetX, (getHeight() - bArrowL.getHeight()) / 2);
			}

			// check which arrows to draw
			int selectedPos = getSelectedItemPosition();
			if (selectedPos > 0) {
				canvas.drawBitmap(bArrowL, mMatLeft, null);
			}
			if (selectedPos < getAdapter().getCount() - 1) {
				canvas.drawBitmap(bArrowR, mMatRight, null);
			}
		}

	}

	private void changeSelectionByInputMode(int destLevelX, int destLevelY) {
		// In touch mode the first key press only places the cursor on the first button and
		// switches to key mode.
		if (!this.mStartedInKeyMode) {
			this.setSelectedLevel(0, 0);
			this.mStartedInKeyMode = true;
		} else {
			this.setSelectedLevel(destLevelX, destLevelY);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Seeds the cursor from the selected position, e.g. position 7 gives column 2, row 1.
		if (mLevelX == -1 && mLevelY == -1 && getSelectedItemPosition() != -1) {
			mLevelX = getSelectedItemPosition() % 5;
			mLevelY = getSelectedItemPosition() / 5;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			this.changeSelectionByInputMode(this.mLevelX - 1, this.mLevelY);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			this.changeSelectionByInputMode(this.mLevelX + 1, this.mLevelY);
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			this.changeSelectionByInputMode(this.mLevelX, this.mLevelY - 1);
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			this.changeSelectionByInputMode(this.mLevelX, this.mLevelY + 1);
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			this.mReceivedInvokePress = true;
			// Do not break, but fall through
		default:
			handled = super.onKeyDown(keyCode, event);
			break;

		// Shoulder buttons move the cursor a whole page width and also send a DPAD press to
		// Gallery.
		case KeyEvent.KEYCODE_BUTTON_R1:
			this.changeSelectionByInputMode(this.mLevelX + 5, this.mLevelY);
			handled = super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
			break;

		case KeyEvent.KEYCODE_BUTTON_L1:
			this.changeSelectionByInputMode(this.mLevelX - 5, this.mLevelY);
			handled = super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
			break;
		}

		return handled;
	}

	void dispatchPress(LevelButtonView child) {
		if (child != null) {
			child.setPressed(true);
		}

		setPressed(true);
	}

	void dispatchUnpress() {
		// Clears the pressed state of every child page as well as of the gallery.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).setPressed(false);
		}
		setPressed(false);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (this.mReceivedInvokePress) {
				this.mReceivedInvokePress = false;

				// An invoke press in key mode with nothing highlighted first places the cursor on
				// (0,0) so there is something to click.
				if (this.mStartedInKeyMode && this.mLastSelection == null) {
					this.setSelectedLevel(0, 0);
				}

				if (this.mLastSelection != null) {

					// Converts the cursor to a grid index, e.g. column 3, row 1 gives 8; that
					// index also picks the adapter item id.
					int choice = this.mLevelX % 5 + this.mLevelY * 5;
					if (!this.performItemClick(this.mLastSelection, choice,
							this.getAdapter().getItemId(choice))) {
						// If no item-click listener handled it, the button's own click handler
						// runs.
						this.mLastSelection.onClick(this.mLastSelection);
					}
				}
			}
			handled = true;
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	void setSelectedLevel(int levelX, int levelY) {
		if (mLastSelection == null) {
			// With nothing highlighted, a cursor that was never placed is forced to (0,0), while a
			// move during a pending page switch is ignored.
			if (mLevelX == -1 && mLevelY == -1) {
				levelX = 0;
				levelY = 0;
			} else if (mSwitchingInProgress) {
				return;
			}
		} else if (!mLastSelection.isSelected()) {
		    levelX = mLevelX;
		    levelY = mLevelY;
		}

		if (levelY < 0 || levelY >= 2) {
		    return; //level row is invalid
		}

		if (levelX < 0 && getSelectedItemPosition() == 0) {
		    return; //user trying to rotate before the first page
		}

		if (levelX >= 5 && getSelectedItemPosition() >= getAdapter().getCount() - 1) {
		    return; //user trying to rotate past the last page
		}

		mShowSelection = true;
		mSwitchingInProgress = true;

		//unselect current selected level
		if (mLastSelection != null) {
			mLastSelection.setSelected(false);
			mLastSelection = null;
		}

		// Moving off the left edge scrolls back one page and wraps the column, e.g. -1 becomes 4;
		// moving off the right wraps 5 to 0. The highlight waits for triggerSelection.
		if(levelX < 0) {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			mLevelX = levelX + 5;
			mLevelY = levelY;
		} else if(levelX >= 5) {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			mLevelX = levelX - 5;
			mLevelY = levelY;
		} else {
		    this.selectPreferredFocusItem((GridView) getSelectedView(), levelX, levelY);
		}
	}

	/**
	 * Does nothing unless a move is pending, so it can be called whenever a page's grid becomes
	 * available.
	 */
	public void triggerSelection(GridView grid) {
		if (this.mSwitchingInProgress) {
			this.selectPreferredFocusItem(grid, mLevelX, mLevelY);
		}
	}

	void selectPreferredFocusItem(GridView grid, int choiceX, int choiceY) {
		// Java keeps the sign of %, so a negative column gives a negative index, which is clamped
		// to the first button.
		int choice = choiceX % 5 + choiceY * 5;
		if (choice < 0) {
			choice = 0;
		}

		// Exactly the child at the computed index is selected and all others are cleared; if the
		// index is past the last child, none is selected.
		for (int i = grid.getChildCount() - 1; i >= 0; i--) {
			LevelButtonView v = (LevelButtonView) grid.getChildAt(i);
			if (i == choice) {
				v.setSelected(true);
				mLastSelection = v;
			} else {
				v.setSelected(false);
			}
		}

		mLevelX = choiceX;
		mLevelY = choiceY;

		mSwitchingInProgress = false;
	}
}
