/*
 * Holds a received message stanza as plain get/set fields. Every field starts null, and nothing
 * here checks or parses the values.
 */
package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact;

/**
 * 收到的 &lt;message&gt; 节
 */
public class Message {
	private String id;
	private String type;
	private String from;
	private String to;
	private String body;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** chat、groupchat 等 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
