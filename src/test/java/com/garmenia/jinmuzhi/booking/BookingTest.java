/*
 * Runs Robolectric tests across the home host, the carer search list, a carer's detail page and
 * the booking screens. The static helpers keep a fixed order: StandIns.start and login prepare the
 * data and the LoginPref uid and token, screens are built with Robolectric, and until pumps the
 * main looper until the data fetched in the background arrives. Chained screens are followed by
 * reading the next started intent and building that activity from it. answer builds the child,
 * lets a lambda fill it in, and hands its result back to the caller. Failures are produced by
 * pointing HttpUrls.BaseUrl at a port with no server, or at a local server of the test's own, and
 * the old value is always restored in a finally block.
 */
package com.garmenia.jinmuzhi.booking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.*;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.activity.userdetail.UserServiceDetailActivity;
import com.garmenia.jinmuzhi.ui.findbaomu.*;
import com.garmenia.jinmuzhi.ui.order.*;
import com.garmenia.jinmuzhi.ui.seek_person.ActByNearPersonFragment;
import com.garmenia.jinmuzhi.ui.yuesao.*;
import com.garmenia.jinmuzhi.utils.*;
import com.garmenia.jinmuzhi.xmpp.service.BackgroundService;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round advances the main looper 50 ms of virtual time and then sleeps 20 ms of real
	 * time, so background answers can arrive; 300 rounds give about 15 virtual seconds and at
	 * least 6 real seconds before the test fails.
	 */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			LockSupport.parkNanos(20000000L);
		}
		fail("timed out");
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Logs the seed user in, keeping uid and token as the login screens do. */
	static void login() throws Exception {
		StandIns.start();
		// The password is sent DES-encrypted and URL-encoded, and the response JSON carries uid
		// and token under data.
		URLConnection c = new URL(HttpUrls.BaseUrl + "login.action?username=13800000001&passwd="
				+ URLEncoder.encode(DES.encryptDES("123456", "YOUR_KEY"), "UTF-8")).openConnection();
		JSONObject d = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
		PreferenceUtils p = PreferenceUtils.getInstance(app(), "LoginPref");
		p.put("uid", d.getString("uid"));
		p.put("token", d.getString("token"));
	}

	/**
	 * Reads and consumes the next started intent, so each call moves on to the next one and fails
	 * with a NullPointerException if nothing was started.
	 */
	static Intent started(Activity from, Class<?> type) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/**
	 * The child is built and filled in, then its result code and result intent are delivered to
	 * from as if the child had finished.
	 */
	static <T extends Activity> void answer(Activity from, Class<T> type, Consumer<T> fill) {
		Intent it = shadowOf(from).getNextStartedActivity();
		T child = Robolectric.buildActivity(type, it).setup().get();
		fill.accept(child);
		shadowOf(from).receiveResult(it, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Pull-to-refresh lists wrap their adapter to add header and footer views; unwrapping keeps
	 * only the data rows. Each row is built fresh with getView(i, null, lv), so it reflects the
	 * adapter data even before the list is laid out.
	 */
	static List<View> rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		if (ad instanceof HeaderViewListAdapter) {
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			rows.add(ad.getView(i, null, lv));
		}
		return rows;
	}

	static List<String> firsts(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (View row : rows(lv)) {
			l.add(texts(row).get(0));
		}
		return l;
	}

	/**
	 * Collects texts depth-first in child order, so the first entry is the first TextView in the
	 * layout; buttons and radio buttons count because they are TextViews.
	 */
	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView) {
			l.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable's shadow records the resource it was loaded from, which lets tests compare
	 * pictures by resource id.
	 */
	static int pic(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static ActHost host() throws Exception {
		login();
		return Robolectric.buildActivity(ActHost.class).setup().get();
	}

	/**
	 * symptom is the position clicked in the 催乳师 symptom list; the list screen is then opened from
	 * that click and the call waits until its first page has rows.
	 */
	static YueSisterListActivity carers(int symptom) {
		StandIns.start();
		SeleZhengZhuangActivity sele = Robolectric.buildActivity(SeleZhengZhuangActivity.class,
				new Intent().putExtra("meizi_type", "催乳师")).setup().get();
		((ListView) sele.findViewById(R.id.lv_zheng_zhuang)).performItemClick(null, symptom, symptom);
		YueSisterListActivity list = next(sele, YueSisterListActivity.class);
		until(() -> !rows(lv(list)).isEmpty());
		return list;
	}

	static ListView lv(YueSisterListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_yue_sister_list)).getRefreshableView();
	}

	static void names(YueSisterListActivity a, String... names) {
		until(() -> firsts(lv(a)).equals(Arrays.asList(names)));
	}

	/** A carer's detail screen; nursedetail.action may answer before its first layout: let it. */
	static UserServiceDetailActivity detail(String id, String type, String full) {
		StandIns.start();
		Intent it = new Intent().putExtra("ayi_id", id).putExtra("meizi_type", type).putExtra("full", full)
				.putExtra("avatar", "");
		// Only create runs before the wait, so a name that arrives before the first layout is
		// filled in first; start, resume and visible follow once it is there.
		ActivityController<UserServiceDetailActivity> c = Robolectric.buildActivity(UserServiceDetailActivity.class, it).create();
		until(() -> text(c.get(), R.id.tv_name).length() > 0);
		c.start().resume().visible();
		idle();
		return c.get();
	}

	static Intent web(Activity a, String title) {
		Intent it = started(a, WebActivity.class);
		assertEquals(title, it.getStringExtra("title"));
		return it;
	}

	/**
	 * Finds a pager page by the tag the support FragmentPagerAdapter gives it,
	 * "android:switcher:<pager id>:<position>", and lists the first texts of its list.
	 */
	static List<String> tabRows(FragmentManager fm, int pager, int i, int list) {
		return firsts((ListView) fm.findFragmentByTag("android:switcher:" + pager + ":" + i).getView().findViewById(list));
	}

	/**
	 * GridView children exist only after layout and data, so this waits until exactly cells items
	 * are laid out.
	 */
	static GridView grid(Activity a, int id, int cells) {
		GridView g = (GridView) a.findViewById(id);
		until(() -> g.getChildCount() == cells);
		return g;
	}

	static void tap(GridView g, int i) {
		g.performItemClick(g.getChildAt(i), i, i);
		idle();
	}

	static boolean on(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean marked(GridView g, int i) {
		return on(g.getChildAt(i), R.id.img_mark_o);
	}

	/**
	 * A busy period is told apart only by its background resource.
	 */
	static boolean busy(GridView g, int i) {
		return shadowOf(g.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.shape_border_light;
	}

	/** Carer 1's booking screen (no packages) with today's periods shown. */
	static FindTempBaoMuActivity periods() {
		StandIns.start();
		FindTempBaoMuActivity find = Robolectric.buildActivity(FindTempBaoMuActivity.class, new Intent().putExtra("ayi_id", "1")
				.putExtra("meizi_type", "催乳师").putExtra("packageList", new ArrayList<XXPackage>())).setup().get();
		grid(find, R.id.grid_time, 5);
		return find;
	}

	static String pickDate(FindTempBaoMuActivity find, int days) {
		// seleTime starts SeleDateActivity; the picker is set to today plus days and confirmed,
		// and the screen must show that date in 年月日 form.
		find.seleTime(null);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		answer(find, SeleDateActivity.class, d -> {
			((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
					day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			d.confirm(null);
		});
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()), text(find, R.id.tv_date));
		// Returns the yyyyMMdd form that the order list shows next to the period.
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}

	static void says(FindTempBaoMuActivity find, String message) {
		find.submit(null);
		assertTrue(toast(message));
	}

	static void address(FindTempBaoMuActivity find, String detail, String name) {
		find.onServiceAddressClick(null);
		answer(find, MyGaGaMapActivity.class, m -> {
			((EditText) m.findViewById(R.id.et_detail_add)).setText(detail);
			((EditText) m.findViewById(R.id.et_name)).setText(name);
			m.confirm(null);
		});
	}

	static String ordered(FindTempBaoMuActivity find) {
		// A successful submit shows the toast and finishes the booking screen, which started the
		// order list; the returned string joins every text of the first order row, so callers can
		// check several fields with contains.
		until(() -> toast("已经生成订单"));
		assertTrue(find.isFinishing());
		ListView lv = (ListView) next(find, OrderListActivity.class).findViewById(R.id.lv_order);
		until(() -> !rows(lv).isEmpty());
		return texts(rows(lv).get(0)).toString();
	}

	@Test
	public void hostTabsSwitchKeepStateAndLookSelected() throws Exception {
		ActHost host = host();
		TextView home = (TextView) host.findViewById(R.id.view_navbottom_plaza_tv);
		TextView mine = (TextView) host.findViewById(R.id.view_navbottom_mine_tv);
		// Taken before the tab switch, while mine is unselected, as the reference unselected
		// colour.
		int normal = mine.getCurrentTextColor();
		View homeList = host.findViewById(R.id.hot_talk);
		assertTrue(home.isSelected());
		host.findViewById(R.id.view_navbottom_mine_rl).performClick();
		idle();
		assertTrue(mine.isSelected() && !home.isSelected() && host.findViewById(R.id.view_navbottom_mine_iv).isSelected());
		assertNotEquals(normal, mine.getCurrentTextColor());
		assertEquals(normal, home.getCurrentTextColor());
		assertFalse(homeList.isShown());
		host.findViewById(R.id.view_navbottom_plaza_rl).performClick();
		idle();
		assertTrue(home.isSelected() && !mine.isSelected());
		// The same list view object after switching back shows the home page was kept, not
		// rebuilt.
		assertSame(homeList, host.findViewById(R.id.hot_talk));
		assertTrue(homeList.isShown());
	}

	@Test
	public void backTwiceStopsTheServiceAndLeaves() {
		ActHost host = Robolectric.buildActivity(ActHost.class).setup().get();
		SecurityManager old = System.getSecurityManager();
		// checkExit throws so that a System.exit on the second back press cannot end the test JVM;
		// checkPermission is overridden to allow everything else, so only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			host.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(toast("再按一次退出程序") && !host.isFinishing());
			host.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} finally {
			System.setSecurityManager(old);
		}
		// After the second press the host must be finishing and must have stopped
		// BackgroundService.
		assertTrue(host.isFinishing());
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aLocationFixSetsLatLngAndNoFixIn10sStopsAsking() {
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		Robolectric.buildActivity(ActHost.class).setup();
		assertFalse(lm.getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		lm.simulateLocation(fix);
		idle();
		MyApplication m = MyApplication.getInstance();
		assertTrue(m.Lat == 30.27 && m.Lng == 120.15);
		// After one fix the host removes its listener, so it stops asking.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());

		Robolectric.buildActivity(ActHost.class).setup();
		// A second host gets no fix: after 9 seconds it still listens, and once a tenth second
		// passes it has removed its listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(lm.getLocationUpdateListeners().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void advertsShowADotEachAndOpenTheAdvert() throws Exception {
		ActHost host = host();
		ViewPager pager = (ViewPager) host.findViewById(R.id.ad_pager);
		until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) host.findViewById(R.id.layout_dots)).getChildCount());
		pager.getChildAt(0).performClick();
		Intent it = started(host, ShouyeWebActivity.class);
		assertEquals("新用户首单立减", ((ShouyeAdvItem) it.getSerializableExtra("advertise")).getTitle());
	}

	@Test
	public void aFailedAdvertLoadShowsTheRetryPictureAndATapRetries() throws Exception {
		login();
		String base = HttpUrls.BaseUrl;
		ActHost host;
		ImageView retry;
		try {
			// Port 1 has no server, so the advert request fails while the host is built; the real
			// URL is put back before the retry tap so that the retry can succeed.
			HttpUrls.BaseUrl = base.replace(":17075/", ":1/");
			host = Robolectric.buildActivity(ActHost.class).setup().get();
			retry = (ImageView) host.findViewById(R.id.iv_default);
			until(() -> pic(retry) == R.drawable.fk_adv_pic);
		} finally {
			HttpUrls.BaseUrl = base;
		}
		assertTrue(retry.isClickable());
		retry.performClick();
		// The tap switches at once to the default picture, before the new answer arrives.
		assertEquals(R.drawable.default_adv_pic, pic(retry));
		ViewPager pager = (ViewPager) host.findViewById(R.id.ad_pager);
		until(() -> pager.getAdapter() != null);
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
	}

	/** Opens the host while a server of the test's own answers every request with body. */
	static ActHost answering(String body) throws Exception {
		login();
		// Binds to the host named by the jinmuzhi.api.host system property on port 0, so the
		// system picks a free port; every path gets status 200 and the same body.
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(
				new InetSocketAddress(InetAddress.getByName(System.getProperty("jinmuzhi.api.host")), 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		String base = HttpUrls.BaseUrl;
		HttpUrls.BaseUrl = "http://" + s.getAddress().getHostString() + ":" + s.getAddress().getPort() + "/jinmuzhi/";
		try {
			ActHost host = Robolectric.buildActivity(ActHost.class).setup().get();
			// Sleeps and idles about one real second so the host's requests reach this server
			// before the finally block stops it and restores BaseUrl.
			for (int i = 0; i < 20; i++) {
				LockSupport.parkNanos(50000000L);
				idle();
			}
			return host;
		} finally {
			HttpUrls.BaseUrl = base;
			s.stop(0);
		}
	}

	@Test
	public void advertsThatAllLackAPictureShowAnEmptyPager() throws Exception {
		// The only advert has a title but no picture, so no page is made for it.
		ViewPager pager = (ViewPager) answering("{\"result\":\"1\",\"data\":{\"advertise\":[{\"title\":\"无图\"}]}}")
				.findViewById(R.id.ad_pager);
		until(() -> pager.getAdapter() != null);
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void anAdvertAnswerThatIsNoJsonShowsTheRetryPicture() throws Exception {
		ImageView retry = (ImageView) answering("<html>").findViewById(R.id.iv_default);
		until(() -> pic(retry) == R.drawable.fk_adv_pic);
		assertTrue(retry.isClickable());
	}

	@Test
	public void aRecreatedHomeViewShowsEachAdvertOnce() throws Exception {
		ActHost host = host();
		until(() -> ((ViewPager) host.findViewById(R.id.ad_pager)).getAdapter() != null);
		FragmentManager fm = host.getSupportFragmentManager();
		ActByNearPersonFragment home = (ActByNearPersonFragment) fm.findFragmentByTag("homeFragment");
		// Detaching and re-attaching the home fragment destroys and re-creates its view; the
		// adverts loaded before must not be added a second time.
		fm.beginTransaction().detach(home).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(home).commit();
		fm.executePendingTransactions();
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.ad_pager);
		until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void leavingBeforeTheAnswersArriveCrashesNothing() throws Exception {
		login();
		ActivityController<ActHost> c = Robolectric.buildActivity(ActHost.class);
		synchronized (StandIns.backend) { // holds every answer back
			c.setup().pause().stop().destroy();
		}
		// Gives the held-back answers about two real seconds to be handled after destroy; the test
		// passes if nothing throws.
		for (int i = 0; i < 40; i++) {
			LockSupport.parkNanos(50000000L);
			idle();
		}
	}

	@Test
	public void hotTopicsCentreImageMoreAndShortcuts() throws Exception {
		ActHost host = host();
		ListView hot = (ListView) host.findViewById(R.id.hot_talk);
		RadioGroup tabs = (RadioGroup) host.findViewById(R.id.rg_navi);
		until(() -> hot.getAdapter() != null && tabs.getChildCount() == 3);
		assertEquals(2, hot.getAdapter().getCount());
		hot.performItemClick(null, 1, 1);
		assertTrue(web(host, "火热话题").getStringExtra("url").endsWith("/hot/2.html"));

		ViewPager pages = (ViewPager) host.findViewById(R.id.pager_activities);
		// Both the centre image and the more link must open the discover tab on its first page;
		// choosing page 2 beforehand makes the reset to 0 visible.
		for (int view : new int[] { R.id.center_image, R.id.more_talk }) {
			host.findViewById(R.id.view_navbottom_plaza_rl).performClick();
			tabs.getChildAt(2).performClick();
			assertEquals(2, pages.getCurrentItem());
			host.findViewById(view).performClick();
			idle();
			assertTrue(host.findViewById(R.id.view_navbottom_discover_tv).isSelected() && pages.isShown());
			assertEquals(0, pages.getCurrentItem());
			assertEquals("妈妈大讲堂", ((RadioButton) tabs.findViewById(tabs.getCheckedRadioButtonId())).getText());
		}

		host.findViewById(R.id.view_navbottom_plaza_rl).performClick();
		int[] ids = { R.id.main_1, R.id.main_2, R.id.main_3, R.id.main_4 };
		String[] types = { "催乳师", "小儿推拿", "产后康复", "母婴保健师" };
		// Each of the four home shortcuts opens the symptom screen for its own service type.
		for (int i = 0; i < 4; i++) {
			host.findViewById(ids[i]).performClick();
			assertEquals(types[i], started(host, SeleZhengZhuangActivity.class).getStringExtra("meizi_type"));
		}
	}

	@Test
	public void aSymptomListsItsCarersAndWithoutAFixDistanceAsksForLocation() {
		YueSisterListActivity a = carers(1);
		assertEquals("催乳师", text(a, R.id.tv_title));
		names(a, "张阿姨", "李阿姨", "赵阿姨");
		// Without a location fix the list still loads, but a dialog asks the user to turn on
		// location permission.
		assertEquals("请在设置中开启定位权限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Symptom 0 has only one carer.
		names(carers(0), "张阿姨");
	}

	@Test
	public void priceTogglesDescAscStarsSortBestAndRowsFollowTheData() {
		YueSisterListActivity a = carers(1);
		a.findViewById(R.id.seleMarkView_price).performClick();
		// The first price click gives one order and the second click another, each with three
		// rows.
		names(a, "钱阿姨", "张阿姨", "李阿姨");
		a.findViewById(R.id.seleMarkView_price).performClick();
		names(a, "赵阿姨", "李阿姨", "张阿姨");
		View full = rows(lv(a)).get(0), free = rows(lv(a)).get(1);
		// Row 0 is a full carer: the full label and the auth layout show; row 1 shows neither.
		assertTrue(on(full, R.id.tv_isfull) && on(full, R.id.layout_auth) && !on(free, R.id.tv_isfull) && !on(free, R.id.layout_auth));
		assertEquals(3, ((ViewGroup) full.findViewById(R.id.layout_xingxing)).getChildCount());
		assertEquals(4, ((ViewGroup) free.findViewById(R.id.layout_xingxing)).getChildCount());
		// Opening a full carer passes its id and full flag "1" on to the detail screen.
		full.performClick();
		Intent it = started(a, UserServiceDetailActivity.class);
		assertEquals("3", it.getStringExtra("ayi_id"));
		assertEquals("1", it.getStringExtra("full"));
		a.findViewById(R.id.seleMarkView_level).performClick();
		names(a, "张阿姨", "李阿姨", "赵阿姨");
	}

	/** The 催乳师 list with a location fix, nearest first. */
	static YueSisterListActivity nearestFirst() {
		// Set before the list loads, so the first request already has a position and sorts by
		// distance.
		MyApplication.getInstance().Lat = 30.27;
		MyApplication.getInstance().Lng = 120.15;
		YueSisterListActivity a = carers(1);
		names(a, "李阿姨", "张阿姨", "赵阿姨");
		return a;
	}

	@Test
	public void withAFixNearestFirstPullUpAppendsToTheEndPullDownReloads() {
		YueSisterListActivity a = nearestFirst();
		// Only progress dialogs appear, so with a fix there is no location-permission dialog.
		assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_yue_sister_list);
		assertEquals(Mode.BOTH, ptr.getMode());
		a.onPullUpToRefresh(ptr);
		names(a, "李阿姨", "张阿姨", "赵阿姨", "钱阿姨");
		// A third page has no rows: the bottom toast shows and the four rows stay.
		a.onPullUpToRefresh(ptr);
		until(() -> toast("已经到底"));
		assertEquals(4, rows(lv(a)).size());
		a.onPullDownToRefresh(ptr);
		names(a, "李阿姨", "张阿姨", "赵阿姨");
	}

	@Test
	public void aPageAnsweringAfterASortClickIsNotShown() {
		YueSisterListActivity a = nearestFirst();
		// The real-time sleep lets the page 2 answer arrive while the main looper is not yet run,
		// so it is still waiting when the sort is clicked.
		a.onPullUpToRefresh(null);
		LockSupport.parkNanos(300000000L); // page 2 has answered, not yet handled
		List<List<String>> shown = new ArrayList<List<String>>();
		lv(a).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				shown.add(firsts(lv(a)));
			}
		});
		a.findViewById(R.id.seleMarkView_price).performClick();
		names(a, "钱阿姨", "张阿姨", "李阿姨");
		// Every list the adapter showed is recorded; none may be page 2 alone, which is what the
		// stale answer would show if it replaced the sorted rows.
		assertFalse(shown.toString(), shown.contains(List.of("钱阿姨")));
	}

	@Test
	public void aFailedPullUpIsAskedForAgainByTheNext() {
		YueSisterListActivity a = nearestFirst();
		String base = HttpUrls.BaseUrl;
		try {
			HttpUrls.BaseUrl = base.replace(":17075/", ":1/");
			a.onPullUpToRefresh(null);
			until(() -> toast("请求失败，请重试..."));
		} finally {
			HttpUrls.BaseUrl = base;
		}
		// The failed page is not counted, so the next pull-up asks for page 2 again and appends
		// 钱阿姨.
		a.onPullUpToRefresh(null);
		names(a, "李阿姨", "张阿姨", "赵阿姨", "钱阿姨");
	}

	@Test
	public void detailHeaderPricePackagesAndPages() {
		UserServiceDetailActivity a = detail("1", "催乳师", "0");
		assertEquals(List.of("张阿姨", "年龄：42", "学历：大专", "籍贯：浙江杭州", "现居：杭州市上城区"),
				texts((View) a.findViewById(R.id.tv_name).getParent()));
		assertEquals("200元/1次", text(a, R.id.price));
		a.findViewById(R.id.price_set).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView packs = (ListView) pop.getContentView().findViewById(R.id.pop_list);
		assertEquals(3, packs.getAdapter().getCount());
		// Choosing the second of three packages changes the price line and closes the popup.
		packs.performItemClick(null, 1, 1);
		assertEquals("700元/4次", text(a, R.id.price));
		assertFalse(pop.isShowing());
		a.findViewById(R.id.service_process).performClick();
		assertEquals(HttpUrls.url1, web(a, "服务流程").getStringExtra("url"));
		a.identityInfo(null);
		assertTrue(web(a, "认证信息").getStringExtra("url").endsWith(":8093/auth/1.html"));

		// A 母婴保健师 shows a flat price and links to a different process page, url3 titled 服务标准,
		// instead of url1 titled 服务流程.
		a = detail("6", "母婴保健师", "0");
		assertEquals("6800元", text(a, R.id.price));
		a.findViewById(R.id.service_process).performClick();
		assertEquals(HttpUrls.url3, web(a, "服务标准").getStringExtra("url"));
	}

	@Test
	public void aDecimalPackagePriceIsShownAsSent() {
		assertEquals("300.00元/1次", text(detail("5", "产后康复", "0"), R.id.price));
	}

	@Test
	public void detailTabsShowGoodAtAreasAndEachKindOfComment() {
		UserServiceDetailActivity a = detail("1", "催乳师", "0");
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.rg_navi);
		FragmentManager fm = a.getSupportFragmentManager();
		assertEquals(List.of("擅长内容", "服务区域", "顾客评价"), texts(tabs));
		assertEquals(List.of("开奶", "乳汁不足", "乳房胀痛", "乳腺堵塞"), tabRows(fm, R.id.vp, 0, R.id.service_list));
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(List.of("上城区", "西湖区", "拱墅区"), tabRows(fm, R.id.vp, 1, R.id.service_list));
		tabs.getChildAt(2).performClick();
		idle();
		RadioGroup kinds = (RadioGroup) a.findViewById(R.id.rg_navi1);
		assertEquals(List.of("全部(5)", "有图(1)", "好评(3)", "中评(1)", "差评(1)"), texts(kinds));
		String[][] want = { { "小丽妈妈", "乐乐妈妈", "朵朵妈妈", "豆豆妈妈", "糖糖妈妈" }, { "小丽妈妈" },
				{ "小丽妈妈", "乐乐妈妈", "朵朵妈妈" }, { "豆豆妈妈" }, { "糖糖妈妈" } };
		for (int i = 0; i < 5; i++) {
			// Copied so the lambda below can use the loop index.
			int k = i;
			kinds.getChildAt(i).performClick();
			// Each comment page is loaded when its tab is clicked, so the wait needs both the
			// fragment and its first rows.
			until(() -> fm.findFragmentByTag("android:switcher:" + R.id.vp1 + ":" + k) != null
					&& !tabRows(fm, R.id.vp1, k, R.id.lv_comment).isEmpty());
			assertEquals(List.of(want[i]), tabRows(fm, R.id.vp1, i, R.id.lv_comment));
		}
	}

	@Test
	public void aFullCarerCantBeBookedAndWithoutLoginSubmitOpensLogin() {
		// A carer opened with full "1" gets a disabled submit button labelled 已约满.
		Button submit = (Button) detail("3", "催乳师", "1").findViewById(R.id.btn_submit);
		assertEquals("已约满", submit.getText().toString());
		assertFalse(submit.isClickable());
		// This test never logs in, and submit on a free carer opens the password login screen
		// instead of booking.
		UserServiceDetailActivity a = detail("2", "催乳师", "0");
		a.findViewById(R.id.btn_submit).performClick();
		started(a, PasswordLoginActivity.class);
	}

	@Test
	public void monthlyBookingChecksReservesShowsTheOrderAndClosesListAndDetail() throws Exception {
		login();
		YueSisterListActivity list = carers(1);
		names(list, "张阿姨", "李阿姨", "赵阿姨");
		rows(lv(list)).get(1).performClick();
		UserServiceDetailActivity detail = next(list, UserServiceDetailActivity.class);
		until(() -> text(detail, R.id.tv_name).length() > 0);
		detail.findViewById(R.id.price_set).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.pop_list)).performItemClick(null, 1, 1);
		detail.findViewById(R.id.btn_submit).performClick();
		FindTempBaoMuActivity find = next(detail, FindTempBaoMuActivity.class);

		GridView packs = grid(find, R.id.grid_pack, 2);
		assertEquals("X1次   180元", texts(packs.getChildAt(0)).get(0));
		// The package picked on the detail screen, index 1, arrives preselected.
		assertTrue(marked(packs, 1) && !marked(packs, 0));
		String date = pickDate(find, 3);
		GridView times = grid(find, R.id.grid_time, 5);
		// Each submit checks one missing field in turn: time, then place, then contact name, then
		// the detail address.
		says(find, "请选择服务时间..");
		tap(times, 2);
		assertTrue(marked(times, 2));
		says(find, "请选择服务地点..");
		address(find, "文三路8号", "金色小区");
		says(find, "请正确填写联系人..");
		((EditText) find.findViewById(R.id.et_man_name)).setText("王丽");
		says(find, "请填写备注地址..");
		((EditText) find.findViewById(R.id.tv_beizhu_add)).setText("3幢101");
		find.spec_require(null);
		answer(find, SpecRequireActivity.class, s -> {
			((EditText) s.findViewById(R.id.et_content)).setText("请带吸奶器");
			s.confirm(null);
		});
		find.submit(null);
		String row = ordered(find);
		assertTrue(list.isFinishing() && detail.isFinishing());
		// The order row must carry carer and type, the 650元 total, the chosen date and period, the
		// joined address and the special request.
		assertTrue(row, row.contains("李阿姨  催乳师") && row.contains("650元") && row.contains(date + "  14:00-16:00")
				&& row.contains("文三路8号, 金色小区 3幢101") && row.contains("请带吸奶器"));

		// A new booking screen with the same intent and date shows the period just booked as busy,
		// and tapping it selects nothing.
		find = Robolectric.buildActivity(FindTempBaoMuActivity.class, find.getIntent()).setup().get();
		pickDate(find, 3);
		times = grid(find, R.id.grid_time, 5);
		assertTrue(busy(times, 2) && !busy(times, 1));
		tap(times, 2);
		says(find, "请选择服务时间..");
	}

	@Test
	public void periodsOfAnEarlierPickAnsweringLateAreNotShown() {
		FindTempBaoMuActivity find = periods();
		for (String day : new String[] { "20990101", "20990102" }) {
			find.seleTime(null);
			// Two dates are picked one after another without idling, so the period answer for the
			// first date can arrive after the second date was picked.
			shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("Date", day).putExtra("Date_display", day));
		}
		LockSupport.parkNanos(300000000L);
		ListAdapter periods = ((GridView) find.findViewById(R.id.grid_time)).getAdapter();
		until(() -> periods.getCount() >= 5);
		// Exactly five periods means the late answer for the first date was not added to those of
		// the second.
		assertEquals(5, periods.getCount());
	}

	@Test
	public void longTermBookingPreselectsItsPackageAndTodaysPastPeriodsAreBusy() throws Exception {
		login();
		Calendar at15 = Calendar.getInstance();
		at15.set(Calendar.HOUR_OF_DAY, 15);
		// The clock is set to 15:00, so only periods ending at or before 15 count as past: those
		// ending at 10 and 12 are busy, and those ending at 16, 18 and 21 are free.
		SystemClock.setCurrentTimeMillis(at15.getTimeInMillis());
		UserServiceDetailActivity detail = detail("6", "母婴保健师", "0");
		detail.findViewById(R.id.btn_submit).performClick();
		FindBaoMuActivity find = next(detail, FindBaoMuActivity.class);
		GridView packs = grid(find, R.id.grid_pack, 1);
		until(() -> marked(packs, 0));
		assertEquals("X26天", texts(packs.getChildAt(0)).get(0));
		GridView times = grid(find, R.id.grid_time, 5);
		int[] ends = { 10, 12, 16, 18, 21 };
		for (int i = 0; i < 5; i++) {
			assertEquals("ends " + ends[i], 15 >= ends[i], busy(times, i));
		}
		// past 15:00 the date picker's clock would stand behind the day's first bookable second
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
		pickDate(find, 4);
		tap(grid(find, R.id.grid_time, 5), 0);
		// An empty name field is accepted here; only the detail address and contact name are
		// filled in.
		address(find, "莫干山路5号", "");
		((EditText) find.findViewById(R.id.et_man_name)).setText("王丽");
		((EditText) find.findViewById(R.id.tv_beizhu_add)).setText("1单元");
		find.submit(null);
		assertTrue(ordered(find).contains("吴阿姨  母婴保健师"));
	}
}
