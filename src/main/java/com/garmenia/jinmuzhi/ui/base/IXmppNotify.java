/*
 * Lists the callbacks that XmppEventNotifyManager delivers to registered screens. They cover
 * connection state, login and logout, lost connection, auth failure and conflict, chat and group
 * messages with their receipts, and server replies and notices about groups and friends, most of
 * which carry the IQ stanza. Each event method is a Java 8 default that does nothing, so a
 * listener overrides only what it needs. XmppIsCallbackEnable and XmppGetItemName must always be
 * implemented.
 */
package com.garmenia.jinmuzhi.ui.base;

import com.garmenia.androidxmp.XmppConnectionState;
import com.garmenia.jinmuzhi.bean.ChatMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.jinmuzhi.xmpp.pojo.LocalData;

/**
 * XMPP 事件的回调，由 XmppEventNotifyManager 在界面线程调用，且只在 XmppIsCallbackEnable() 为
 * true 时调用。除最后两个外都有空的默认实现，实现者只覆盖关心的事件。
 */
public interface IXmppNotify {
	/**
	 * Both the new and the previous state are passed, so a listener can react to one particular
	 * transition.
	 */
	default void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {
	}

	default void XmppLoginedEvent(LocalData userinfo) {
	}

	default void XmppLogoutEvent() {
	}

	default void XmppConnectionLostEvent(String errorMessage) {
	}

	default void XmppAuthFailedEvent(String errorMessage) {
	}

	/** 同一账号在别处登录，本连接被服务器关闭 */
	default void XmppOnConflictEvent() {
	}

	default void XmppOnNewMessageArrivedEvent(Message msg, ChatMessage cmsg) {
	}

	/**
	 * Receipt callbacks carry no data, so a listener learns only that a receipt arrived.
	 */
	default void XmppOnMessageReceipt() {
	}

	default void XmppOnNewGroupMessageArrivedEvent(GroupMessage gmsg) {
	}

	default void XmppOnGroupMessageReceipt() {
	}

	default void XmppOnCreateGroupReceipt(IQ stanza) {
	}

	default void sendGroupAddMemberBack(IQ mMessage) {
	}

	default void sendGroupDeleteMemberBack(IQ mMessage) {
	}

	default void sendGroupQuietBack(IQ mMessage) {
	}

	default void sendGroupLeveUpBack(IQ mMessage) {
	}

	default void sendGroupHarmastInvitedBack(IQ mMessage) {
	}

	default void sendGroupInvitedReBackBack(IQ mMessage) {
	}

	default void sendGroupRequestAddBack(IQ mMessage) {
	}

	default void sendGroupRequestDealWithBack(IQ mMessage) {
	}

	default void sendGroupGetOfflinMessageBack(IQ mMessage) {
	}

	/** 服务器对加好友请求的回复（result 或 error） */
	default void sendGroupMakeFriendBack(IQ mMessage) {
	}

	default void sendGroupAgreeFriendBack(IQ mMessage) {
	}

	default void sendGroupDeleteFriendBack(IQ mMessage) {
	}

	default void ReciverNOTIFY_joinrequest(IQ mMessage) {
	}

	default void ReciverNOTIFY_requestprocess(IQ mMessage) {
	}

	default void ReciverNOTIFY_invite(IQ mMessage) {
	}

	default void ReciverNOTIFY_inviteprocess(IQ mMessage) {
	}

	/** 别人请求加我为好友 */
	default void ReciverNOTIFY_personalrequest(IQ mMessage) {
	}

	/** 对方同意了我的好友请求，getNotify() 给出对方的 uid、名字和头像 */
	default void ReciverNOTIFY_personalrequestagree(IQ mMessage) {
	}

	default void ReciverNOTIFY_personalrequestrefuse(IQ mMessage) {
	}

	default void ReciverNOTIFY_personalrequestdelete(IQ mMessage) {
	}

	default void ReciverGroupChatNotify(IQ mMessage) {
	}

	/** 群组离线消息数的回复，getMap() 的 numble 是条数 */
	default void getGroupOfflineMessageNumbleBack(IQ mMessage) {
	}

	default void getGroupOfflineMessageBack(IQ mMessage) {
	}

	/** 为 false 时不收任何回调 */
	boolean XmppIsCallbackEnable();

	/**
	 * Has no default; the base activities answer with the class's simple name.
	 */
	String XmppGetItemName();
}
