/*
 * Runs one client connection at a time to the IM server and tracks its state. xmppLogin starts a
 * Connection on its own daemon thread; it opens the stream, answers features with SASL PLAIN and
 * then a resource bind, and on the bind result calls logined, which sends presence and flushes
 * queued requests. All writes go through the single out executor, so stanzas leave in queue order.
 * conn, state, pending and seq are guarded by the instance lock, and connected, logined and ended
 * ignore a Connection that is no longer current.
 */
package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.garmenia.androidxmp.XmppConnectionState;
import com.garmenia.androidxmp.XmppData;
import com.garmenia.jinmuzhi.bean.ChatMessage;
import com.garmenia.jinmuzhi.bean.SimpleMessageType;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util.Utils;
import com.garmenia.jinmuzhi.xmpp.pojo.LocalData;

import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 到 IM 服务器的 XMPP 连接：TCP 上的 XML 流，SASL PLAIN（用户名 uid，密码 token），资源绑定，
 * 初始 presence，之后收发 iq 和 message。连接和读取在 "xmpp" 线程上，写在 "xmpp-out" 线程上；
 * 未登录时发出的请求先排队，登录后依次发出。收到的事件经 XmppEventNotifyManager 交给监听者。
 */
public class XmppMSGManager {
	/** 好友等服务的地址 */
	public static final String SNS = "sns.ai";
	private static final String STREAM = "stream:stream";
	private static XmppMSGManager instence;

	/**
	 * One daemon writer thread shared by every Connection: socket writes never block the reader or
	 * callers, and queued tasks run strictly in order.
	 */
	private final ExecutorService out = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xmpp-out");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * XML of requests made while not logged in; it is kept across reconnects of the same user and
	 * dropped when the user changes.
	 */
	private final List<String> pending = new ArrayList<String>();
	private Connection conn;
	private String user;
	private XmppConnectionState state = XmppConnectionState.DISCONNECTED;
	/**
	 * Counter behind nextId, shared by bind ids and outgoing IQs and never reset, so ids stay
	 * distinct for the life of the process.
	 */
	private int seq;

	public static synchronized XmppMSGManager getInstence() {
		if (instence == null) {
			instence = new XmppMSGManager();
		}
		return instence;
	}

	/**
	 * 以 data 的 uid 和 token 登录。同一账号正在连接或已登录时不做什么；换了账号或 token 时先断开旧连接。
	 */
	public synchronized void xmppLogin(Context context, XmppData data) {
		// A non-null conn means connecting or connected, since ended clears it; the same uid and
		// token then keep that connection instead of starting another.
		if (conn != null && TextUtils.equals(conn.data.getUsername(), data.getUsername())
				&& TextUtils.equals(conn.data.getToken(), data.getToken())) {
			return;
		}
		// Only a change of uid drops queued requests; a new token for the same uid keeps them for
		// the new connection.
		if (!TextUtils.equals(user, data.getUsername())) {
			pending.clear();
		}
		user = data.getUsername();
		if (conn != null) {
			conn.close();
		}
		conn = new Connection(data);
		setState(XmppConnectionState.CONNECTING);
		Thread t = new Thread(conn, "xmpp");
		t.setDaemon(true);
		t.start();
	}

	public synchronized boolean isLogined() {
		return state == XmppConnectionState.LOGINED;
	}

	/** 关闭流和连接，通知 XmppLogoutEvent */
	public synchronized void logout() {
		if (conn == null) {
			return;
		}
		final Connection c = conn;
		conn = null;
		// The stream end is queued on out before the close task, so the single writer thread sends
		// it before the socket is shut.
		c.write("</stream:stream>");
		out.execute(new Runnable() {
			@Override
			public void run() {
				c.close();
			}
		});
		// conn is already null, so when the reader thread finishes, ended returns early and no
		// lost event follows the logout event.
		setState(XmppConnectionState.DISCONNECTED);
		XmppEventNotifyManager.getInstence().fire(XmppEventNotifyManager.LOGOUT, null, null);
	}

	/** 加好友请求：iq 的 map 带对方 uid 和验证消息 post，发往 sns.ai；回复到 sendGroupMakeFriendBack */
	public void sendGroupMakeFriend(IQ iq) {
		iq.setType("set");
		iq.setAction(IQ.ACTION_MAKEFRIEND);
		send(iq);
	}

	/** 查询群组离线消息数；回复到 getGroupOfflineMessageNumbleBack */
	public void getGroupMessageOfflineNumble(IQ iq) {
		iq.setType("get");
		iq.setAction(IQ.ACTION_OFFLINENUMBLE);
		send(iq);
	}

	private synchronized void send(IQ iq) {
		// A request with no target goes to SNS and gets a generated id; the third id made, for
		// example, is "jmz3".
		if (iq.getTo() == null) {
			iq.setTo(SNS);
		}
		if (iq.getId() == null) {
			iq.setId(nextId());
		}
		// This check and the drain in logined both hold the instance lock, so a request is either
		// queued before the drain or written after presence, and never lost between them.
		if (state == XmppConnectionState.LOGINED) {
			conn.write(iq.toXML());
		} else {
			pending.add(iq.toXML());
		}
	}

	private synchronized String nextId() {
		return "jmz" + (++seq);
	}

	private void setState(XmppConnectionState s) {
		XmppConnectionState last = state;
		state = s;
		// STATE fires only on a real change, with the new state first and the previous one second.
		if (last != s) {
			XmppEventNotifyManager.getInstence().fire(XmppEventNotifyManager.STATE, s, last);
		}
	}

	private synchronized void connected(Connection c) {
		if (conn == c) {
			setState(XmppConnectionState.CONNECTED);
		}
	}

	private synchronized void logined(Connection c, String jid) {
		if (conn != c) {
			return;
		}
		// Presence goes out before any queued request, and the state becomes LOGINED only after
		// the queue is written, so queued requests stay ahead of new sends.
		c.write("<presence><priority>" + c.data.getPriority() + "</priority></presence>");
		for (String xml : pending) {
			c.write(xml);
		}
		pending.clear();
		setState(XmppConnectionState.LOGINED);
		XmppEventNotifyManager.getInstence().fire(XmppEventNotifyManager.LOGINED, new LocalData(c.data.getUsername(), jid), null);
	}

	/** 连接结束；除了主动断开、认证失败和被挤下线，都通知 XmppConnectionLostEvent */
	private synchronized void ended(Connection c, String error) {
		if (conn != c) {
			return;
		}
		conn = null;
		setState(XmppConnectionState.DISCONNECTED);
		// refused is set for an authentication failure or a conflict, which have already sent
		// their own events, so those cases skip the lost event.
		if (!c.refused) {
			XmppEventNotifyManager.getInstence().fire(XmppEventNotifyManager.LOST, error, null);
		}
	}

	private static String local(String jid) {
		// The part before '@': "u1@host/android" gives "u1", and a jid without '@', or null, is
		// returned as is.
		int at = jid == null ? -1 : jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	private class Connection implements Runnable {
		final XmppData data;
		final Socket socket = new Socket();
		Writer writer;
		boolean authed, refused;
		String bindId;

		Connection(XmppData data) {
			this.data = data;
		}

		@Override
		public void run() {
			String error = "stream closed";
			try {
				// Connect times out after 10 seconds; the writer must exist before connected and
				// openStream run, because every write uses it.
				socket.connect(new InetSocketAddress(data.getHost(), data.getPort()), 10000);
				writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				connected(this);
				XmlPullParser p = Xml.newPullParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				openStream();
				// Depth of the latest stream header, whose direct children are the stanzas. After
				// SASL success, a new header arrives inside the unclosed first one, so the depth
				// moves down one level and stanzas are looked for there.
				int streamDepth = 0;
				for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && STREAM.equals(p.getName())) {
						streamDepth = p.getDepth();
					} else if (ev == XmlPullParser.START_TAG && p.getDepth() == streamDepth + 1) {
						// Elem reads the whole stanza including its end tag, so the loop resumes
						// at the next sibling.
						handle(new Elem(p));
					} else if (ev == XmlPullParser.END_TAG && STREAM.equals(p.getName())) {
						break;
					}
				}
			} catch (Exception e) {
				error = e.toString();
			}
			close();
			ended(this, error);
		}

		void openStream() {
			write("<stream:stream to='" + Utils.escape(data.getDomain())
					+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
		}

		void handle(Elem e) throws IOException {
			XmppEventNotifyManager events = XmppEventNotifyManager.getInstence();
			if (e.name.equals("stream:features")) {
				// The first features offer is answered with SASL PLAIN; features that arrive after
				// success, on the restarted stream, are answered with the resource bind request.
				if (!authed) {
					byte[] plain = ("\0" + data.getUsername() + "\0" + data.getToken()).getBytes("UTF-8");
					write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
							+ Base64.encodeToString(plain, Base64.NO_WRAP) + "</auth>");
				} else {
					bindId = nextId();
					write("<iq type='set' id='" + bindId + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
							+ "<resource>android</resource></bind></iq>");
				}
			} else if (e.name.equals("success")) {
				authed = true;
				openStream();
			} else if (e.name.equals("failure")) {
				refused = true;
				// The reason is the name of the failure's first child element, or not-authorized
				// if it has none.
				events.fire(XmppEventNotifyManager.AUTHFAILED, e.children.isEmpty() ? "not-authorized" : e.children.get(0).name, null);
				close();
			} else if (e.name.equals("stream:error")) {
				if (e.child("conflict") != null) {
					refused = true;
					events.fire(XmppEventNotifyManager.CONFLICT, null, null);
				}
				close();
			} else if (e.name.equals("iq") && e.attr("id").equals(bindId)) {
				Elem bind = e.child("bind");
				Elem jid = bind == null ? null : bind.child("jid");
				if (!e.attr("type").equals("result") || jid == null) {
					throw new IOException("bind failed");
				}
				logined(this, jid.text);
			} else if (e.name.equals("iq")) {
				IQ iq = new IQ(e.attrs.get("from"), e.attrs.get("to"));
				iq.setId(e.attrs.get("id"));
				iq.setType(e.attr("type"));
				for (Elem c : e.children) {
					if (c.name.equals("query")) {
						iq.setAction(c.attrs.get("action"));
						iq.setMap(c.map());
					} else if (c.name.equals("notify")) {
						iq.setNotify(new IQ.Notify(c.attrs.get("type"), c.map()));
					} else if (c.name.equals("error") && !c.children.isEmpty()) {
						iq.setError(c.children.get(0).name);
					}
				}
				// Incoming set and get requests are acknowledged to the sender with an empty
				// result before listeners hear of them.
				if (iq.getType().equals("set") || iq.getType().equals("get")) {
					write("<iq type='result' id='" + Utils.escape(iq.getId()) + "' to='" + Utils.escape(iq.getFrom()) + "'/>");
				}
				events.fire(iq);
			} else if (e.name.equals("message")) {
				boolean group = e.attr("type").equals("groupchat");
				Message m = group ? new GroupMessage() : new Message();
				m.setId(e.attrs.get("id"));
				m.setType(e.attrs.get("type"));
				m.setFrom(e.attrs.get("from"));
				m.setTo(e.attrs.get("to"));
				Elem body = e.child("body");
				m.setBody(body == null ? null : body.text);
				SQLiteDBService.getInstence().saveSMessage(group ? SimpleMessageType.GROUPMESSAGE : SimpleMessageType.CHATMESSAGE, local(m.getFrom()), m.getBody());
				if (group) {
					events.fire(XmppEventNotifyManager.GROUPMESSAGE, m, null);
				} else {
					ChatMessage cm = new ChatMessage();
					cm.setFrom(local(m.getFrom()));
					cm.setTo(local(m.getTo()));
					cm.setContent(m.getBody());
					cm.setDatetime(System.currentTimeMillis());
					events.fire(XmppEventNotifyManager.MESSAGE, m, cm);
				}
			}
		}

		void write(final String xml) {
			out.execute(new Runnable() {
				@Override
				public void run() {
					try {
						writer.write(xml);
						writer.flush();
					} catch (Exception e) {
						// A failed write closes the socket, which makes the reading thread fail
						// and report the connection as ended.
						close();
					}
				}
			});
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** 一个已读完的 XML 元素 */
	private static class Elem {
		final String name;
		final HashMap<String, String> attrs = new HashMap<String, String>();
		final List<Elem> children = new ArrayList<Elem>();
		final String text;

		Elem(XmlPullParser p) throws Exception {
			name = p.getName();
			for (int i = 0; i < p.getAttributeCount(); i++) {
				attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			}
			StringBuilder sb = new StringBuilder();
			// Reads up to this element's own end tag: nested start tags become children, which
			// consume their own end tags. Only direct text is kept, so text inside children is not
			// part of text.
			for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					children.add(new Elem(p));
				} else if (ev == XmlPullParser.TEXT) {
					sb.append(p.getText());
				} else if (ev == XmlPullParser.END_DOCUMENT) {
					throw new EOFException();
				}
			}
			text = sb.toString();
		}

		String attr(String n) {
			String v = attrs.get(n);
			// A missing attribute reads as an empty string, so equals checks on it never hit null.
			return v == null ? "" : v;
		}

		Elem child(String n) {
			for (Elem c : children) {
				if (c.name.equals(n)) {
					return c;
				}
			}
			return null;
		}

		/** 子元素名到其文本 */
		HashMap<String, String> map() {
			HashMap<String, String> m = new HashMap<String, String>();
			for (Elem c : children) {
				// A repeated child name keeps only the last text.
				m.put(c.name, c.text);
			}
			return m;
		}
	}
}
