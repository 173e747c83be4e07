/*
 * Stand-in for the app's IM server (XMPP on NetTools.BaseImUrl:5222, domain "ai"), which can't be had.
 * Plain JDK, on 127.0.0.1. It speaks the part of XMPP the app uses: the stream, SASL PLAIN (user =
 * uid, password = token, checked by the token checker given to the constructor, e.g. the backend
 * stand-in's checkToken), resource binding (uid@ai/resource; a second login of the same uid closes
 * the first with a conflict stream error), presence, and routing of <message to='uid@ai'> to that
 * user, or keeping it until the user is back (chat messages are then delivered on presence, group
 * messages are only counted). The app's own iq to sns.ai, <query xmlns='jinmuzhi:sns' action='...'>
 * with one child element per value:
 *  - makefriend (uid = the other user, post = message): answered with a result; the other user, if
 *    connected, gets <notify xmlns='jinmuzhi:sns' type='personalrequest'> with uid = requester, post,
 *    and name/avatar when a user-info lookup is set;
 *  - agreefriend (uid = the requester; the agreeing client may add name, avatar): only for a pending
 *    request; the requester, if connected, gets a personalrequestagree notify with uid = the agreeing
 *    user, name, avatar; the optional friends hook (e.g. the backend's addFriends) is called;
 *  - offlinenumble: answered with <numble> = group messages kept for this user.
 * Errors are type='error' iq with the query echoed. Notices are iq type='set' from sns.ai.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class ImServer {
	static final String NS = "jinmuzhi:sns", SNS = "sns.ai";

	private final int port;
	private final BiPredicate<String, String> tokens;
	private Function<String, Map<String, String>> userInfo = uid -> null;
	private BiConsumer<String, String> onFriends = (a, b) -> { };
	private ServerSocket server;
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private final Set<String> requests = ConcurrentHashMap.newKeySet(); // "requester>target"
	private final Map<String, List<String[]>> kept = new ConcurrentHashMap<>(); // uid -> {type, xml}
	private final AtomicInteger ids = new AtomicInteger();

	/** Port 0 picks a free one (see getPort); tokens.test(uid, token) decides who may log in. */
	public ImServer(int port, BiPredicate<String, String> tokens) {
		this.port = port;
		this.tokens = tokens;
	}

	/** uid -> map with name and avatar (or null), put into the notices a user's requests cause. */
	public void setUserInfo(Function<String, Map<String, String>> userInfo) {
		this.userInfo = userInfo;
	}

	/** Called with (requester, agreeing user) when a friend request is agreed. */
	public void setOnFriends(BiConsumer<String, String> onFriends) {
		this.onFriends = onFriends;
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("jinmuzhi.media.host", "127.0.0.1")));
		final ServerSocket ss = server;
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Session s = new Session(ss.accept());
					Thread c = new Thread(s::run, "im-standin");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "im-standin-accept");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
			server = null;
			for (Session s : online.values()) {
				s.close();
			}
			online.clear();
		}
	}

	public int getPort() {
		return server != null ? server.getLocalPort() : port;
	}

	/** True while a session of this uid is bound. */
	public boolean isOnline(String uid) {
		return online.containsKey(uid);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	static String local(String jid) {
		int at = jid == null ? -1 : jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/** A fully read element: name, attributes, children, text. */
	static class Elem {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<Elem> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		Elem(XMLStreamReader r) throws Exception {
			name = r.getLocalName();
			for (int i = 0; i < r.getAttributeCount(); i++) {
				attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
			for (int ev = r.next(); ev != XMLStreamConstants.END_ELEMENT; ev = r.next()) {
				if (ev == XMLStreamConstants.START_ELEMENT) {
					children.add(new Elem(r));
				} else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
					text.append(r.getText());
				}
			}
		}

		String attr(String n) {
			return attrs.getOrDefault(n, "");
		}

		Elem child(String n) {
			return children.stream().filter(c -> c.name.equals(n)).findFirst().orElse(null);
		}

		String childText(String n) {
			Elem c = child(n);
			return c == null ? "" : c.text.toString().trim();
		}
	}

	class Session {
		final Socket socket;
		Writer out;
		String uid, jid;
		boolean authed;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XMLInputFactory f = XMLInputFactory.newInstance();
				f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
				f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				XMLStreamReader r = f.createXMLStreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				int depth = 0, streamDepth = -1;
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT) {
						depth++;
						if (r.getLocalName().equals("stream:stream")) {
							streamDepth = depth;
							open();
						} else if (depth == streamDepth + 1) {
							handle(new Elem(r));
							depth--;
						}
					} else if (ev == XMLStreamConstants.END_ELEMENT) {
						if (depth-- == streamDepth) {
							send("</stream:stream>");
							break;
						}
					}
				}
			} catch (Exception e) {
				// the client went away or sent bad XML: drop the session
			}
			close();
		}

		/** A stream (re)opens: header and the features of the stage reached. */
		void open() {
			send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='ai' id='s"
					+ ids.incrementAndGet() + "' version='1.0'><stream:features>"
					+ (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
							: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
					+ "</stream:features>");
		}

		void handle(Elem e) {
			if (e.name.equals("auth") && !authed) {
				String[] p = new String[0];
				try {
					p = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
				} catch (IllegalArgumentException bad) {
					// not Base64: refused below
				}
				if (p.length == 3 && !p[1].isEmpty() && tokens.test(p[1], p[2])) {
					authed = true;
					uid = p[1];
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure></stream:stream>");
					close();
				}
			} else if (!authed) {
				send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (e.name.equals("iq") && e.child("bind") != null && jid == null) {
				String res = e.child("bind").childText("resource");
				jid = uid + "@ai/" + (res.isEmpty() ? "s" + ids.incrementAndGet() : res);
				Session old = online.put(uid, this);
				if (old != null) {
					old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					old.close();
				}
				send("<iq type='result' id='" + esc(e.attr("id")) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
						+ esc(jid) + "</jid></bind></iq>");
			} else if (jid == null) {
				send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (e.name.equals("presence")) {
				List<String[]> mine = kept.getOrDefault(uid, new ArrayList<>());
				synchronized (mine) {
					for (String[] m : new ArrayList<>(mine)) {
						if (!m[0].equals("groupchat")) {
							send(m[1]);
							mine.remove(m);
						}
					}
				}
			} else if (e.name.equals("message")) {
				String to = local(e.attr("to")), type = e.attr("type");
				String xml = "<message type='" + esc(type) + "' id='" + esc(e.attr("id")) + "' from='" + esc(jid)
						+ "' to='" + esc(e.attr("to")) + "'><body>" + esc(e.childText("body")) + "</body></message>";
				Session s = online.get(to);
				if (s != null) {
					s.send(xml);
				} else if (!to.isEmpty()) {
					List<String[]> list = kept.computeIfAbsent(to, k -> new ArrayList<>());
					synchronized (list) {
						list.add(new String[] { type, xml });
					}
				}
			} else if (e.name.equals("iq") && (e.attr("type").equals("set") || e.attr("type").equals("get"))) {
				Elem q = e.child("query");
				String action = q == null ? "" : q.attr("action");
				Map<String, String> map = new LinkedHashMap<>();
				if (q != null) {
					q.children.forEach(c -> map.put(c.name, c.text.toString()));
				}
				String other = map.getOrDefault("uid", "");
				String result = "<query xmlns='" + NS + "' action='" + esc(action) + "'/>";
				String error = null;
				if (!SNS.equals(e.attr("to")) || q == null) {
					error = "service-unavailable";
				} else if (action.equals("makefriend")) {
					if (other.isEmpty() || other.equals(uid)) {
						error = "bad-request";
					} else {
						requests.add(uid + ">" + other);
						notify(other, "personalrequest", map);
					}
				} else if (action.equals("agreefriend")) {
					if (!requests.remove(other + ">" + uid)) {
						error = "item-not-found";
					} else {
						onFriends.accept(other, uid);
						notify(other, "personalrequestagree", map);
					}
				} else if (action.equals("offlinenumble")) {
					List<String[]> mine = kept.getOrDefault(uid, new ArrayList<>());
					synchronized (mine) {
						result = "<query xmlns='" + NS + "' action='offlinenumble'><numble>"
								+ mine.stream().filter(m -> m[0].equals("groupchat")).count() + "</numble></query>";
					}
				} else {
					error = "feature-not-implemented";
				}
				send("<iq type='" + (error == null ? "result" : "error") + "' id='" + esc(e.attr("id")) + "' from='" + SNS
						+ "' to='" + esc(jid) + "'>" + result + (error == null ? ""
								: "<error type='cancel'><" + error + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>")
						+ "</iq>");
			}
		}

		/**
		 * Passes a notice from this user on to user "to" if connected: uid = this user, the request's
		 * other values, then name and avatar from the user-info lookup where the request gave none.
		 */
		void notify(String to, String type, Map<String, String> values) {
			Session s = online.get(to);
			if (s == null) {
				return;
			}
			Map<String, String> n = new LinkedHashMap<>(values);
			n.put("uid", uid);
			Map<String, String> info = userInfo.apply(uid);
			if (info != null) {
				for (String k : new String[] { "name", "avatar" }) {
					if (n.get(k) == null && info.get(k) != null) {
						n.put(k, info.get(k));
					}
				}
			}
			StringBuilder sb = new StringBuilder("<iq type='set' id='n" + ids.incrementAndGet() + "' from='" + SNS
					+ "' to='" + esc(s.jid) + "'><notify xmlns='" + NS + "' type='" + type + "'>");
			n.forEach((k, v) -> sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
			s.send(sb.append("</notify></iq>").toString());
		}

		/** Writes to this session; a failed write ends it. */
		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (uid != null) {
				online.remove(uid, this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
