/*
 * Shared steps for the discover tests. until is the polling step the others build on: it advances
 * the main looper in 20 ms steps and sleeps 20 ms of real time between checks, so both posted
 * main-thread work and answers from other threads get a chance to run. toast, login and result
 * wait through it. login must come first in a test because it calls StandIns.start before the
 * login screen. next and result read what an activity started from its Robolectric shadow.
 */
package com.garmenia.jinmuzhi.discover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test steps. */
final class T {

	/**
	 * Returns true as soon as done holds, or false after about five seconds of wall time or on an
	 * interrupt; callers wrap it in assertTrue when the condition must hold.
	 */
	static boolean until(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			// Idling advances the looper's clock by 20 ms and runs what comes due, so delayed
			// posts fire without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return false;
	}

	static void toast(String text) {
		// The text is also the assertion message, so a failure names the toast that never showed.
		assertTrue(text, until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Logs a seed user in through the password login screen. */
	static void login(String phone, String password) {
		StandIns.start();
		PasswordLoginActivity a = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
		text(a, R.id.phonenumber, phone);
		text(a, R.id.password, password);
		// Calls the login handler with a null view, as a tap would; the step is done once a
		// non-empty token is stored in LoginPref.
		a.Login(null);
		assertTrue(until(() -> !PreferenceUtils.getInstance(a, "LoginPref").getString("token", "").isEmpty()));
	}

	static void text(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
	}

	/** The next screen started by a, checked to be of the given class. */
	static Intent next(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen is returned
		// once.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Runs the screen host started for a result through steps, then hands its result back. */
	static <A extends Activity> void result(Activity host, Class<A> screen, java.util.function.Consumer<A> steps) {
		ShadowActivity.IntentForResult ifr = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(screen.getName(), ifr.intent.getComponent().getClassName());
		A a = Robolectric.buildActivity(screen, ifr.intent).setup().get();
		steps.accept(a);
		// The steps must end the screen, for example by submitting, before its result code and
		// intent are delivered to the host.
		assertTrue(until(a::isFinishing));
		shadowOf(host).receiveResult(ifr.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** A finger drag over v by dy pixels (down > 0). */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts one third down the view and an upward drag starts two thirds
		// down; with a height of 900, for example, the down drag starts at 300 and the up drag at
		// 600.
		int x = v.getWidth() / 2, y = v.getHeight() / 3 + (dy < 0 ? v.getHeight() / 3 : 0);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of a tenth of dy each, 10 ms apart, followed by the up event at 120 ms, give
		// the list a gradual gesture.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
