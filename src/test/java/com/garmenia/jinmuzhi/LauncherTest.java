/*
 * Checks, under Robolectric, that the package's launch intent names ActLogin. It then checks that
 * the screen opened from it has the phone and code fields and the send-code and login buttons with
 * their exact labels.
 */
package com.garmenia.jinmuzhi;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.garmenia.jinmuzhi.ui.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherIntentOpensLoginWithPhoneCodeAndButtons() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garmenia.jinmuzhi");
		assertEquals(ActLogin.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so the layout exists before
		// the views are looked up.
		ActLogin login = Robolectric.buildActivity(ActLogin.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.et_phonenum) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_yanzheng) instanceof EditText);
		assertEquals("获取验证码", ((Button) login.findViewById(R.id.btn_send)).getText().toString());
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
	}
}
