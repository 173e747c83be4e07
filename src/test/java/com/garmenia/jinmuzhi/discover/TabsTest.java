/*
 * Drives the ActHost tabs end to end with a logged-in seed user: the discover tab's RadioGroup and
 * ViewPager of plaza lists, the title bar's city and publish buttons, and the entries of the 我
 * tab. page finds a page's list by the pager's child index, and title reads a row's map entry. Two
 * tests synchronize on StandIns.backend to hold the tab data back while the user acts.
 */
package com.garmenia.jinmuzhi.discover;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.login.PasswordChangeActivity;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.ActNativeMessage;
import com.garmenia.jinmuzhi.ui.activity.ZhuanJiaTuanActivity;
import com.garmenia.jinmuzhi.ui.dynamic.PersonDynamicActivity;
import com.garmenia.jinmuzhi.ui.find.AddFriendActivity;
import com.garmenia.jinmuzhi.ui.order.OrderListActivity;
import com.garmenia.jinmuzhi.ui.personal.son_page.SuggestActivity;
import com.garmenia.jinmuzhi.ui.plaza.*;
import com.garmenia.jinmuzhi.ui.yuesao.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The discover (ActivityFragment) and 我 (MineFragment) tabs of ActHost. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private static ListView page(ViewPager pager, int i) {
		// Returning null while the pager has fewer than i + 1 children lets until keep polling
		// instead of throwing.
		return pager.getChildCount() > i ? (ListView) pager.getChildAt(i).findViewById(R.id.plaza_listview) : null;
	}

	private static String title(ListView list, int i) {
		// Rows are Maps, read by their title key.
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString();
	}

	@Test
	public void discoverTabsPapersCityAndPublish() {
		T.login("13800000002", "654321");
		ActHost host = Robolectric.buildActivity(ActHost.class).setup().get();
		host.findViewById(R.id.view_navbottom_discover_rl).performClick();
		RadioGroup tabs = (RadioGroup) host.findViewById(R.id.rg_navi);
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager_activities);
		// Waits for all three tabs to exist and for the first page to hold more than one row.
		assertTrue(T.until(() -> tabs.getChildCount() == 3 && page(pager, 0) != null && page(pager, 0).getCount() > 1));
		assertEquals("同城活动", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		assertEquals("产后第一周怎么吃", title(page(pager, 0), 0));
		// Tapping the first row opens WebActivity with that row's title and a url ending in
		// /paper/1.html.
		page(pager, 0).performItemClick(null, 0, 0);
		Intent web = T.next(host, WebActivity.class);
		assertEquals("产后第一周怎么吃", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/paper/1.html"));

		// Clicking the third radio button moves the pager to item 2.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(T.until(() -> page(pager, 2) != null && page(pager, 2).getCount() == 2));
		pager.setCurrentItem(1);
		// A single pass of until runs the looper, so the page change reaches the radio group.
		T.until(() -> true);
		// The checked id equals 1, the pager index, so the buttons' ids follow their positions.
		assertEquals(1, tabs.getCheckedRadioButtonId());

		View bar = host.findViewById(R.id.titleBar);
		assertEquals("发布", ((Button) bar.findViewById(R.id.btn_right)).getText().toString());
		assertEquals("城市", ((Button) bar.findViewById(R.id.btn_left)).getText().toString());
		// Remembered so that a reload of the page in view can be detected by object identity.
		Object shown = page(pager, 1).getAdapter().getItem(0);
		bar.findViewById(R.id.btn_left).performClick();
		// Choosing the second city, 上海, returns it to the host as the result.
		T.result(host, SelectCityActivity.class, c -> ((ListView) c.findViewById(R.id.plaza_city_list)).performItemClick(null, 1, 1));
		assertEquals("上海", ((Button) bar.findViewById(R.id.btn_left)).getText().toString());
		// Page 2 then holds only the one Shanghai event.
		assertTrue(T.until(() -> page(pager, 2).getCount() == 1 && "外滩亲子绘本会".equals(title(page(pager, 2), 0))));
		assertTrue(T.until(() -> page(pager, 1).getAdapter().getItem(0) != shown)); // the shown tab reloads too

		// A different object at the top of page 0 after the result means the list reloaded.
		Object before = page(pager, 0).getAdapter().getItem(0);
		bar.findViewById(R.id.btn_right).performClick();
		T.result(host, PlazaSendActivity.class, s -> {
			T.text(s, R.id.dynamic_send_content, "外滩绘本会报名了");
			s.findViewById(R.id.btn_right).performClick();
		});
		assertTrue(T.until(() -> page(pager, 0).getAdapter().getItem(0) != before));
	}

	@Test
	public void aCityChosenBeforeTheTabsArriveShowsOnTheButton() {
		T.login("13800000002", "654321");
		View bar;
		synchronized (StandIns.backend) { // holds the tabs back
			ActHost host = Robolectric.buildActivity(ActHost.class).setup().get();
			host.findViewById(R.id.view_navbottom_discover_rl).performClick();
			bar = host.findViewById(R.id.titleBar);
			bar.findViewById(R.id.btn_left).performClick();
			// The city is picked while the tabs' data is still held back.
			T.result(host, SelectCityActivity.class, c -> ((ListView) c.findViewById(R.id.plaza_city_list)).performItemClick(null, 1, 1));
		}
		// Checked right after the block, so the button must show the city chosen before the tabs
		// loaded.
		assertEquals("上海", ((Button) bar.findViewById(R.id.btn_left)).getText().toString());
	}

	@Test
	public void leavingBeforeTheTabsArriveCrashesNothing() {
		T.login("13800000002", "654321");
		ActivityController<ActHost> c = Robolectric.buildActivity(ActHost.class);
		synchronized (StandIns.backend) { // holds the tabs back
			c.setup().get().findViewById(R.id.view_navbottom_discover_rl).performClick();
			// The activity is destroyed while the lock is still held, before the tabs' answers can
			// come.
			c.pause().stop().destroy();
		}
		T.until(() -> false); // lets the held answers come
	}

	@Test
	public void mineTabShowsTheNameAndOpensEachScreen() {
		T.login("13800000001", "123456");
		ActHost host = Robolectric.buildActivity(ActHost.class).setup().get();
		host.findViewById(R.id.view_navbottom_mine_rl).performClick();
		// The 我 tab's views may appear only after the click, so this waits for mine_name; if it
		// never appears, the next line fails.
		T.until(() -> host.findViewById(R.id.mine_name) != null);
		assertEquals("小丽妈妈", ((TextView) host.findViewById(R.id.mine_name)).getText().toString());
		int[] ids = { R.id.mine_orders, R.id.mine_dynamics, R.id.mine_experts, R.id.mine_add_friend,
				R.id.mine_search, R.id.mine_suggest, R.id.mine_password };
		Class<?>[] screens = { OrderListActivity.class, PersonDynamicActivity.class, ZhuanJiaTuanActivity.class,
				AddFriendActivity.class, ActNativeMessage.class, SuggestActivity.class, PasswordChangeActivity.class };
		// Each entry is clicked in turn and the screen it starts is checked with T.next; ids and
		// screens are paired by index.
		for (int i = 0; i < ids.length; i++) {
			host.findViewById(ids[i]).performClick();
			Intent it = T.next(host, screens[i]);
			// Index 1 is the dynamics entry, which must pass the logged-in user, uid 10001, as
			// person.
			if (i == 1) {
				assertEquals("10001", ((MinePerson) it.getSerializableExtra("person")).getUid());
			}
		}
	}
}
