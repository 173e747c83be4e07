/*
 * Drives the SMS login screen through its main paths: requesting a code and its 60-second resend
 * countdown, rejecting a bad phone number or a wrong code, auto-login with saved credentials, and
 * routing a push intent to a chat, group or discussion screen after login. Each test opens
 * ActLogin with an optional intent and types into its fields. It then waits on the main looper and
 * checks what the screen leaves behind: toasts, started activities, login preferences, the
 * per-user SQLite data, and the codes that StandIns.backend has issued.
 */
package com.garmenia.jinmuzhi.accounts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.ActLogin;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.groupchat.ActDiscussChat;
import com.garmenia.jinmuzhi.ui.groupchat.ActGroupChat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wst.webview.NoticDetailAcitvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActLogin: SMS login, its checks, the saved user's auto-login and push routing. */
public class SmsLoginTest extends Acc {

	@Test
	public void codeCountdownBindLoginStoresUserFriendsAndOpensHost() throws Exception {
		ActLogin a = open(ActLogin.class);
		type(a, R.id.et_phonenum, "13800000001");
		Button send = (Button) a.findViewById(R.id.btn_send);
		// The code issued before the click may be null; String.valueOf turns that into "null", so
		// the wait below ends only once a new code has been issued.
		String before = StandIns.backend.lastCode("13800000001");
		send.performClick();
		until(() -> !String.valueOf(before).equals(StandIns.backend.lastCode("13800000001")));
		assertFalse(send.isEnabled());
		assertEquals("重发送（60）", send.getText().toString());
		// Advancing the main looper 61 seconds of virtual time takes the 60-second countdown past
		// zero without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals("重发验证码", send.getText().toString());
		type(a, R.id.et_yanzheng, StandIns.backend.lastCode("13800000001"));
		a.findViewById(R.id.btn_login).performClick();
		opens(a, ActHost.class);
		// Checks the manifest launch mode of ActHost, not the flags on the intent that was
		// started.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, a.getPackageManager().getActivityInfo(new ComponentName(a, ActHost.class), 0).launchMode);
		assertEquals("小丽妈妈", prefs().getString("Login_nickname", ""));
		assertTrue(StandIns.backend.checkToken(prefs().getString("uid", ""), prefs().getString("token", "")));
		// The friend list is stored after the login answer arrives, so the test waits for it
		// instead of checking it once.
		until(() -> SQLiteDBService.getInstence().getUserBeanList().size() == 2);
	}

	@Test
	public void badPhoneEmptyCodeAndRefusedCodeStay() {
		ActLogin a = open(ActLogin.class);
		// Ten digits starting with 2, so the send button refuses it before any request is made.
		type(a, R.id.et_phonenum, "2380000000");
		a.findViewById(R.id.btn_send).performClick();
		toast("请输入正确的手机号");
		type(a, R.id.et_phonenum, "13700030101");
		// The phone is now valid but the code field is still empty, so login stops at the code
		// check.
		a.findViewById(R.id.btn_login).performClick();
		toast("请输入验证码");
		a.findViewById(R.id.btn_send).performClick();
		until(() -> StandIns.backend.lastCode("13700030101") != null);
		type(a, R.id.et_yanzheng, "1234567");
		a.findViewById(R.id.btn_login).performClick();
		toast("验证不正确");
		assertFalse(a.isFinishing());
		// A refused code must leave the screen open and start nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyPhoneIsToldAfterComingBackFromTheAgreement() {
		ActivityController<ActLogin> c = Robolectric.buildActivity(ActLogin.class).setup();
		c.get().findViewById(R.id.yonghu_xieyi).performClick();
		opens(c.get(), NoticDetailAcitvity.class);
		// Runs the lifecycle of coming back from the agreement screen, so the empty-phone check is
		// made by a screen that was stopped and restarted.
		c.pause().stop().restart().start().resume();
		c.get().findViewById(R.id.btn_login).performClick();
		toast("请输入用户名");
	}

	@Test
	public void savedUserLogsInAgainOrIsForgottenWhenRefused() {
		// Saved credentials make ActLogin log in on its own as soon as it opens, without typing.
		save("13800000002", "654321");
		opens(open(ActLogin.class), ActHost.class);
		assertEquals("10002", prefs().getString("uid", ""));
		save("13800000002", "wrong1");
		ActLogin a = open(ActLogin.class);
		toast("密码错误");
		// The default "x" tells a missing key apart from one that was cleared: the result is ""
		// only if the key is still present and empty.
		assertEquals("", prefs().getString("Login_uname", "x"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void pushOpensStoredChatGroupOrDiscussElseHost() {
		// Opens the database of user 10001 through the service first, then writes the group row
		// straight into jinmuzhi_10001.db so that g7 is a known group.
		SQLiteDBService.initLoginUserId("10001");
		SQLiteDBService.getInstence().getMyGroupBygroupId("g7");
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("jinmuzhi_10001.db", 0, null);
		db.execSQL("INSERT INTO mygroup(groupid, name) VALUES('g7', '妈妈群')");
		db.close();
		save("13800000001", "123456");
		// Each row is push type, target id, state extra and expected screen; 10099 and g8 are not
		// stored, so they fall back to ActHost.
		Object[][] cases = { { "chat", "10002", null, ChartActivity.class }, { "chat", "10099", null, ActHost.class },
				{ "gchat", "g7", null, ActGroupChat.class }, { "gchat", "g7", "0", ActDiscussChat.class },
				{ "gchat", "g8", "0", ActHost.class } };
		for (Object[] c : cases) {
			ActLogin a = open(ActLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActLogin.class)
					.putExtra("type", (String) c[0]).putExtra("id", (String) c[1]).putExtra("state", (String) c[2]));
			List<Intent> started = new ArrayList<Intent>();
			// Login starts ActHost and the push starts its own screen, so two started intents are
			// collected in whatever order they arrive.
			until(() -> {
				Intent i = shadowOf(a).getNextStartedActivity();
				if (i != null) {
					started.add(i);
				}
				return started.size() == 2;
			});
			// Takes whichever of the two is not ActHost; in the fallback cases both are ActHost
			// and either one is used.
			Intent routed = ActHost.class.getName().equals(started.get(0).getComponent().getClassName()) ? started.get(1) : started.get(0);
			assertEquals(((Class<?>) c[3]).getName(), routed.getComponent().getClassName());
			if (c[3] == ChartActivity.class) {
				assertEquals("10002", ((UserBean) routed.getSerializableExtra("toChatUser")).getUid());
				pause(1000);
				// After a further second no third activity may start, so the chat is opened only
				// once.
				assertNull("one login, one route", shadowOf(a).getNextStartedActivity());
			}
		}
	}

	@Test
	public void pushWithNoSavedUserSendsNoLoginThenRoutesAfterThePhoneLogin() {
		// Empty saved credentials leave nothing to log in with automatically.
		save("", "");
		ActLogin a = open(ActLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActLogin.class)
				.putExtra("type", "chat").putExtra("id", "10002"));
		pause(500);
		// With no user, no login is attempted, so no toast of any login result can appear.
		assertNull("no login without a user", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phonenum, "13800000001");
		a.findViewById(R.id.btn_send).performClick();
		until(() -> StandIns.backend.lastCode("13800000001") != null);
		type(a, R.id.et_yanzheng, StandIns.backend.lastCode("13800000001"));
		a.findViewById(R.id.btn_login).performClick();
		List<String> started = new ArrayList<String>();
		until(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			// add always returns true, so the wait ends once ChartActivity is among the screens
			// started after the phone login.
			return i != null && started.add(i.getComponent().getClassName()) && started.contains(ChartActivity.class.getName());
		});
	}
}
