/*
 * Holds one plaza post in plain fields that are read and written only through getters and setters.
 * The class is Serializable, so a post can travel in an Intent extra or a Bundle. For that to
 * succeed, its MinePerson sender must be serializable as well, because Java serializes every
 * non-transient field that the object references.
 */
package com.garmenia.jinmuzhi.bean.dynamic;

import com.garmenia.jinmuzhi.bean.MinePerson;

import java.io.Serializable;

/**
 * A dynamic (a post in the plaza): datetime in milliseconds, praised 1 when the user praised it.
 */
public class DynamicBean implements Serializable {
	/**
	 * A fixed version id lets serialized copies stay readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	/**
	 * Milliseconds rather than seconds, so the value can go straight into java.util.Date or be
	 * compared with System.currentTimeMillis().
	 */
	private long datetime;
	private String location;
	/**
	 * Counts as delivered with the post; nothing here changes them when the user comments or
	 * praises.
	 */
	private int commentcount;
	private int praisecount;
	private int praised;
	private MinePerson sender;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public MinePerson getSender() {
		return sender;
	}

	public void setSender(MinePerson sender) {
		this.sender = sender;
	}
}
