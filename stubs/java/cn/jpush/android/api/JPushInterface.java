/*
 * Stand-in for the push service SDK (cn.jpush.android.api.JPushInterface), written from the
 * app's calls: setDebugMode, init, getRegistrationID, onResume, onPause. No push server is
 * reached; the registration id is made once and kept in the app's SharedPreferences.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush";
	private static final String KEY_ID = "registration_id";

	private static boolean sDebug;
	private static int sResumed;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (sDebug) {
			Log.d(TAG, "init, registration id " + id);
		}
	}

	/** The id is made on first use and returned unchanged ever after. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
		sResumed++;
		if (sDebug) {
			Log.d(TAG, "onResume " + context.getClass().getName() + ", resumed " + sResumed);
		}
	}

	public static void onPause(Context context) {
		if (sResumed > 0) {
			sResumed--;
		}
		if (sDebug) {
			Log.d(TAG, "onPause " + context.getClass().getName() + ", resumed " + sResumed);
		}
	}
}
