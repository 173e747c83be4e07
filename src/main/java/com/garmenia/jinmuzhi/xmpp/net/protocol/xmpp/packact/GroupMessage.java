package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact;

/**
 * type 为 groupchat 的消息
 */
public class GroupMessage extends Message {
}
