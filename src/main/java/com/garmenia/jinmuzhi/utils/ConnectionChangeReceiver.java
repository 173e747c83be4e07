/*
 * Turns each connectivity broadcast into one call on ALConnectionManager: a connected network is
 * reported as WIFI, MOBILE or OTHER by its type, and anything else as a lost connection.
 */
package com.garmenia.jinmuzhi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager.ALConnectionType;

/**
 * 网络变化广播：把数据连接的建立或断开告诉 ALConnectionManager 的监听者
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both fall to the lost branch, as does
		// a network that exists but is not yet connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			ALConnectionType type = ALConnectionType.OTHER;
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = ALConnectionType.WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = ALConnectionType.MOBILE;
			}
			ALConnectionManager.notifyConnectionEstablished(type);
		} else {
			ALConnectionManager.notifyConnectionLost();
		}
	}
}
