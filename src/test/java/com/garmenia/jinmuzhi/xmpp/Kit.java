/*
 * Shared helpers for the XMPP tests. They cover HTTP calls to the backend's account actions,
 * saving a user the way the login screens do, and opening activities or BackgroundService under
 * Robolectric. They also provide two probes: Ear, which records listener events, and Peer, a
 * second XMPP user on a raw socket. Everything opened is queued in ends, so a test's teardown can
 * undo it in the order it was opened. waitFor is the one wait used throughout: it alternates
 * advancing the main looper and sleeping, so both posted UI work and real network threads make
 * progress.
 */
package com.garmenia.jinmuzhi.xmpp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.base.IXmppNotify;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.pojo.LocalData;
import com.garmenia.jinmuzhi.xmpp.service.BackgroundService;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager.ALConnectionType;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALNetworkChangedListener;

import org.robolectric.Robolectric;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Waiting, accounts, a raw-socket second user and a listener that notes what it hears. */
final class Kit {
	/** What each test opened, ended after it (activities destroyed, services stopped, listeners removed). */
	static final List<Runnable> ends = new ArrayList<>();

	/** Runs the main looper (its clock 20 ms on a turn) until c holds, at most 8 s. */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Each turn advances the looper by 20 ms of fake time and sleeps 20 ms of real time, then
		// checks c. The deadline is wall-clock, so a condition that never holds fails with "timed
		// out" after about 8 s instead of hanging.
		for (long end = System.currentTimeMillis() + 8000; ; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (c.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** login.action over HTTP: {uid, token}. */
	static String[] login(String phone, String pwd) throws Exception {
		// The password is DES-encrypted with a fixed key and URL-encoded, so the encrypted text
		// survives as one form value.
		return post("login", "username=" + phone + "&passwd=" + URLEncoder.encode(DES.encryptDES(pwd, "YOUR_KEY"), "UTF-8"));
	}

	/** A new user (registerCode, then setPassword): {uid, token}. */
	static String[] register(String phone, String pwd) throws Exception {
		// The registerCode reply is ignored; only setPassword's reply supplies the new uid and
		// token.
		post("registerCode", "type=1&username=" + phone);
		return post("setPassword", "username=" + phone + "&passwd=" + URLEncoder.encode(DES.encryptDES(pwd, "YOUR_KEY"), "UTF-8"));
	}

	static String[] post(String action, String form) throws Exception {
		// setDoOutput turns the request into a POST, and reading the input stream sends it.
		HttpURLConnection c = (HttpURLConnection) new URL(NetTools.makeUrl(action + ".action")).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(UTF_8));
		// If the reply has no data object, getJSONObject gives null and the next line throws
		// NullPointerException.
		JSONObject d = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data");
		return new String[] { d.getString("uid"), d.getString("token") };
	}

	/** The saved user, as the login screens leave it. */
	static void saveUser(String phone, String pwd, String uid, String token) {
		PreferenceUtils p = PreferenceUtils.getInstance(MyApplication.getInstance(), "LoginPref");
		p.put("Login_uname", phone);
		// The plain password is stored here, not the encrypted form that login sends.
		p.put("Login_upwd", pwd);
		p.put("uid", uid);
		p.put("token", token);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Queuing destroy keeps the activity from outliving its test.
		ends.add(c::destroy);
		return c.get();
	}

	static BackgroundService service(Intent intent) {
		// Creates the service and delivers one start command with flags 0 and start id 1, as a
		// single start would; the intent may be null.
		org.robolectric.android.controller.ServiceController<BackgroundService> c = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		ends.add(c::destroy);
		return c.get();
	}

	static Ear ear() {
		Ear e = new Ear();
		// The ear is registered with the process-wide notify manager, so it hears every event
		// until its removal runs from ends.
		XmppEventNotifyManager.getInstence().registerListener(e);
		ends.add(() -> XmppEventNotifyManager.getInstence().unRegisterListener(e));
		return e;
	}

	/** A listener noting each event it gets as a short line. */
	static class Ear implements IXmppNotify, ALNetworkChangedListener {
		/**
		 * Events may be added from a thread other than the test thread, so the list is
		 * copy-on-write and on is volatile.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();
		volatile boolean on = true;

		public boolean XmppIsCallbackEnable() {
			// When on is false the ear reports itself disabled; the listener test flips this to
			// check that disabled ears are skipped.
			return on;
		}

		public String XmppGetItemName() {
			return "ear";
		}

		public void XmppLoginedEvent(LocalData d) {
			got.add("logined " + d.getJid());
		}

		public void XmppLogoutEvent() {
			got.add("logout");
		}

		public void XmppAuthFailedEvent(String e) {
			got.add("authfailed " + e);
		}

		public void sendGroupMakeFriendBack(IQ iq) {
			got.add("makefriend " + iq.getType() + " " + iq.getError());
		}

		public void getGroupOfflineMessageNumbleBack(IQ iq) {
			// Reads the "numble" entry of the reply's map; a missing entry appears as "numble
			// null".
			got.add("numble " + iq.getMap().get("numble"));
		}

		public void onDataConnectionEstablished(ALConnectionType t) {
			got.add("up " + t);
		}

		public void onDataConnectionLost() {
			got.add("lost");
		}
	}

	/** A second user on a raw socket: stream, PLAIN auth, bind, presence; all it reads piles up in in. */
	static class Peer implements Closeable {
		final StringBuffer in = new StringBuffer();
		final Socket s;
		final Writer w;

		Peer(String uid, String token) throws Exception {
			// A null jinmuzhi.media.host property makes Socket resolve the loopback address.
			s = new Socket(System.getProperty("jinmuzhi.media.host"), 5222);
			w = new OutputStreamWriter(s.getOutputStream(), UTF_8);
			// The reader thread appends everything received to in until the stream ends or the
			// socket is closed. As a daemon, it never keeps the JVM alive.
			Thread t = new Thread(() -> {
				try {
					Reader r = new InputStreamReader(s.getInputStream(), UTF_8);
					char[] b = new char[4096];
					for (int n; (n = r.read(b)) > 0;) {
						in.append(b, 0, n);
					}
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			// The stream header goes out twice, once at the start and again after SASL success,
			// because XMPP needs a new stream after authentication.
			String open = "<stream:stream to='ai' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
			send(open);
			await("PLAIN");
			// PLAIN credentials are an empty authorisation id, then uid and token, each preceded
			// by a NUL character, all in Base64.
			send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
					+ Base64.getEncoder().encodeToString(("\0" + uid + "\0" + token).getBytes(UTF_8)) + "</auth>");
			await("<success");
			send(open);
			await("<bind");
			// Binding a resource and sending initial presence make this user available; "</jid>"
			// marks the bind reply.
			send("<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq><presence/>");
			await("</jid>");
		}

		void send(String xml) throws Exception {
			w.write(xml);
			w.flush();
		}

		void await(String part) throws InterruptedException {
			// Searches everything read so far, not only new text, so a part seen earlier matches
			// at once.
			waitFor(() -> in.indexOf(part) >= 0);
		}

		public void close() throws java.io.IOException {
			// Closing the socket also ends the reader thread through its caught exception.
			s.close();
		}
	}
}
