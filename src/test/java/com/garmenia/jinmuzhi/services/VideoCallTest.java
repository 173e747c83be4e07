/*
 * Exercises the video-call flow under Robolectric: VideoCallSDKHelper's init, login, logout and
 * error reporting, then MyVideoActivity for outgoing and incoming calls, including its timeouts,
 * ringing, vibration, notification and camera switch, and finally the CallFailReason table. Every
 * test drives the main looper by hand through idle and idleFor. Delayed work, such as the 10 s
 * outgoing cancel or the 50 s incoming hang-up, therefore fires only when the fake clock is moved.
 * setUp gives shadowed media players media info and records each player created. The shared
 * listener appends "in" or "no" to logins, so a test can compare the whole sequence of login
 * outcomes as one string.
 */
package com.garmenia.jinmuzhi.services;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.videocall.CallFailReason;
import com.garmenia.jinmuzhi.ui.videocall.MyVideoActivity;
import com.garmenia.jinmuzhi.ui.videocall.VideoCallSDKHelper;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	private Application app;
	/**
	 * Login outcomes in arrival order: "[in]" means exactly one successful login, and "[]" means
	 * the listener was never called.
	 */
	private final List<String> logins = new ArrayList<String>();
	/**
	 * Every MediaPlayer created during the test, filled by the create listener in setUp. The
	 * incoming-call test expects exactly one, and expects it to be playing.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final VideoCallSDKHelper.OnLoginedListener listener = new VideoCallSDKHelper.OnLoginedListener() {
		public void onLogined() {
			logins.add("in");
		}

		public void onNoLogined() {
			logins.add("no");
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ShadowMediaPlayer needs media info for a data source before it can be prepared. This
		// provider answers every source with a 600000 ms duration and a 0 ms preparation delay, so
		// playback can start without extra looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static void idle() {
		// Runs everything already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Advances the paused main looper clock by ms, running every post whose time falls inside
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Logs in to the video SDK as a caller would before a call. */
	private VideoCallSDKHelper login(String uid) {
		VideoCallSDKHelper helper = VideoCallSDKHelper.getInstance(app);
		helper.setmOnLoginedListener(listener);
		// The second argument asks initCCP to log in too; the test that passes false expects the
		// listener never to be called.
		helper.initCCP(uid, true);
		// Drains the main looper so any posted SDK result reaches the listener before the caller
		// inspects logins.
		idle();
		return helper;
	}

	/**
	 * Builds MyVideoActivity as an outgoing video call to number through full setup, and returns
	 * the controller so a test can later pause and stop it.
	 */
	private ActivityController<MyVideoActivity> call(String number) {
		Intent i = new Intent(app, MyVideoActivity.class).putExtra(MyVideoActivity.EXTRA_OUTGOING_CALL, true)
				.putExtra(MyVideoActivity.EXTRA_CALL_NUMBER, number)
				.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO);
		ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class, i).setup();
		idle();
		return c;
	}

	/**
	 * Builds MyVideoActivity as an incoming video call with a fixed call id and caller, which puts
	 * it on the ringing screen.
	 */
	private MyVideoActivity incoming() {
		Intent i = new Intent(app, MyVideoActivity.class).putExtra("com.ccp.phone.callId", "in-1")
				.putExtra("com.ccp.phone.caller", "u70")
				.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO);
		MyVideoActivity a = Robolectric.buildActivity(MyVideoActivity.class, i).setup().get();
		idle();
		return a;
	}

	private static void click(MyVideoActivity a, int id) {
		// The idle after the click lets handlers posted by the click run before the test asserts.
		a.findViewById(id).performClick();
		idle();
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Returns the first broadcast the app sent with this action, or null if none matches. Callers
	 * that read an extra straight from the result fail with a NullPointerException when the
	 * broadcast is missing.
	 */
	private Intent broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void initWithoutLoginInitialisesOnceAndStaysOut() {
		VideoCallSDKHelper helper = VideoCallSDKHelper.getInstance(app);
		helper.setmOnLoginedListener(listener);
		helper.initCCP("u71", false);
		idle();
		// A second init for the same uid must neither log in nor break the initialised SDK.
		helper.initCCP("u71", false);
		idle();
		assertTrue(ECDevice.isInitialized());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void loginReportsLoginedAndGivesTheCallManager() {
		login("u72");
		assertEquals("[in]", logins.toString());
		assertSame(ECDevice.getECVoIPCallManager(), VideoCallSDKHelper.mEcVoIPCallManager);
	}

	@Test
	public void failedConnectReportsNoLogined() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connect attempt fails, so the listener reports "no" instead
		// of "in".
		shadowOf(cm).setActiveNetworkInfo(null);
		login("u73");
		assertEquals("[no]", logins.toString());
	}

	@Test
	public void invalidParametersToastAndBroadcastError() {
		// An empty uid is refused: the helper shows a toast, broadcasts ACTION_SDK_CONNECT with
		// error -1, and still calls onNoLogined.
		login("");
		assertEquals("注册参数错误，请检查", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, broadcast(VideoCallSDKHelper.ACTION_SDK_CONNECT).getIntExtra("error", 0));
		assertEquals("[no]", logins.toString());
	}

	@Test
	public void logoutBroadcastsLogout() {
		login("u74").logout(app);
		idle();
		assertNotNull(broadcast(VideoCallSDKHelper.ACTION_LOGOUT));
	}

	@Test
	public void outgoingCallAnsweredRunsTimerAndHangUpCloses() {
		// The uid is saved under LoginPref before the chat screen is built, as it would be for a
		// signed-in user.
		PreferenceUtils.getInstance(app, "LoginPref").put("uid", "u75");
		UserBean user = new UserBean();
		user.setUserId("u76");
		ChartActivity chat = Robolectric.buildActivity(ChartActivity.class,
				new Intent(app, ChartActivity.class).putExtra("toChatUser", user)).setup().get();
		TextView video = chat.findViewById(R.id.btn_right);
		assertEquals("视频", video.getText().toString());
		video.performClick();
		idle();
		// The video button only starts an activity; its recorded intent is replayed below to build
		// the call screen with the same extras.
		Intent i = shadowOf(chat).getNextStartedActivity();
		assertEquals("u76", i.getStringExtra(MyVideoActivity.EXTRA_CALL_NUMBER));
		MyVideoActivity a = Robolectric.buildActivity(MyVideoActivity.class, i).setup().get();
		idle();
		assertFalse(a.isFinishing());
		// The far end answers through the SDK call manager, using the call id the activity keeps
		// in its private mCallId field.
		ECDevice.getECVoIPCallManager().acceptCall(ReflectionHelpers.<String>getField(a, "mCallId"));
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Video_layout).getVisibility());
		Chronometer timer = a.findViewById(R.id.chronometer);
		// 11 s is past the 10 s no-answer limit, so the call staying open proves the answer
		// stopped that timeout. The fake clock moves only through idleFor, so a chronometer base
		// set at answer time sits exactly 11000 ms behind elapsedRealtime.
		idleFor(11000);
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals(11000, SystemClock.elapsedRealtime() - timer.getBase());
		click(a, R.id.video_stop);
		assertTrue(a.isFinishing());
	}

	@Test
	public void outgoingCallWithoutResponseCancelsAfterTenSeconds() {
		login("u77");
		// With the SDK's call listener cleared, no answer or failure event reaches the activity,
		// which leaves only its own timeout to end the call.
		ECDevice.getECVoIPCallManager().setOnVoIPCallListener(null);
		MyVideoActivity a = call("u78").get();
		// After 9900 ms the call is still open; the next 100 ms reaches 10000 ms, when the cancel
		// fires.
		idleFor(9900);
		assertFalse(a.isFinishing());
		idleFor(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedCallShowsItsReason() {
		login("u79");
		// An empty number makes the call fail. notice_tips then shows the reason text, and the
		// activity finishes.
		MyVideoActivity a = call("").get();
		assertEquals("对方不在线或号码不存在", ((TextView) a.findViewById(R.id.notice_tips)).getText().toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void incomingCallRingsVibratesAndAcceptConnects() {
		login("u80");
		MyVideoActivity a = incoming();
		// One player is created on arrival and is ringing, the phone vibrates, and the cancel
		// button is hidden until the call is answered.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertEquals(View.GONE, a.findViewById(R.id.video_botton_cancle).getVisibility());
		click(a, R.id.video_botton_begin);
		// Answering stops the ring and cancels the vibration, shows the video layout, and marks
		// the helper as calling.
		assertFalse(players.get(0).isPlaying());
		assertTrue(shadowOf(vibrator()).isCancelled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.Video_layout).getVisibility());
		assertTrue(VideoCallSDKHelper.getInstance(app).isCalling);
	}

	@Test
	public void incomingHangUpBeforeAnswerRejectsAndCloses() {
		login("u81");
		MyVideoActivity a = incoming();
		// Hanging up before answering closes the screen, stops the vibration, and leaves isCalling
		// false.
		click(a, R.id.video_stop);
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(vibrator()).isCancelled());
		assertFalse(VideoCallSDKHelper.getInstance(app).isCalling);
	}

	@Test
	public void incomingUnansweredHangsUpAfterFiftySeconds() {
		login("u82");
		MyVideoActivity a = incoming();
		// 49900 ms keeps the ringing screen open; 100 ms more reaches 50000 ms, when the
		// unanswered call is hung up.
		idleFor(49900);
		assertFalse(a.isFinishing());
		idleFor(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingDuringCallPostsNotification() {
		login("u83");
		ActivityController<MyVideoActivity> c = call("u84");
		// The call is answered through the SDK before the activity is paused and stopped. The
		// notification checked below is the one under CCP_NOTIFICATOIN_ID_CALLING, posted once the
		// activity leaves the foreground during a call.
		ECDevice.getECVoIPCallManager().acceptCall("far-end");
		idle();
		c.pause().stop();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("正在视频通话中，点击返回通话",
				shadowOf(nm).getNotification(MyVideoActivity.CCP_NOTIFICATOIN_ID_CALLING).tickerText.toString());
	}

	@Test
	public void cameraSwitchCyclesCameras() {
		login("u85");
		MyVideoActivity a = incoming();
		click(a, R.id.video_botton_begin);
		// Each click after answering flips cameraCurrentlyLocked between 1 and 0 and shows a toast
		// naming the camera now in use.
		click(a, R.id.camera_switch);
		assertEquals(1, a.cameraCurrentlyLocked);
		assertEquals("已切换到前置摄像头", ShadowToast.getTextOfLatestToast());
		click(a, R.id.camera_switch);
		assertEquals(0, a.cameraCurrentlyLocked);
		assertEquals("已切换到后置摄像头", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callFailReasonTable() {
		// Each listed code has its own string. The two other codes checked, 175000 and 0, both get
		// the generic ec_voip_call_fail.
		assertEquals(R.string.ec_voip_calling_refuse, CallFailReason.getCallFailReason(175603));
		assertEquals(R.string.ec_voip_calling_busy, CallFailReason.getCallFailReason(175486));
		assertEquals(R.string.ec_voip_call_fail_no_pay_account, CallFailReason.getCallFailReason(175710));
		assertEquals(R.string.ec_voip_call_fail, CallFailReason.getCallFailReason(175000));
		assertEquals(R.string.ec_voip_call_fail, CallFailReason.getCallFailReason(0));
	}
}
