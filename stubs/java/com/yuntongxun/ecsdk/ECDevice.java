/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: initial, login, logout and the managers. No cloud is
 * reached: state lives in static fields and every callback is posted to the main looper.
 */
package com.yuntongxun.ecsdk;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {
	private static Handler sHandler;
	private static boolean sInitialized;
	private static Context sContext;
	private static final ECVoIPCallManager sCallManager = new ECVoIPCallManager();
	private static final ECVoIPSetupManager sSetupManager = new ECVoIPSetupManager();
	private static final ECMeetingManager sMeetingManager = new ECMeetingManager();

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public enum ECConnectState {
		CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED
	}

	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	static synchronized void post(Runnable r) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(r);
	}

	/** The running application (the context given to initial when there is none). */
	static Context getContext() {
		Context app = ActivityThread.currentApplication();
		return app != null ? app : sContext;
	}

	private static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void initial(Context context, final InitListener listener) {
		if (context == null) {
			post(new Runnable() {
				public void run() {
					listener.onError(new IllegalArgumentException("context is null"));
				}
			});
			return;
		}
		sContext = context.getApplicationContext();
		post(new Runnable() {
			public void run() {
				sInitialized = true;
				listener.onInitialized();
			}
		});
	}

	/**
	 * Reports CONNECT_SUCCESS (or CONNECT_FAILED before initial, with invalid params or without a
	 * network connection).
	 */
	public static void login(ECInitParams params) {
		final OnECDeviceConnectListener listener = params.getOnDeviceConnectListener();
		final OnChatReceiveListener chat = params.getOnChatReceiveListener();
		final boolean ok = sInitialized && params.validate() && isOnline();
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onConnectState(ok ? ECConnectState.CONNECT_SUCCESS : ECConnectState.CONNECT_FAILED,
							new ECError(ok ? ECError.SUCCESS : -1));
				}
				// nothing is kept for a user while away, so there is never an offline message
				if (ok && chat != null) {
					chat.onOfflineMessageCount(0);
				}
			}
		});
	}

	public static void logout(final OnLogoutListener listener) {
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return sCallManager;
	}

	public static ECVoIPSetupManager getECVoIPSetupManager() {
		return sSetupManager;
	}

	public static ECMeetingManager getECMeetingManager() {
		return sMeetingManager;
	}
}
