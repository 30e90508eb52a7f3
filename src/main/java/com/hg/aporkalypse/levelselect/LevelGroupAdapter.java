package com.hg.aporkalypse.levelselect;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;

/**
 * The pages of the level select: a grid of 5 x 2 level buttons each, from the chosen chapter.
 */
public class LevelGroupAdapter extends BaseAdapter {

	public static final int[][] levelGroupsChapter1 = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 }, { 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 } };

	public static final int[][] levelGroupsChapter2 = { { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 },
			{ 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 }, { 51, 52, 53, 54, 55, 56, 57, 58, 59, 60 } };

	private final LevelSelectActivity activity;

	public LevelGroupAdapter(LevelSelectActivity activity) {
		this.activity = activity;
	}

	private static int[][] groups() {
		return PackGroupAdapter.sPackNumber == PackGroupAdapter.PACKID_CHAPTER2 ? levelGroupsChapter2 : levelGroupsChapter1;
	}

	public int getCount() {
		return groups().length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A grid of the page's level buttons. Taps go to the gallery, and once laid out the grid lets
	 * the gallery finish a pending selection. A page that the gallery leaves unselects its
	 * buttons, but a selected page selects none: the gallery marks the one chosen by keys.
	 */
	public View getView(int position, View convertView, final ViewGroup parent) {
		GridView grid = new GridView(activity) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return false;
			}

			@Override
			public void dispatchSetSelected(boolean selected) {
				if (!selected) {
					super.dispatchSetSelected(false);
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				if (getChildCount() > 0) {
					((LevelSelectGallery) parent).triggerSelection(this);
				}
			}
		};
		grid.setNumColumns(5);
		grid.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		final int[] levels = groups()[position];
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return levels.length;
			}

			public Object getItem(int index) {
				return levels[index];
			}

			public long getItemId(int index) {
				return levels[index];
			}

			public View getView(int index, View convertView, ViewGroup grid) {
				return new LevelButtonView(activity, levels[index]);
			}
		});
		return grid;
	}
}
