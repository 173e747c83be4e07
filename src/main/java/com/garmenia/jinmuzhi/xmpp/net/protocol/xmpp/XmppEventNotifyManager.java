/*
 * Fans XMPP events out to registered IXmppNotify listeners. The connection code calls fire with an
 * event key and up to two arguments; each call is posted to the main looper, where deliver maps
 * the key to one listener callback and casts the arguments to that callback's types. Listeners
 * live in a copy-on-write list, so registering or unregistering during a delivery is allowed and
 * does not disturb the loop in progress.
 */
package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.garmenia.androidxmp.XmppConnectionState;
import com.garmenia.jinmuzhi.bean.ChatMessage;
import com.garmenia.jinmuzhi.ui.base.IXmppNotify;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.jinmuzhi.xmpp.pojo.LocalData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把 XmppMSGManager 收到的事件交给登记的监听者：在界面线程上，交付那一刻仍登记着且
 * XmppIsCallbackEnable() 为 true 的监听者才会收到。
 */
public class XmppEventNotifyManager {
	/**
	 * Package-private keys used by XmppMSGManager for connection and message events; deliver
	 * matches on these as well as on IQ notify types and actions.
	 */
	static final String STATE = "state", LOGINED = "logined", LOGOUT = "logout", LOST = "lost",
			AUTHFAILED = "authfailed", CONFLICT = "conflict", MESSAGE = "message", GROUPMESSAGE = "groupmessage";

	private static XmppEventNotifyManager instence;
	private final List<IXmppNotify> listeners = new CopyOnWriteArrayList<IXmppNotify>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized XmppEventNotifyManager getInstence() {
		if (instence == null) {
			instence = new XmppEventNotifyManager();
		}
		return instence;
	}

	public void registerListener(IXmppNotify listener) {
		// Null and a listener already in the list are ignored, so each listener gets each event
		// once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterListener(IXmppNotify listener) {
		listeners.remove(listener);
	}

	/** 收到的 IQ：通知按其 type，回复按其 action 交给对应回调 */
	void fire(IQ iq) {
		// A notify child decides the key when present, so an IQ with notify type "invite" goes to
		// ReciverNOTIFY_invite even if it also has a query action. Otherwise the query action,
		// such as that of a reply to a friend request, picks the callback; an IQ with neither is
		// dropped.
		String event = iq.getNotify() != null ? iq.getNotify().getType() : iq.getAction();
		if (event != null) {
			fire(event, iq, null);
		}
	}

	void fire(final String event, final Object a, final Object b) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (IXmppNotify l : listeners) {
					if (l.XmppIsCallbackEnable()) {
						deliver(l, event, a, b);
					}
				}
			}
		});
	}

	private static void deliver(IXmppNotify l, String event, Object a, Object b) {
		IQ iq = a instanceof IQ ? (IQ) a : null;
		switch (event) {
		case STATE: l.XmppConnectStateChangedEvent((XmppConnectionState) a, (XmppConnectionState) b); break;
		case LOGINED: l.XmppLoginedEvent((LocalData) a); break;
		case LOGOUT: l.XmppLogoutEvent(); break;
		case LOST: l.XmppConnectionLostEvent((String) a); break;
		case AUTHFAILED: l.XmppAuthFailedEvent((String) a); break;
		case CONFLICT: l.XmppOnConflictEvent(); break;
		case MESSAGE: l.XmppOnNewMessageArrivedEvent((Message) a, (ChatMessage) b); break;
		case GROUPMESSAGE: l.XmppOnNewGroupMessageArrivedEvent((GroupMessage) a); break;
		case IQ.ACTION_MAKEFRIEND: l.sendGroupMakeFriendBack(iq); break;
		case IQ.ACTION_OFFLINENUMBLE: l.getGroupOfflineMessageNumbleBack(iq); break;
		case "joinrequest": l.ReciverNOTIFY_joinrequest(iq); break;
		case "requestprocess": l.ReciverNOTIFY_requestprocess(iq); break;
		case "invite": l.ReciverNOTIFY_invite(iq); break;
		case "inviteprocess": l.ReciverNOTIFY_inviteprocess(iq); break;
		case "personalrequest": l.ReciverNOTIFY_personalrequest(iq); break;
		case "personalrequestagree": l.ReciverNOTIFY_personalrequestagree(iq); break;
		case "personalrequestrefuse": l.ReciverNOTIFY_personalrequestrefuse(iq); break;
		case "personalrequestdelete": l.ReciverNOTIFY_personalrequestdelete(iq); break;
		case "groupchat": l.ReciverGroupChatNotify(iq); break;
		default: break;
		}
	}
}
