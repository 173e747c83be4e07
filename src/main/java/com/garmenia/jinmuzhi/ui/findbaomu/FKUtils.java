package com.garmenia.jinmuzhi.ui.findbaomu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class FKUtils {

	/**
	 * Makes the grid as tall as all its rows, so it shows every cell inside a scrolling screen.
	 * Each row is as tall as its first cell, and rows are spacing apart.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView grid, int spacing, int columns) {
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, grid);
			item.measure(0, 0);
			height += item.getMeasuredHeight() + (i > 0 ? spacing : 0);
		}
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = height;
		grid.setLayoutParams(params);
	}
}
