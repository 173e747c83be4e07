/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: the login parameters and their listeners.
 */
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;

import android.app.PendingIntent;

public class ECInitParams {
	static final String USERID = "userid";
	static final String APPKEY = "appkey";
	static final String TOKEN = "token";
	static final String MODE = "mode";

	public enum LoginMode {
		FORCE_LOGIN
	}

	private final Map<String, String> mParams = new HashMap<String, String>();
	private PendingIntent mPendingIntent;
	private ECDevice.OnECDeviceConnectListener mConnectListener;
	private OnChatReceiveListener mChatListener;

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public Map<String, String> getInitParams() {
		return mParams;
	}

	public void reset() {
		mParams.clear();
		mPendingIntent = null;
		mConnectListener = null;
		mChatListener = null;
	}

	public void setUserid(String userId) {
		mParams.put(USERID, userId);
	}

	public void setAppKey(String appKey) {
		mParams.put(APPKEY, appKey);
	}

	public void setToken(String token) {
		mParams.put(TOKEN, token);
	}

	public void setMode(LoginMode mode) {
		mParams.put(MODE, mode.name());
	}

	/** Valid when user id, app key and token are all given. */
	public boolean validate() {
		return notEmpty(USERID) && notEmpty(APPKEY) && notEmpty(TOKEN);
	}

	private boolean notEmpty(String key) {
		String v = mParams.get(key);
		return v != null && v.trim().length() > 0;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		mPendingIntent = pendingIntent;
	}

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
		mConnectListener = listener;
	}

	ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener() {
		return mConnectListener;
	}

	public void setOnChatReceiveListener(OnChatReceiveListener listener) {
		mChatListener = listener;
	}

	OnChatReceiveListener getOnChatReceiveListener() {
		return mChatListener;
	}
}
