package com.garmenia.jinmuzhi.bean;

import java.io.Serializable;

/**
 * A person as shown on a card: the sender of a dynamic, the target of a friend request.
 */
public class MinePerson implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String smallavatar;
	private String address;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmallavatar() {
		return smallavatar;
	}

	public void setSmallavatar(String smallavatar) {
		this.smallavatar = smallavatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
