package com.garmenia.jinmuzhi.bean;

/**
 * The kind of a stored conversation.
 */
public enum SimpleMessageType {
	CHATMESSAGE, GROUPMESSAGE, DISCUSSMESSAGE
}
