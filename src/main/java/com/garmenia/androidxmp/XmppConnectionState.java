/*
 * The steps of an XMPP connection, in the order they are reached.
 */
package com.garmenia.androidxmp;

/**
 * XMPP 连接状态：未连接、正在连接、已连上（认证中）、已登录
 */
public enum XmppConnectionState {
	DISCONNECTED, CONNECTING, CONNECTED, LOGINED
}
