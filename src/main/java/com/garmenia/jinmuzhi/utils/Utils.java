/*
 * Shows the text in a short toast on the given context.
 */
package com.garmenia.jinmuzhi.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void showToask(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
