/*
 * Immutable server settings plus mutable login credentials for one XMPP session.
 */
package com.garmenia.androidxmp;

import android.content.Context;

/**
 * 一次 XMPP 登录所需的数据：服务器地址、端口、域，在线优先级，用户名（uid）和密码（token）
 */
public class XmppData {
	private final String host;
	private final int port;
	private final String domain;
	private final int priority;
	/**
	 * Username and token have setters because they are filled in after construction, once login
	 * has produced them.
	 */
	private String username;
	private String token;
	/**
	 * Stays null until setDevInfo is called; the constructor does not set it.
	 */
	private DeviceInfo devInfo;

	/**
	 * The context parameter is not kept.
	 */
	public XmppData(String host, String port, String domain, int priority, Context context) {
		this.host = host;
		// The port arrives as text and is parsed here, so "5222" becomes 5222 and a non-numeric or
		// null value throws NumberFormatException before the object exists.
		this.port = Integer.parseInt(port);
		this.domain = domain;
		this.priority = priority;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getDomain() {
		return domain;
	}

	/** 登录后发出的 presence 优先级 */
	public int getPriority() {
		return priority;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public DeviceInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}
}
