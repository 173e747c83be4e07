/*
 * Builds dialogs in code with the MyDialog style and centres their window. The progress variant
 * puts a spinner and white text on a translucent black row, hands it to getCenterDialog and then
 * sets how it may be cancelled; the resource overload only resolves the text first.
 */
package com.garmenia.jinmuzhi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmenia.jinmuzhi.R;

/**
 * Dialogs in the middle of the screen, in the MyDialog style.
 */
public class DialogUtil {

	public static Dialog getCenterProgressDialog(Context context, int resId, boolean cancelable) {
		return getCenterProgressDialog(context, context.getString(resId), cancelable);
	}

	/** A spinner with the text beside it; cancelable says whether back cancels it. */
	public static Dialog getCenterProgressDialog(Context context, String text, boolean cancelable) {
		// 16dp in pixels, truncated: at density 1.5 this is 24 pixels of padding on all four
		// sides.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);
		Dialog dialog = getCenterDialog(context, layout);
		dialog.setCancelable(cancelable);
		// Touches outside never dismiss it, even when cancelable lets the back key do so.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog getCenterDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}
}
