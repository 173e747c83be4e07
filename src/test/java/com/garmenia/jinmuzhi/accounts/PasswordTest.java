/*
 * Drives the password screens against the shared servers. Each step types into fields, calls a
 * button handler directly, and waits for the expected toast or started activity. Login is checked
 * field by field before the server rejects a wrong password. Registration goes from phone to code
 * to password and ends at ActHost with a valid token. Forgotten and changed passwords are both
 * checked by logging in afterwards, where only the new password works. Each test uses its own
 * phone numbers, so users it creates do not collide with those of other tests on the same servers.
 */
package com.garmenia.jinmuzhi.accounts;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.login.PasswordChangeActivity;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.login.PasswordRegisterActivity1;
import com.garmenia.jinmuzhi.login.PasswordRegisterActivity2;
import com.garmenia.jinmuzhi.login.PasswordRegisterActivity3;
import com.garmenia.jinmuzhi.login.PasswordUnRemenberActivity1;
import com.garmenia.jinmuzhi.login.PasswordUnRemenberActivity2;
import com.garmenia.jinmuzhi.login.PasswordUnRemenberActivity3;
import com.garmenia.jinmuzhi.ui.ActHost;

import org.junit.Test;

import java.time.Duration;

import wst.webview.NoticDetailAcitvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, register, forgotten and changed password. */
public class PasswordTest extends Acc {

	@Test
	public void loginChecksEachFieldThenTheServerRefusesAWrongPassword() {
		// Cases follow the order of the checks: empty phone, a 10-digit phone, a password of one
		// space (treated as empty), 5 characters, 17 characters, then a well-formed 7-character
		// password that the server refuses. So the accepted length is 6 to 16.
		String[][] cases = { { "", "123456", "电话不能为空！" }, { "1380000000", "123456", "请输入正确的手机号！" },
				{ "13800000002", " ", "密码不能为空！" }, { "13800000002", "12345", "密码不能小于6位！" },
				{ "13800000002", "12345678901234567", "密码不能大于16位！" }, { "13800000002", "1234567", "密码错误" } };
		for (String[] c : cases) {
			PasswordLoginActivity a = login(c[0], c[1]);
			toast(c[2]);
			// A refused login keeps the screen open.
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void loginOpensHostAndKeepsThePassword() {
		opens(login("13800000003", "888888"), ActHost.class);
		assertEquals("10003", prefs().getString("uid", ""));
		// A successful login stores the password as typed.
		assertEquals("888888", prefs().getString("Login_upwd", ""));
		MyApplication.getInstance().setUserBean(null);
		assertEquals("王医生", MyApplication.getInstance().getShortVcard().getName()); // the card is back on return
	}

	@Test
	public void registerTakesANewPhoneCheckedCodeAndPassword() {
		PasswordRegisterActivity1 r1 = open(PasswordRegisterActivity1.class);
		type(r1, R.id.phonenumber, "13800000001");
		r1.GetCode(null);
		// This number is already registered, so the code request is refused and no screen opens.
		toast("该手机号已注册");
		type(r1, R.id.phonenumber, "13700030201");
		r1.GetCode(null);
		Intent i = next(r1);
		// The code screen receives the code the server sent, as the verifyCode extra.
		assertEquals(StandIns.backend.lastCode("13700030201"), i.getStringExtra("verifyCode"));
		PasswordRegisterActivity2 r2 = open(PasswordRegisterActivity2.class, i);
		TextView time = (TextView) r2.findViewById(R.id.time), resend = (TextView) r2.findViewById(R.id.time_text);
		// The resend countdown starts at 60 with resend disabled.
		assertEquals("60", time.getText().toString());
		assertFalse(resend.isEnabled());
		type(r2, R.id.code, "1234567");
		r2.Register(null);
		toast("验证码错误,请重新输入！");
		// Moving the main looper's clock 61 s runs the whole countdown, after which the resend
		// link shows its label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送验证码", resend.getText().toString());
		resend.performClick();
		toast("验证码发送成功！");
		// A resend restarts the countdown at 60, and lastCode now holds the new code.
		assertEquals("60", time.getText().toString());
		type(r2, R.id.code, StandIns.backend.lastCode("13700030201"));
		r2.Register(null);
		PasswordRegisterActivity3 r3 = open(PasswordRegisterActivity3.class, next(r2));
		r3.UserAgreement(null);
		Intent agreement = next(r3);
		assertEquals(NoticDetailAcitvity.class.getName(), agreement.getComponent().getClassName());
		// The agreement link opens the notice screen on BaseHtml.
		assertEquals(HttpUrls.BaseHtml, agreement.getStringExtra("url"));
		type(r3, R.id.password, "12345");
		r3.Start(null);
		toast("密码不能小于6位！");
		type(r3, R.id.password, "abc12345");
		r3.Start(null);
		opens(r3, ActHost.class);
		// The uid and token saved after registration must be accepted by the backend.
		assertTrue(StandIns.backend.checkToken(prefs().getString("uid", ""), prefs().getString("token", "")));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterACodeAndTwoMatchingEntries() throws Exception {
		signUp("13700030301", "old1234");
		PasswordUnRemenberActivity1 f1 = open(PasswordUnRemenberActivity1.class);
		type(f1, R.id.phonenumber, "13700030399");
		f1.GetCode(null);
		// An unknown number is refused before any code is sent.
		toast("该手机号未注册");
		type(f1, R.id.phonenumber, "13700030301");
		f1.GetCode(null);
		PasswordUnRemenberActivity2 f2 = open(PasswordUnRemenberActivity2.class, next(f1));
		type(f2, R.id.code, StandIns.backend.lastCode("13700030301"));
		f2.ReSetPassword(null);
		PasswordUnRemenberActivity3 f3 = open(PasswordUnRemenberActivity3.class, next(f2));
		type(f3, R.id.password, "new1234");
		type(f3, R.id.password1, "new12345");
		f3.ReSetPassword(null);
		// The two entries must match, so 7 and 8 characters that differ are refused first.
		toast("两次密码不同！");
		type(f3, R.id.password1, "new1234");
		f3.ReSetPassword(null);
		opens(f3, ActHost.class);
		// After the reset, the old password is rejected.
		login("13700030301", "old1234");
		toast("密码错误");
		opens(login("13700030301", "new1234"), ActHost.class);
	}

	@Test
	public void changeChecksRulesAndTheOldPasswordThenOnlyTheNewOneWorks() throws Exception {
		signUp("13700030401", "first11");
		// The change screen is opened with this phone and password already saved in LoginPref.
		save("13700030401", "first11");
		PasswordChangeActivity a = open(PasswordChangeActivity.class);
		// Cases follow the order of the checks: empty old password, empty new password, a
		// 5-character new password, confirmation mismatch, the server refusing a wrong old
		// password, then success.
		String[][] cases = { { "", "second22", "second22", "密码不能为空！" }, { "first11", "", "second22", "新密码不能为空！" },
				{ "first11", "12345", "12345", "新密码不能小于6位！" }, { "first11", "second22", "second23", "两次输入的新密码不同！" },
				{ "wrong11", "second22", "second22", "原密码错误" }, { "first11", "second22", "second22", "密码修改成功！" } };
		for (String[] c : cases) {
			type(a, R.id.password, c[0]);
			type(a, R.id.password1, c[1]);
			type(a, R.id.password2, c[2]);
			a.confirm(null);
			toast(c[3]);
		}
		// Only the successful change finishes the screen.
		assertTrue(a.isFinishing());
		// The saved password is replaced by the new one.
		assertEquals("second22", prefs().getString("Login_upwd", ""));
		login("13700030401", "first11");
		toast("密码错误");
		opens(login("13700030401", "second22"), ActHost.class);
	}
}
