package com.garmenia.jinmuzhi.ui.order;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AdapterViewHieghtMeasureUtil {

	/**
	 * The height all rows of the list's adapter take, dividers included, each row measured at the
	 * list's width (unbounded while the list has none yet).
	 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(
				listView.getWidth(), View.MeasureSpec.EXACTLY) : 0;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, 0);
			height += item.getMeasuredHeight();
		}
		return height + listView.getDividerHeight() * (adapter.getCount() - 1);
	}
}
