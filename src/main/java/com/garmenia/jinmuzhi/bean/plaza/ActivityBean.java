package com.garmenia.jinmuzhi.bean.plaza;

/**
 * A paper (activity) of a plaza tab; praised 1 when the user praised it.
 */
public class ActivityBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private int praised;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}
}
