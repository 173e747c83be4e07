/*
 * Checks the local stores directly, without screens: the dynamics and plaza tables of
 * SQLiteActivityDBHelper, built on the Robolectric application context, and the
 * SharePreferenceManager singleton. The dynamic helper builds DynamicBeans with fixed comment and
 * praise counts, so a round trip can be checked field by field. Each test writes, overwrites by
 * id, then reads back and asserts order, grouping and counts.
 */
package com.garmenia.jinmuzhi.discover;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.bean.dynamic.DynamicBean;
import com.garmenia.jinmuzhi.bean.plaza.ActivityBean;
import com.garmenia.jinmuzhi.sqlite.SQLiteActivityDBHelper;
import com.garmenia.jinmuzhi.sqlite.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** SQLiteActivityDBHelper's dynamics and plaza rows, and SharePreferenceManager. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * The comment count of 2 and praised value of 1 are fixed, while id, content, time and sender
	 * vary per row.
	 */
	private static DynamicBean dynamic(String id, String content, long time, String uid) {
		DynamicBean d = new DynamicBean();
		d.setId(id);
		d.setContent(content);
		d.setDatetime(time);
		d.setCommentcount(2);
		d.setPraised(1);
		MinePerson sender = new MinePerson();
		sender.setUid(uid);
		d.setSender(sender);
		return d;
	}

	@Test
	public void dynamicsAreKeptBySenderNewestFirstAndUpdatedById() {
		SQLiteActivityDBHelper db = new SQLiteActivityDBHelper(RuntimeEnvironment.getApplication());
		// The sender uids are 10001, 10001 and 10002, although all three are inserted under 10001;
		// the second insert rewrites id 1 with new content under an empty key.
		db.insertDynamic(Arrays.asList(dynamic("1", "满月", 1714528800000L, "10001"),
				dynamic("2", "洗澡", 1714746600000L, "10001"), dynamic("3", "翻身", 1714812000000L, "10002")), "10001");
		db.insertDynamic(Collections.singletonList(dynamic("1", "满月啦", 1714528800000L, "10001")), "");
		List<DynamicBean> mine = db.queryDynamic("10001");
		// The query for 10001 returns only that sender's two rows, and 洗澡 at 1714746600000 comes
		// ahead of 满月啦 at 1714528800000 because it is later.
		assertEquals(2, mine.size());
		assertEquals("洗澡", mine.get(0).getContent());
		assertEquals("满月啦", mine.get(1).getContent());
		assertEquals(1714528800000L, mine.get(1).getDatetime());
		assertEquals(2, mine.get(1).getCommentcount());
		// An empty uid puts id 3, the newest of all three, first, and null yields all three rows.
		assertEquals("3", db.queryDynamic("").get(0).getId());
		assertEquals(3, db.queryDynamic(null).size());
	}

	@Test
	public void plazaRowsAreKeptByTypeAndUpdatedById() {
		SQLiteActivityDBHelper db = new SQLiteActivityDBHelper(RuntimeEnvironment.getApplication());
		List<ActivityBean> list = new ArrayList<ActivityBean>();
		for (String id : new String[] { "7", "8" }) {
			ActivityBean a = new ActivityBean();
			a.setId(id);
			a.setTitle("讲堂" + id);
			list.add(a);
		}
		db.insertPlaza(list, "妈妈大讲堂");
		db.insertPlaza(list.subList(0, 1), "同城活动"); // the same id moves to the other type
		List<ActivityBean> mama = db.queryPlaza("妈妈大讲堂"), local = db.queryPlaza("同城活动");
		// After the move, 妈妈大讲堂 keeps only id 8 and 同城活动 holds id 7, and the total of two shows
		// that no duplicate row was left.
		assertEquals("8", mama.get(0).getId());
		assertEquals("7", local.get(0).getId());
		assertEquals(2, mama.size() + local.size());
		// A type with no rows gives an empty list, not null.
		assertTrue(db.queryPlaza("育儿百科").isEmpty());
	}

	@Test
	public void preferencesSaveGetRemoveCleanAndTellListeners() {
		SharePreferenceManager sp = SharePreferenceManager.getInstence();
		List<String> changed = new ArrayList<String>();
		// The listener records each changed key in order, so the list can show one callback per
		// save.
		SharedPreferences.OnSharedPreferenceChangeListener l = (p, key) -> changed.add(key);
		sp.registerOnSharePreferenceChangerListener(l);
		assertTrue(sp.saveStringValue("s", "文"));
		assertTrue(sp.saveIntValue("i", 3));
		assertTrue(sp.saveBooleanValue("b", true));
		// 1L << 40 is 1099511627776, beyond the int range, which shows that longs are stored
		// whole.
		assertTrue(sp.saveLongValue("l", 1L << 40));
		assertTrue(sp.saveFloatValue("f", 1.5f));
		assertTrue(sp.saveSetValue("set", new HashSet<String>(Arrays.asList("a", "b"))));
		assertEquals("文", sp.getStringValue("s", null));
		assertEquals(3, sp.getIntValue("i", 0));
		assertTrue(sp.getBooleanValue("b", false));
		assertEquals(1L << 40, sp.getLongValue("l", 0));
		assertEquals(1.5f, sp.getFloatValue("f", 0), 0);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), sp.getSetValue("set", null));
		// Six saves gave six notifications, in the order of the saves.
		assertEquals(Arrays.asList("s", "i", "b", "l", "f", "set"), changed);
		sp.removeValue("s");
		assertEquals("无", sp.getStringValue("s", "无"));
		sp.unregisterOnSharePreferenceChangerListener(l);
		sp.saveIntValue("i", 4);
		// removeValue added a seventh key, and the save after unregistering added none, so the
		// count stays at 7.
		assertEquals(7, changed.size());
		sp.cleanSharePreference();
		// After cleaning, both getters return their zero defaults, so the sum is 0.
		assertEquals(0, sp.getIntValue("i", 0) + sp.getLongValue("l", 0));
	}
}
