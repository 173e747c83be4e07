/*
 * A holder for the device's uuid, set and read by callers.
 */
package com.garmenia.androidxmp;

/**
 * 登录 XMPP 的设备信息
 */
public class DeviceInfo {
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
