/*
 * Tests MyApplication directly under Robolectric, with no screens. setUp takes the application and
 * makes every ShadowMediaPlayer report a 1000 ms clip and record each player it creates, so sound
 * playback can be counted. The tests then call the app's notification, broadcast, preference,
 * bitmap and login helpers and the AMap location proxy. They read the effects back through shadows
 * of system services, the LoginPref preferences and the broadcast intents that were sent.
 */
package com.garmenia.jinmuzhi.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.PlazanotifyBean;
import com.garmenia.jinmuzhi.utils.ConnectionChangeReceiver;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	private MyApplication app;
	/**
	 * Filled by the create listener in creation order; tests read it to see whether tongzhi played
	 * a sound.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// MediaInfo(1000, 0) gives each data source a duration of 1000 ms and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private SharedPreferences prefs() {
		// The file whose uid, avatar and red-dot keys the app writes and reads in these tests.
		return app.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void onCreateRegistersReceiverAndInitialisesPushCacheAndImageLoader() {
		boolean registered = false;
		// Scans every registered receiver for a ConnectionChangeReceiver that filters the
		// connectivity action; the OR keeps the match once it is found.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			registered |= w.broadcastReceiver instanceof ConnectionChangeReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(registered);
		assertTrue(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).contains("registration_id"));
		// Falls back to the internal cache when there is no external cache dir.
		File root = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
		assertTrue(new File(root, "DaHai").isDirectory());
		// MyApplication's own configuration (one size per image in memory), not the defaults
		assertTrue(ImageLoader.getInstance().getMemoryCache() instanceof FuzzyKeyMemoryCache);
		assertNotNull(MyApplication.options);
	}

	@Test
	public void tongzhiInForegroundPlaysSoundAsSet() {
		// Sound on and vibration off; this test sets no running tasks, unlike the background case,
		// and expects one playing player and no notification.
		prefs().edit().putBoolean("set_have_voice", true).putBoolean("set_have_vibrate", false).commit();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		app.tongzhi("t", "n");
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void tongzhiInBackgroundPostsNotificationAsSet() {
		prefs().edit().putBoolean("set_have_voice", false).putBoolean("set_have_vibrate", true).commit();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		// With another app's activity on top of the only running task, the app counts as in the
		// background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		app.tongzhi("新消息", "张三");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.drawable.logo.
		Notification n = shadowOf(nm).getNotification(R.drawable.logo);
		assertEquals("张三", n.tickerText.toString());
		// With vibration on and voice off, defaults holds only DEFAULT_VIBRATE, and no player is
		// created.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertTrue(players.isEmpty());
		// The notification's content intent opens ActHost.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.garmenia.jinmuzhi.ui.ActHost", open.getComponent().getClassName());
	}

	@Test
	public void broadcastHelpersSendTheirActionsAndExtras() {
		PlazanotifyBean bean = new PlazanotifyBean();
		bean.setAvatar("a.png");
		bean.setNumber(4);
		app.beiti();
		app.updatechat();
		app.isnoread();
		app.isplazanotify(bean, false);
		app.lottery("1", "一等奖", "奖品");
		app.upcontactslist();
		app.FinishHome();
		// Seven helpers were called, so seven broadcasts are expected in call order, with
		// FinishHome sending finish.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String[] actions = { "beiti", "updatechat", "isnoread", "action.reciver.dynamicnotify", "lottery",
				"upcontactslist", "finish" };
		assertEquals(actions.length, sent.size());
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], sent.get(i).getAction());
		}
		// isnoread carries the string 3.
		assertEquals("3", sent.get(2).getStringExtra("isnoread"));
		assertFalse(sent.get(3).getBooleanExtra("isRead", true));
		assertEquals(4, ((PlazanotifyBean) sent.get(3).getSerializableExtra("plazanotify")).getNumber());
		// isplazanotify also stores the bean's avatar in LoginPref.
		assertEquals("a.png", prefs().getString("plaza_notify_avatar", ""));
		assertEquals("一等奖", sent.get(4).getStringExtra("title"));
		assertEquals("奖品", sent.get(4).getStringExtra("desc"));
	}

	@Test
	public void redDotHelpersSetTheirFlags() {
		app.noreadpreferencesfriend();
		app.noreadpreferencescicle();
		assertEquals("1", prefs().getString("redfriend", ""));
		assertEquals("1", prefs().getString("redcicle", ""));
		app.readpreferencesfriend();
		app.noreadpreferences();
		// After the two clearing calls, both flags read 0.
		assertEquals("0", prefs().getString("redfriend", ""));
		assertEquals("0", prefs().getString("redcicle", ""));
		app.isnoreadpreferences();
		assertEquals("1", prefs().getString("redfriend", ""));
	}

	@Test
	public void getSmallBitmapScalesALargePictureDown() throws Exception {
		File f = new File(app.getCacheDir(), "big.png");
		// A blank 1920 x 2400 image is written to a real file for the decoder to read.
		ImageIO.write(new BufferedImage(1920, 2400, BufferedImage.TYPE_INT_RGB), "png", f);
		Bitmap b = app.getSmallBitmap(f.getPath());
		// 1920 / 640 = 2400 / 800 = 3, the sample size calculateInSampleSize gives for this
		// picture.
		assertEquals(640, b.getWidth());
		assertEquals(800, b.getHeight());
	}

	@Test
	public void calculateInSampleSizeTakesTheSmallerRatio() {
		// For a 480 x 800 request, 400 x 600 already fits and gives 1; 1920 x 2400 gives a width
		// ratio of 4 and a height ratio of 3, and the smaller, 3, is kept; 4000 x 800 gives 8 and
		// 1, so 1.
		assertEquals(1, sample(400, 600));
		assertEquals(3, sample(1920, 2400));
		assertEquals(1, sample(4000, 800));
	}

	private static int sample(int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return MyApplication.calculateInSampleSize(o, 480, 800);
	}

	@Test
	public void isLoginedFollowsTheStoredUid() {
		// No uid is stored at first, and later an empty uid also counts as logged out.
		assertFalse(app.isLogined());
		prefs().edit().putString("uid", "u90").commit();
		assertTrue(app.isLogined());
		prefs().edit().putString("uid", "").commit();
		assertFalse(app.isLogined());
	}

	@Test
	public void locationFixReachesListenerUntilRemoved() {
		final List<AMapLocation> fixes = new ArrayList<AMapLocation>();
		AMapLocationListener l = new AMapLocationListener() {
			// Only the AMapLocation callback records, so each fix is counted once.
			public void onLocationChanged(AMapLocation location) {
				fixes.add(location);
			}

			public void onLocationChanged(Location location) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
		// Registered for the lbs provider with a 10 s interval and 10 m distance, yet the
		// simulated GPS fix is delivered as an AMapLocation.
		proxy.requestLocationUpdates("lbs", 10000, 10, l);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(121.47, fixes.get(0).getLongitude(), 1e-9);
		// After removeUpdates, a new fix is not delivered.
		proxy.removeUpdates(l);
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		proxy.requestLocationUpdates("lbs", 10000, 10, l);
		// destory also stops delivery to a listener that was registered again.
		proxy.destory();
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
	}
}
