package com.garmenia.jinmuzhi.bean;

import java.io.Serializable;

/**
 * A dynamic notice: the avatar of the latest notifier and the number of unread notices.
 */
public class PlazanotifyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String avatar;
	private int number;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
