/*
 * The service registers itself as a network listener in onCreate and removes itself in onDestroy,
 * so the static listener list drops it with the service. Both onStartCommand and each regained
 * connection go through loginIfNeeded. START_STICKY asks the system to restart the service if it
 * is killed.
 */
package com.garmenia.jinmuzhi.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALNetworkChangedListener;

/**
 * 保持 XMPP 在线：启动时和数据连接恢复时，若有已保存的用户而 XMPP 未以它登录，就用它登录；停止时退出登录。
 */
public class BackgroundService extends Service implements ALNetworkChangedListener {

	@Override
	public void onCreate() {
		super.onCreate();
		ALConnectionManager.AddNetworkChangedListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loginIfNeeded();
		return START_STICKY;
	}

	/**
	 * Does nothing unless the application reports a logged-in user. A lost connection needs no
	 * handling here.
	 */
	private void loginIfNeeded() {
		MyApplication app = MyApplication.getInstance();
		if (app.isLogined()) { // xmppLogin 对同一账号不做什么，换了账号则重连
			app.loginXmpp();
		}
	}

	@Override
	public void onDataConnectionEstablished(ALConnectionManager.ALConnectionType ctype) {
		loginIfNeeded();
	}

	@Override
	public void onDataConnectionLost() {
	}

	@Override
	public void onDestroy() {
		ALConnectionManager.removeNetworkChangedListener(this);
		// The listener is removed before logout, so no connection event reaching this service can
		// start a new login after it.
		XmppMSGManager.getInstence().logout();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
