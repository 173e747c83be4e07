/*
 * Shows a short toast, with a null text shown as an empty one.
 */
package com.and.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void toasts(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}
}
