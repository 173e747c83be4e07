/*
 * End-to-end tests of sign-in, friend requests, incoming messages, offline counts and connectivity
 * for the XMPP client. They run the app's screens and BackgroundService under Robolectric after
 * StandIns.start and a cleared SQLiteDBService. Kit supplies the HTTP account calls, the Peer
 * second user and the Ear listener. Every activity, service and listener a test opens is queued in
 * Kit.ends and undone in down, followed by a logout of the shared XmppMSGManager. host and
 * signedIn reproduce what the login screens leave behind: a saved user, ActHost, and the
 * BackgroundService it asks to start.
 */
package com.garmenia.jinmuzhi.xmpp;

import static com.garmenia.jinmuzhi.xmpp.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.bean.SimpleMessage;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.ActLogin;
import com.garmenia.jinmuzhi.ui.ActNativeMessage;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.find.ActAddFriend;
import com.garmenia.jinmuzhi.ui.find.AddFriendActivity;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class XmppFriendsTest {
	/**
	 * One client manager for the whole process; its login state carries across tests unless logout
	 * runs.
	 */
	static final XmppMSGManager X = XmppMSGManager.getInstence();

	@Before
	public void up() throws Exception {
		StandIns.start();
		SQLiteDBService.clear();
		// Logging out here as well means a test's first isLogined check reflects only what that
		// test did.
		X.logout();
	}

	@After
	public void down() {
		// Undo steps run in the order they were queued, then the list is emptied for the next
		// test.
		for (Runnable r : ends) {
			r.run();
		}
		ends.clear();
		X.logout();
	}

	/**
	 * A friend request carries the target uid and the message text as map entries.
	 */
	static IQ request(String uid, String post) {
		IQ iq = new IQ();
		HashMap<String, String> m = new HashMap<>();
		m.put("uid", uid);
		m.put("post", post);
		iq.setMap(m);
		return iq;
	}

	/** ActHost, as the login screens open it, and the BackgroundService it starts. */
	static ActHost host() throws Exception {
		// Robolectric only records a startService call, so the recorded intent is polled for and
		// then run through service() to actually start BackgroundService.
		ActHost h = open(ActHost.class, null);
		// A one-slot array lets the lambda hand the intent it found back out.
		Intent[] s = new Intent[1];
		waitFor(() -> (s[0] = shadowOf(h).getNextStartedService()) != null);
		service(s[0]);
		return h;
	}

	/** host() for the saved user me, once XMPP is signed in and the contacts are loaded. */
	static ActHost signedIn(String phone, String pwd, String[] me) throws Exception {
		saveUser(phone, pwd, me[0], me[1]);
		// Clearing contactsAdapter lets the wait below see when this ActHost has loaded contacts,
		// rather than an adapter left from an earlier test.
		MyApplication.contactsAdapter = null;
		ActHost h = host();
		waitFor(() -> X.isLogined() && MyApplication.contactsAdapter != null);
		return h;
	}

	@Test
	public void actLoginSignsInToXmppWithUidAndToken() throws Exception {
		// Empty uid and token: ActLogin has to obtain them itself before the XMPP sign-in, which
		// is confirmed by user 10001 being online.
		saveUser("13800000001", "123456", "", "");
		ActLogin a = open(ActLogin.class, null);
		waitFor(X::isLogined);
		assertTrue(StandIns.im.isOnline("10001"));
		assertEquals(ActHost.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Register and forgotten password end the same way: the saved user, then ActHost and its service. */
	@Test
	public void passwordLoginAfterAnotherUsersSmsLoginOpensActHostWhoseServiceSignsTheNewUserIn() throws Exception {
		ActLogin sms = open(ActLogin.class, null);
		((EditText) sms.findViewById(R.id.et_phonenum)).setText("13800000001");
		// The previous code lets the wait detect when the send button produced a new one.
		String before = StandIns.backend.lastCode("13800000001");
		sms.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !java.util.Objects.equals(before, StandIns.backend.lastCode("13800000001")));
		((EditText) sms.findViewById(R.id.et_yanzheng)).setText(StandIns.backend.lastCode("13800000001"));
		sms.findViewById(R.id.btn_login).performClick();
		waitFor(() -> StandIns.im.isOnline("10001"));
		PasswordLoginActivity p = open(PasswordLoginActivity.class, null);
		((EditText) p.findViewById(R.id.phonenumber)).setText("13800000002");
		((EditText) p.findViewById(R.id.password)).setText("654321");
		p.Login(null);
		waitFor(p::isFinishing); // after it has closed the ActHost before, as a login does
		assertEquals(ActHost.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// The ActHost that the password login started is played out through host(); its service
		// must sign in 10002 and end 10001's session.
		host();
		waitFor(() -> StandIns.im.isOnline("10002") && !StandIns.im.isOnline("10001"));
	}

	@Test
	public void wrongTokenIsRefusedAndReported() throws Exception {
		// A saved token that does not match draws a not-authorized failure, which reaches the ear,
		// and nobody is left signed in.
		saveUser("13800000001", "123456", "10001", "nottoken");
		Ear ear = ear();
		service(null);
		waitFor(() -> ear.got.contains("authfailed not-authorized"));
		assertFalse(X.isLogined());
		assertFalse(StandIns.im.isOnline("10001"));
	}

	@Test
	public void addFriendLogsInFirstAndTheOtherUserGetsTheRequest() throws Exception {
		String[] me = login("13800000001", "123456"), other = login("13800000002", "654321");
		saveUser("13800000001", "123456", me[0], me[1]);
		try (Peer peer = new Peer(other[0], other[1])) {
			AddFriendActivity f = open(AddFriendActivity.class, null);
			((EditText) f.findViewById(R.id.filter_edit)).setText("乐乐");
			f.findViewById(R.id.seach_cancle).performClick();
			ListView list = f.findViewById(R.id.seach_card_listView);
			waitFor(() -> list.getAdapter() != null);
			// The row at the header count is the first search result below any list headers. Its
			// add button starts ActAddFriend, and that recorded intent is reused to open it.
			list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.adapter_btn_add).performClick();
			ActAddFriend a = open(ActAddFriend.class, shadowOf(f).getNextStartedActivity());
			View ok = a.findViewById(R.id.btn_right);
			ok.performClick();
			// An empty message is refused before any network check.
			assertEquals("请输入验证消息", ShadowToast.getTextOfLatestToast().trim());
			((EditText) a.findViewById(R.id.et_post)).setText("我是<小丽>&'");
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With the default network inactive, the send is refused with a no-network toast.
			shadowOf(cm).setDefaultNetworkActive(false);
			ok.performClick();
			assertEquals("无网络连接", ShadowToast.getTextOfLatestToast().trim());
			shadowOf(cm).setDefaultNetworkActive(true);
			// The client is still signed out here, so the next send has to sign in before the
			// request goes out.
			assertFalse(X.isLogined());
			ok.performClick();
			waitFor(a::isFinishing);
			assertEquals("请求发送成功", ShadowToast.getTextOfLatestToast());
			assertTrue(X.isLogined());
			// The token in use after that sign-in differs from the one login() returned, showing
			// the screen's sign-in replaced it.
			assertNotEquals(me[1], MyApplication.getInstance().getPerferceMap().get("token"));
			// The message arrives XML-escaped, with <, >, & and ' each replaced by its entity.
			peer.await("<post>我是&lt;小丽&gt;&amp;&apos;</post>");
			assertTrue(peer.in.toString().contains("type='personalrequest'><uid>10001</uid>"));
		}
	}

	/** New users on both sides, so no seed user's friends change. */
	@Test
	public void agreementReachesActHostWhichStoresTheContact() throws Exception {
		String[] me = register("13906060001", "606001"), other = register("13906060002", "606002");
		ActHost h = signedIn("13906060001", "606001", me);
		assertNull(h.sqliteDBService.getUserBeanByUseruId(other[0]));
		try (Peer peer = new Peer(other[0], other[1])) {
			X.sendGroupMakeFriend(request(other[0], "你好"));
			peer.await("personalrequest");
			// The peer agrees by sending an agreefriend query naming this user's uid.
			peer.send("<iq type='set' id='a' to='sns.ai'><query xmlns='jinmuzhi:sns' action='agreefriend'><uid>" + me[0] + "</uid></query></iq>");
			waitFor(() -> h.sqliteDBService.getUserBeanByUseruId(other[0]) != null);
		}
		UserBean u = h.sqliteDBService.getUserBeanByUseruId(other[0]);
		// The stored contact has the jid uid@ai and the new user's generated display name.
		assertEquals(other[0] + "@ai", u.getJid());
		assertEquals("用户0002", u.getName());
	}

	@Test
	public void receivedMessagesMakeOneConversationThatSearchFindsAndOpens() throws Exception {
		String[] me = login("13800000001", "123456"), other = login("13800000002", "654321");
		ActHost h = signedIn("13800000001", "123456", me);
		try (Peer peer = new Peer(other[0], other[1])) {
			peer.send("<message type='chat' id='m1' to='10001@ai'><body>在吗</body></message>"
					+ "<message type='chat' id='m2' to='10001@ai'><body>明天来家里看宝宝</body></message>");
			// Two messages from one sender must add up to two unread and, as checked next, make
			// only one conversation row.
			waitFor(() -> h.sqliteDBService.getSMessageList().stream().mapToInt(SimpleMessage::getNotReadNumble).sum() == 2);
		}
		assertEquals(1, h.sqliteDBService.getSMessageList().size());
		ActNativeMessage a = open(ActNativeMessage.class, null);
		EditText search = a.findViewById(R.id.et_search);
		ListView list = a.findViewById(R.id.listview);
		// The first search matches message content. The second matches the sender's name, and its
		// row shows the newer message.
		search.setText("看宝宝");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("乐乐");
		SimpleMessage row = (SimpleMessage) list.getAdapter().getItem(0);
		assertEquals("乐乐妈妈 明天来家里看宝宝", row.getName() + " " + row.getContent());
		// Clicking the row opens ChartActivity for sender 10002.
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", ((UserBean) chat.getSerializableExtra("toChatUser")).getUid());
	}

	@Test
	public void actHostAsksTheOfflineGroupCountOnceTheCardLoads() throws Exception {
		String[] me = register("13906060003", "606003"), other = login("13800000003", "888888");
		try (Peer peer = new Peer(other[0], other[1])) {
			// The group message is sent while this user is offline. The peer waits for the reply
			// to its own count query before closing, so the server has handled the message before
			// ActHost starts.
			peer.send("<message type='groupchat' id='g' to='" + me[0] + "@ai'><body>群消息</body></message>"
					+ "<iq type='get' id='n' to='sns.ai'><query xmlns='jinmuzhi:sns' action='offlinenumble'/></iq>");
			peer.await("</numble>");
		}
		saveUser("13906060003", "606003", me[0], me[1]);
		Ear ear = ear();
		host();
		// Once ActHost has loaded, it asks for the offline group count, and the single waiting
		// message is reported as "numble 1".
		waitFor(() -> ear.got.contains("numble 1"));
	}

	@Test
	public void connectivityChangesReachListenersAndTheServiceSignsInAgain() throws Exception {
		String[] me = login("13800000001", "123456");
		saveUser("13800000001", "123456", me[0], me[1]);
		Ear ear = ear();
		// The ear also listens for network changes; its removal is queued like the rest.
		ALConnectionManager.AddNetworkChangedListener(ear);
		ends.add(() -> ALConnectionManager.removeNetworkChangedListener(ear));
		service(null);
		waitFor(X::isLogined);
		// Signing out by hand means a later signed-in state can come only from the service
		// reacting to the network returning.
		X.logout();
		MyApplication app = MyApplication.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network followed by the connectivity broadcast must be reported as "lost",
		// with no sign-in.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ear.got.contains("lost"));
		assertFalse(X.isLogined());
		// A connected Wi-Fi network must be reported as "up WIFI", and the service must sign in
		// again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ear.got.contains("up WIFI") && X.isLogined());
	}

	@Test
	public void onlyRegisteredEnabledListenersHearEventsWhenDelivered() throws Exception {
		// on stays enabled, off is disabled, gone is removed before sign-in, and late is removed
		// after sign-in but before logout.
		Ear on = ear(), off = ear(), gone = ear(), late = ear();
		off.on = false;
		XmppEventNotifyManager.getInstence().unRegisterListener(gone);
		String[] me = login("13800000002", "654321");
		saveUser("13800000002", "654321", me[0], me[1]);
		service(null);
		waitFor(() -> on.got.contains("logined 10002@ai/android") && late.got.contains("logined 10002@ai/android"));
		assertTrue(off.got.isEmpty());
		off.on = true;
		X.logout();
		XmppEventNotifyManager.getInstence().unRegisterListener(late);
		// off is enabled again before logout, so it hears only the logout; late no longer hears
		// anything, and gone never did.
		waitFor(() -> off.got.contains("logout"));
		assertTrue(on.got.contains("logout"));
		assertFalse(late.got.contains("logout"));
		assertTrue(gone.got.isEmpty());
	}

	/** Requests made before login wait for it; a reply of either kind reaches sendGroupMakeFriendBack. */
	@Test
	public void queuedRequestsGoOutAfterLoginAndErrorsAreRead() throws Exception {
		String[] me = login("13800000003", "888888");
		saveUser("13800000003", "888888", me[0], me[1]);
		Ear ear = ear();
		service(null);
		waitFor(X::isLogined);
		X.logout();
		// These two requests are queued while signed out. The one to the user's own uid 10003
		// comes back as a bad-request error, and the other as a result whose error is null.
		X.sendGroupMakeFriend(request("10003", "自己"));
		X.sendGroupMakeFriend(request("10001", "你好"));
		// Nothing has been sent or answered before the next sign-in.
		assertFalse(ear.got.toString().contains("makefriend"));
		// A second service start signs in again, and the queued requests then go out.
		service(null);
		waitFor(() -> ear.got.contains("makefriend error bad-request") && ear.got.contains("makefriend result null"));
	}
}
