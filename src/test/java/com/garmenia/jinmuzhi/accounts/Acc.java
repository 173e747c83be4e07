/*
 * Abstract base for the account tests. It starts the shared servers once per class and clears the
 * database before each test. Its static helpers drive screens one step at a time. Replies from the
 * servers come back on other threads, so until keeps running queued main-thread work and checking
 * a condition every 20 ms, and fails the test after 5 s. toast, next and opens are built on until.
 * login, save and signUp set up accounts through the screens, the LoginPref preferences, or direct
 * HTTP posts.
 */
package com.garmenia.jinmuzhi.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the account tests: the stand-ins, waiting on the main looper, screens and toasts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Acc {

	@BeforeClass
	public static void servers() {
		// StandIns.start returns at once after its first call, so later test classes reuse the
		// running servers.
		StandIns.start();
	}

	@Before
	public void freshDatabase() {
		SQLiteDBService.clear(); // a static left by an earlier test holds that test's application
	}

	static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Waits through until rather than one sleep, so main-thread work still runs during the
		// pause.
		until(() -> System.currentTimeMillis() > end);
	}

	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so it gets one last look after 5 s,
			// and then the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset makes a later toast() with the same text wait for a new toast instead of
		// matching this one.
		ShadowToast.reset();
	}

	/** The next activity a started, waiting for it. */
	static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		// A one-item array lets the lambda hand back the intent it found. getNextStartedActivity
		// removes the intent it returns, so each started activity is seen once.
		until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void opens(Activity a, Class<?> screen) {
		// Checks only the target class of the next started intent.
		assertEquals(screen.getName(), next(a).getComponent().getClassName());
	}

	static <T extends Activity> T open(Class<T> screen, Intent i) {
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** PasswordLoginActivity with this phone and password, Login pressed. */
	static PasswordLoginActivity login(String phone, String pw) {
		PasswordLoginActivity a = open(PasswordLoginActivity.class);
		type(a, R.id.phonenumber, phone);
		type(a, R.id.password, pw);
		// Calls the click handler directly with a null view, as the button would.
		a.Login(null);
		return a;
	}

	static PreferenceUtils prefs() {
		// The tests read uid, token, username, avatar and Login_upwd back from this same file.
		return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication(), "LoginPref");
	}

	static void save(String phone, String pw) {
		prefs().put("Login_uname", phone);
		prefs().put("Login_upwd", pw);
	}

	/** A form post to the backend stand-in (for setting up users), the body back. */
	static String post(String action, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Arguments alternate key and value, and only values are URL-encoded. "username",
			// "138", "type", "1" becomes username=138&type=1. An odd count throws on the missing
			// value.
			form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUrls.BaseUrl + action + ".action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Registers phone with password pw on the stand-in. */
	static void signUp(String phone, String pw) throws Exception {
		// A code is requested first, then the password is set DES-encrypted. A reply without
		// "result":"1" fails the test.
		post("registerCode", "username", phone, "type", "1");
		assertTrue(post("setPassword", "username", phone, "passwd", DES.encryptDES(pw, "YOUR_KEY")).contains("\"result\":\"1\""));
	}
}
