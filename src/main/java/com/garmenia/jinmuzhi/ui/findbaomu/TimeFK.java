package com.garmenia.jinmuzhi.ui.findbaomu;

/**
 * One service period of a day, such as "08:00-10:00"; busy is "1" when it can't be booked.
 */
public class TimeFK {
	private String period;
	private String busy;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getBusy() {
		return busy;
	}

	public void setBusy(String busy) {
		this.busy = busy;
	}
}
