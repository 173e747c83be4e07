/*
 * Logs at info level; String.valueOf turns a null message into the text "null".
 */
package com.garmenia.jinmuzhi.utils;

import android.util.Log;

public class Dlog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
