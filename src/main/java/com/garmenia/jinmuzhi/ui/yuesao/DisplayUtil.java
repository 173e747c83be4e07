package com.garmenia.jinmuzhi.ui.yuesao;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp to pixels at the screen's density, rounded: 10dp at density 1.5 gives 15.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
