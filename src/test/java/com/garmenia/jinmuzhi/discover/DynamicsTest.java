/*
 * Drives the personal dynamics list screen end to end under Robolectric. Each test logs a seed
 * user in through T.login, opens PersonDynamicActivity with a MinePerson extra through open, then
 * drags the pull-to-refresh list and polls with T.until until the row count or a toast matches.
 * rows counts only the wrapped adapter's data rows, while first reads position 1 of the
 * header-wrapped adapter, whose position 0 is a header view. open must run before rows or first,
 * since both read the ptr field it sets.
 */
package com.garmenia.jinmuzhi.discover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.StandIns;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.bean.dynamic.DynamicBean;
import com.garmenia.jinmuzhi.ui.dynamic.DynamicSendActivity;
import com.garmenia.jinmuzhi.ui.dynamic.PersonDynamicActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** PersonDynamicListFragment in PersonDynamicActivity: plazalist.action paging and sending. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a pull up needs the last row in view
public class DynamicsTest {

	/**
	 * Kept so a test can drive the lifecycle itself, as the leaving test does with pause, stop and
	 * destroy.
	 */
	private ActivityController<PersonDynamicActivity> c;
	private PersonDynamicActivity a;
	private PullToRefreshListView ptr;

	private void open(String uid) {
		MinePerson p = new MinePerson();
		p.setUid(uid);
		p.setName("某人");
		a = (c = Robolectric.buildActivity(PersonDynamicActivity.class, new Intent().putExtra("person", p)).setup()).get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.listView);
	}

	private int rows() {
		// Unwraps the HeaderViewListAdapter so that header and footer views are not counted, as
		// they would be by the list's own getCount.
		return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private String first() {
		// Position 1 is the first data row, because a header view takes position 0.
		return ((DynamicBean) ptr.getRefreshableView().getAdapter().getItem(1)).getContent();
	}

	@Test
	public void loadsByItselfThenPullUpAppendsUntilNoMoreAndPullDownReloads() {
		T.login("13800000001", "123456");
		open("10001");
		assertTrue(T.until(() -> rows() == 2));
		assertEquals("推荐一本育儿书", first());
		// A negative dy drags upward from the lower third of the list, the pull-up that asks for
		// the next page, so 2 rows become 3.
		T.drag(ptr, -300);
		assertTrue(T.until(() -> rows() == 3));
		T.drag(ptr, -300);
		// The second pull-up brings no new rows, so the screen toasts instead and the count stays
		// at 3.
		T.toast("没有更多数据");
		assertEquals(3, rows());
		// Pulling down reloads from the first page, which replaces the three rows with the first
		// page's two.
		T.drag(ptr, 300);
		assertTrue(T.until(() -> rows() == 2));
		assertEquals(View.GONE, a.findViewById(R.id.emptyLayout).getVisibility());
	}

	@Test
	public void leavingBeforeTheLastEmptyPageArrivesCrashesNothing() {
		T.login("13800000001", "123456");
		open("10001");
		assertTrue(T.until(() -> rows() == 2));
		T.drag(ptr, -300);
		assertTrue(T.until(() -> rows() == 3));
		synchronized (StandIns.backend) { // holds the empty page back
			// The pull-up is sent and the activity is torn down while the lock is held, so the
			// page can only arrive after the screen is destroyed.
			T.drag(ptr, -300);
			// Runs the main looper's pending work from the drag before the lifecycle is ended.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			c.pause().stop().destroy();
		}
		// Polls the full five seconds, because the supplier never returns true, so the late answer
		// has time to reach the destroyed screen; the test passes if nothing throws.
		T.until(() -> false); // lets it come
	}

	@Test
	public void noDynamicsShowsEmptyLayoutAndOfflineSaysNoNetwork() {
		T.login("13800000001", "123456");
		open("10003");
		assertTrue(T.until(() -> a.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE));
		// Clearing the active network info makes the device look offline for the next pull-down.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		T.drag(ptr, 300);
		T.toast("无网络连接");
	}

	@Test
	public void rightButtonSendsADynamicThatShowsAfterReload() {
		T.login("13800000002", "654321");
		open("10002");
		assertTrue(T.until(() -> rows() > 0));
		T.drag(ptr, -300); // to the end first: the reload after sending still starts at page 1
		T.toast("没有更多数据");
		View send = a.findViewById(R.id.btn_right);
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals("返回", ((Button) a.findViewById(R.id.btn_left)).getText().toString());
		// The click starts DynamicSendActivity for a result, and T.result checks that, fills in
		// the text and submits.
		send.performClick();
		// The nanoTime suffix keeps the text unique, so the final check cannot match an earlier
		// post.
		String text = "今天带乐乐去打疫苗" + System.nanoTime();
		T.result(a, DynamicSendActivity.class, s -> {
			T.text(s, R.id.dynamic_send_content, text);
			s.findViewById(R.id.btn_right).performClick();
		});
		// Waits for the reload that the returned result sets off to put the new post at the top.
		assertTrue(T.until(() -> text.equals(first())));
	}
}
