/*
 * Holds a carer's five comment counts as plain strings; nothing here parses them or checks that
 * good, soso and bad add up to total, so callers must convert them before doing arithmetic.
 */
package com.garmenia.jinmuzhi.ui.yuesao;

/**
 * A carer's comment counts: all, with pictures, good, medium (soso) and bad.
 */
public class Commentcount {
	private String total;
	private String picture;
	private String good;
	private String soso;
	private String bad;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getSoso() {
		return soso;
	}

	public void setSoso(String soso) {
		this.soso = soso;
	}

	public String getBad() {
		return bad;
	}

	public void setBad(String bad) {
		this.bad = bad;
	}
}
