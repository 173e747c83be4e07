/*
 * Callback pair for data-connection changes. ctype says which kind of network came up.
 */
package com.garmenia.jinmuzhi.xmpp.utils.android.net;

/**
 * 数据连接建立或断开时由 ALConnectionManager 通知
 */
public interface ALNetworkChangedListener {
	void onDataConnectionEstablished(ALConnectionManager.ALConnectionType ctype);

	void onDataConnectionLost();
}
