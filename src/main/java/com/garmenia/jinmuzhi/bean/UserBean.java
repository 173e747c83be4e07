package com.garmenia.jinmuzhi.bean;

import java.io.Serializable;

/**
 * A user as the backend describes it (friend list, user card, search, experts). fastjson fills it
 * through the setters; userId and smallAvatar are the copies the chat and contacts code reads.
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String userId;
	private String jid;
	private String name;
	private String avatar;
	private String smallAvatar;
	private String address;
	private String isfriend;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}
}
