package com.garmenia.jinmuzhi.bean;

import java.io.Serializable;

/**
 * A stored conversation: with a user (CHATMESSAGE) or a group (GROUPMESSAGE, DISCUSSMESSAGE),
 * its last content and how many of its messages are unread.
 */
public class SimpleMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private SimpleMessageType type;
	private UserBean userTo;
	private Group group;
	private String content;
	private int notReadNumble;

	public SimpleMessageType getType() {
		return type;
	}

	public void setType(SimpleMessageType type) {
		this.type = type;
	}

	public UserBean getUserTo() {
		return userTo;
	}

	public void setUserTo(UserBean userTo) {
		this.userTo = userTo;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotReadNumble() {
		return notReadNumble;
	}

	public void setNotReadNumble(int notReadNumble) {
		this.notReadNumble = notReadNumble;
	}

	/**
	 * 会话名称：单聊为对方名字，群聊和讨论组为群名
	 */
	public String getName() {
		if (type == SimpleMessageType.CHATMESSAGE) {
			return userTo == null ? null : userTo.getName();
		}
		return group == null ? null : group.getName();
	}
}
