/*
 * Immutable pair of a uid and a full jid, both fixed by the constructor.
 */
package com.garmenia.jinmuzhi.xmpp.pojo;

/**
 * XMPP 登录成功后的本地用户信息：uid 和服务器绑定的完整 jid（uid@ai/资源）
 */
public class LocalData {
	private final String uid;
	private final String jid;

	public LocalData(String uid, String jid) {
		this.uid = uid;
		this.jid = jid;
	}

	public String getUid() {
		return uid;
	}

	public String getJid() {
		return jid;
	}
}
