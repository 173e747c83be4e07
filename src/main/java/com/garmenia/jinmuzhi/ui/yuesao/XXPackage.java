package com.garmenia.jinmuzhi.ui.yuesao;

import java.io.Serializable;

/**
 * One service package of a carer. times is the number of visits; "0" means a package counted
 * in days instead.
 */
public class XXPackage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String price;
	private String times;
	private String days;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
}
