/*
 * Checks the host screen, its cleanup and the DES helper. A direct login post gives a uid and
 * token, and ActHost is expected to fill in the user's card and friends from them. Destroying
 * ActHost must leave none of its own receivers registered. encryptDES output must decrypt with the
 * servers' key.
 */
package com.garmenia.jinmuzhi.accounts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostAndDesTest extends Acc {

	@Test
	public void hostFetchesTheUserCardAndFriendsIntoContacts() throws Exception {
		JSONObject s = JSON.parseObject(post("login", "username", "13800000001", "passwd", DES.encryptDES("123456", "YOUR_KEY"))).getJSONObject("data");
		// With uid and token in the preferences, ActHost starts as if a login had just finished.
		prefs().put("uid", s.getString("uid"));
		prefs().put("token", s.getString("token"));
		open(ActHost.class);
		until(() -> "小丽妈妈".equals(MyApplication.getInstance().getUserBean().getName()));
		assertEquals("小丽妈妈", prefs().getString("username", ""));
		assertTrue(prefs().getString("avatar", "").endsWith("/avatar/10001.png"));
		// The contacts table holds exactly two users, 10003 among them.
		until(() -> SQLiteDBService.getInstence().getUserBeanList().size() == 2);
		assertNotNull(SQLiteDBService.getInstence().getUserBeanByUseruId("10003"));
	}

	@Test
	public void destroyedHostLeavesNoReceiverRegistered() {
		Robolectric.buildActivity(ActHost.class).setup().destroy();
		// Receivers are matched by their enclosing class, so any inner or anonymous receiver
		// declared in ActHost counts.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver.getClass().getEnclosingClass() == ActHost.class));
	}

	@Test
	public void desTextOpensWithTheServersKey() throws Exception {
		String text = DES.encryptDES("密码abc123", "YOUR_KEY");
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// A DES key is 8 bytes, so the first 8 bytes of the key's UTF-8 form are used. The system
		// property lets a run supply the servers' key and falls back to the literal passed to
		// encryptDES.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(System.getProperty("standin.des.key", "YOUR_KEY").getBytes("UTF-8"), 0, 8, "DES"));
		// The output must be Base64 of DES/ECB/PKCS5 ciphertext. Mixing Chinese and ASCII also
		// checks that UTF-8 survives the round trip.
		assertEquals("密码abc123", new String(c.doFinal(Base64.getDecoder().decode(text)), "UTF-8"));
	}
}
