package com.garmenia.jinmuzhi.ui.order;

import java.io.Serializable;

/**
 * A home-page advert: its picture, and the page (url, title) a tap opens.
 */
public class ShouyeAdvItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String picture;
	private String url;
	private String title;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
