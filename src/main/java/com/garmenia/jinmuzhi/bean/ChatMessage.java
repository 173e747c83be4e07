package com.garmenia.jinmuzhi.bean;

import java.io.Serializable;

/**
 * One chat message: who sent it to whom, its text and its time in milliseconds.
 */
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String from;
	private String to;
	private String content;
	private long datetime;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
