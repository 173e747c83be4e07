/*
 * Builds this app's IQ stanza and turns it into XML text. Callers fill id, type, from, to, action
 * and the map, then call toXML. toXML writes the iq attributes and a query element in NAMESPACE
 * carrying the action. It then adds one child element for each map entry, with values escaped by
 * Utils.escape. Notify is separate data for a notify from the server and is never written by
 * toXML. For example, id "a1", to "sns.ai", action makefriend and map {uid=2} give <iq type='get'
 * id='a1' to='sns.ai'><query xmlns='jinmuzhi:sns' action='makefriend'><uid>2</uid></query></iq>.
 */
package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact;

import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用自己的 IQ 节：请求是 &lt;query xmlns='jinmuzhi:sns' action='...'&gt;，map 的每一项是它的一个子元素
 * （&lt;uid&gt;2&lt;/uid&gt;）；服务器的通知是 &lt;notify xmlns='jinmuzhi:sns' type='...'&gt;，同样以子元素带数据。
 */
public class IQ {
	public static final String NAMESPACE = "jinmuzhi:sns";
	/** 加好友请求，发往 sns.ai，map 带 uid（对方）和 post（验证消息） */
	public static final String ACTION_MAKEFRIEND = "makefriend";
	/** 查询群组离线消息数 */
	public static final String ACTION_OFFLINENUMBLE = "offlinenumble";

	private String id;
	/**
	 * A new IQ is a get until setType changes it. type is written without escaping.
	 */
	private String type = "get";
	private String from;
	private String to;
	private String action;
	private String error;
	/**
	 * Never null: it starts empty and setMap swaps a null for a new map. HashMap order is
	 * unspecified, so the order of the child elements may vary.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Notify notify;

	public IQ() {
	}

	public IQ(String from, String to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * 服务器推来的通知：type 说明是哪种通知（personalrequest、personalrequestagree……），
	 * uid 是发起的用户，name、avatar 是其名字和头像（发起方给出时）
	 */
	public static class Notify {
		private final String type;
		private final Map<String, String> map;

		/**
		 * The getters below read fixed keys from map, so a key the server left out comes back as
		 * null.
		 */
		public Notify(String type, Map<String, String> map) {
			this.type = type;
			this.map = map;
		}

		public String getType() {
			return type;
		}

		public String getUid() {
			return map.get("uid");
		}

		public String getName() {
			return map.get("name");
		}

		public String getAvatar() {
			return map.get("avatar");
		}

		public String getPost() {
			return map.get("post");
		}
	}

	public String toXML() {
		// A null id is escaped to "", so the id attribute is always present, even if empty.
		StringBuilder sb = new StringBuilder("<iq type='").append(type).append("' id='").append(Utils.escape(id)).append('\'');
		if (from != null) {
			sb.append(" from='").append(Utils.escape(from)).append('\'');
		}
		if (to != null) {
			sb.append(" to='").append(Utils.escape(to)).append('\'');
		}
		// A null action likewise gives action=''.
		sb.append("><query xmlns='").append(NAMESPACE).append("' action='").append(Utils.escape(action)).append("'>");
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Keys go in unescaped as tag names, so each key must already be a legal XML element
			// name. Only the value is escaped.
			sb.append('<').append(e.getKey()).append('>').append(Utils.escape(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</query></iq>").toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** get、set、result 或 error */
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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/** type 为 error 时的错误条件，如 item-not-found */
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * This returns the live map, so entries a caller puts into it appear in the next toXML.
	 */
	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map == null ? new HashMap<String, String>() : map;
	}

	public Notify getNotify() {
		return notify;
	}

	public void setNotify(Notify notify) {
		this.notify = notify;
	}
}
