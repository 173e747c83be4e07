/*
 * Keeps one static, process-wide list of listeners. Each connection event goes to all of them in
 * the order they registered.
 */
package com.garmenia.jinmuzhi.xmpp.utils.android.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化监听者的登记处；ConnectionChangeReceiver 收到系统广播后通过它通知各监听者
 */
public class ALConnectionManager {

	public enum ALConnectionType {
		WIFI, MOBILE, OTHER
	}

	/**
	 * Copy-on-write lets a listener add or remove listeners while it is being notified. Each loop
	 * walks the list as it was when the loop began.
	 */
	private static final List<ALNetworkChangedListener> listeners = new CopyOnWriteArrayList<ALNetworkChangedListener>();

	public static void AddNetworkChangedListener(ALNetworkChangedListener listener) {
		// Null and duplicates are ignored, so a listener registered twice is still called once per
		// event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeNetworkChangedListener(ALNetworkChangedListener listener) {
		listeners.remove(listener);
	}

	public static void notifyConnectionEstablished(ALConnectionType ctype) {
		for (ALNetworkChangedListener l : listeners) {
			l.onDataConnectionEstablished(ctype);
		}
	}

	public static void notifyConnectionLost() {
		for (ALNetworkChangedListener l : listeners) {
			l.onDataConnectionLost();
		}
	}
}
