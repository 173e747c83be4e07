/*
 * Exercises single screens reached from the 我 tab, plus four web-page activities, each under
 * Robolectric. The screens are built directly with Robolectric.buildActivity and driven by clicks
 * and T.text. Their outcomes are read from toasts through T.toast, from the next started intent
 * through T.next, from StandIns.backend, or from the app's SQLite store. The web-page test calls
 * no login and checks the same load, link, title and back behaviour on each activity in a
 * table-driven loop.
 */
package com.garmenia.jinmuzhi.discover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.bean.Group;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActNativeMessage;
import com.garmenia.jinmuzhi.ui.ActWebView;
import com.garmenia.jinmuzhi.ui.activity.ZhuanJiaTuanActivity;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.find.*;
import com.garmenia.jinmuzhi.ui.groupchat.*;
import com.garmenia.jinmuzhi.ui.order.ShouyeAdvItem;
import com.garmenia.jinmuzhi.ui.personal.son_page.SuggestActivity;
import com.garmenia.jinmuzhi.ui.yuesao.*;
import com.garmenia.views.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wst.webview.NoticDetailAcitvity;

/** The screens the 我 tab opens, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void suggestionNeedsTextThenReachesTheBackendAndCloses() {
		T.login("13800000001", "123456");
		SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// Submitting with the field empty must toast and leave the screen open.
		s.findViewById(R.id.tv_suggest_submit).performClick();
		T.toast("请输入内容");
		assertFalse(s.isFinishing());
		String text = "希望增加夜间服务" + System.nanoTime();
		T.text(s, R.id.et_suggest_content, text);
		s.findViewById(R.id.tv_suggest_submit).performClick();
		T.toast("提交成功");
		assertTrue(s.isFinishing());
		// The backend records what was posted, and contains matches the unique nanoTime text.
		assertTrue(StandIns.backend.suggestions.toString().contains(text));
	}

	@Test
	public void expertsAreStoredAsContactsAndATapOpensTheChat() {
		T.login("13800000001", "123456");
		ZhuanJiaTuanActivity z = Robolectric.buildActivity(ZhuanJiaTuanActivity.class).setup().get();
		ListView list = (ListView) z.findViewById(R.id.kefu_listView);
		assertTrue(T.until(() -> list.getCount() == 1));
		// The expert list is also written to local contacts, where it is read back by uid 10003.
		assertEquals("王医生", SQLiteDBService.getInstence().getUserBeanByUseruId("10003").getName());
		// A tap at position 0 opens ChartActivity with that expert as toChatUser.
		list.performItemClick(null, 0, 0);
		assertEquals("10003", ((UserBean) T.next(z, ChartActivity.class).getSerializableExtra("toChatUser")).getUserId());
	}

	@Test
	public void addFriendSearchesByNicknamePageByPageAndOpensTheRequest() {
		T.login("13800000001", "123456");
		AddFriendActivity f = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) f.findViewById(R.id.seach_card_listView);
		View go = f.findViewById(R.id.seach_cancle);
		// An empty search only toasts.
		go.performClick();
		T.toast("输入为空");
		T.text(f, R.id.filter_edit, "没有这个人");
		go.performClick();
		T.toast("无相关数据");
		T.text(f, R.id.filter_edit, "1380000000"); // 10002 and 10003; one a page
		go.performClick();
		// The count of 3 is the header and footer views around the single row of page one.
		assertTrue(T.until(() -> list.getCount() == 3)); // header, one row, footer
		assertEquals("乐乐妈妈", ((UserBean) list.getItemAtPosition(1)).getName());
		((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0).performClick(); // 查看更多
		// Page two's row is appended, which brings the count to 4 and places it at position 2.
		assertTrue(T.until(() -> list.getCount() == 4));
		assertEquals("王医生", ((UserBean) list.getItemAtPosition(2)).getName());
		// The add button in position 1 opens ActAddFriend for that user, 10002.
		list.getAdapter().getView(1, null, list).findViewById(R.id.adapter_btn_add).performClick();
		assertEquals("10002", ((UserBean) T.next(f, ActAddFriend.class).getSerializableExtra("user")).getUid());
	}

	@Test
	public void addFriendASearchWithNoResultLeavesNoEarlierRows() {
		T.login("13800000001", "123456");
		AddFriendActivity f = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) f.findViewById(R.id.seach_card_listView);
		T.text(f, R.id.filter_edit, "1380000000");
		f.findViewById(R.id.seach_cancle).performClick();
		assertTrue(T.until(() -> list.getCount() == 3));
		T.text(f, R.id.filter_edit, "没有这个人");
		f.findViewById(R.id.seach_cancle).performClick();
		T.toast("无相关数据");
		// The search with no result must also clear the row left by the earlier search.
		assertEquals(2, list.getCount()); // header and footer
	}

	@Test
	public void nativeMessageSearchesStoredConversationsAndOpensEachKind() {
		T.login("13800000001", "123456");
		// The raw inserts below need those tables to exist before they run.
		SQLiteDBService.getInstence().getSMessageList(); // makes the user's tables
		// The file name carries the logged-in uid 10001, so this opens the database the screen
		// reads.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("jinmuzhi_10001.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Three rows hold 宝宝睡了吗, one of each type, and 王医生's row holds 复诊时间, so searching 宝宝睡
		// should match exactly three.
		for (String[] r : new String[][] { { "CHATMESSAGE", "10002", "乐乐妈妈" }, { "GROUPMESSAGE", "g1", "妈妈群" },
				{ "DISCUSSMESSAGE", "d1", "讨论组" }, { "CHATMESSAGE", "10003", "王医生" } }) {
			db.execSQL("INSERT INTO smessage (type, tokey, name, content) VALUES (?, ?, ?, ?)",
					new Object[] { r[0], r[1], r[2], r[1].equals("10003") ? "复诊时间" : "宝宝睡了吗" });
		}
		db.close();
		ActNativeMessage m = Robolectric.buildActivity(ActNativeMessage.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.listview);
		T.text(m, R.id.et_search, "宝宝睡");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getCount());
		Class<?>[] opens = { ActDiscussChat.class, ActGroupChat.class, ChartActivity.class }; // newest first
		// Each tap opens the activity for its type: the discussion and group chats receive a Group
		// as toGroup, and the private chat receives a UserBean as toChatUser.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
			Intent it = T.next(m, opens[i]);
			assertEquals(i == 2 ? "10002" : i == 1 ? "g1" : "d1", i == 2
					? ((UserBean) it.getSerializableExtra("toChatUser")).getUid()
					: ((Group) it.getSerializableExtra("toGroup")).getId());
		}
		// A single space and the literal text null both count as blank and hide the list; typing
		// 宝宝 first makes each blank a change from a real query.
		for (String blank : new String[] { " ", "null" }) {
			T.text(m, R.id.et_search, "宝宝");
			T.text(m, R.id.et_search, blank);
			assertEquals(View.INVISIBLE, list.getVisibility());
		}
		m.findViewById(R.id.btn_cance).performClick();
		assertTrue(m.isFinishing());
		// A fresh instance checks that tapping the root view, outside the search area, also
		// finishes the screen.
		ActNativeMessage outside = Robolectric.buildActivity(ActNativeMessage.class).setup().get();
		outside.findViewById(R.id.root).performClick();
		assertTrue(outside.isFinishing());
	}

	@Test
	public void webPagesLoadKeepLinksInsideShowTheTitleAndGoBack() {
		// link differs from url only by a query, so the loaded-url check can tell the override's
		// load apart from the first load.
		String url = HttpUrls.BaseHtml, link = url + "?page=2";
		ShouyeAdvItem adv = new ShouyeAdvItem();
		adv.setUrl(url);
		adv.setTitle("新用户首单立减");
		Intent titled = new Intent().putExtra("title", "金拇指协议").putExtra("url", url);
		// Each row holds an activity class, its starting intent and the title the bar should show;
		// ActWebView takes link and shows an empty title, and ShouyeWebActivity takes its title
		// from the ShouyeAdvItem.
		Object[][] pages = { { ActWebView.class, new Intent().putExtra("link", url), "" },
				{ WebActivity.class, titled, "金拇指协议" }, { NoticDetailAcitvity.class, titled, "金拇指协议" },
				{ ShouyeWebActivity.class, new Intent().putExtra("advertise", adv), "新用户首单立减" } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) p[0], new Intent((Intent) p[1])).setup().get();
			WebView web = (WebView) a.findViewById(R.id.webview);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// A true return means the client handled the link itself, and the next assertion shows
			// that it loaded the link in the same WebView.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
			TitleBarView bar = (TitleBarView) a.findViewById(R.id.header);
			assertEquals(p[2], bar.getCenterTitle().getText().toString());
			assertEquals(View.VISIBLE, bar.getLeftBtn().getVisibility());
			bar.getLeftBtn().performClick();
			// The class is the failure message, so a failure names the page that did not finish on
			// back.
			assertTrue(p[0].toString(), a.isFinishing());
		}
	}
}
