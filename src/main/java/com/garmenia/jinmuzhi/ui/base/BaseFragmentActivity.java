/*
 * Does the same work as BaseActivity for activities that host support-library fragments. It opens
 * the database handle when the user is logged in, registers the XMPP listener, and posts to the
 * main thread while skipping tasks once the activity is finishing. On destroy it aborts requests
 * through BaseActivity.cancelRequests. Subclasses also supply the container for fragments, the
 * default fragment and its tag.
 */
package com.garmenia.jinmuzhi.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.garmenia.fundation.BaseRequest;
import com.garmenia.fundation.synimage.cache.ImageLoader;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.global.UIThreadServer;
import com.garmenia.jinmuzhi.sqlite.ISQLiteDBService;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppEventNotifyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity 的 FragmentActivity 版；子类给出装碎片的容器和默认碎片。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IXmppNotify, UIThreadServer {
	private final Handler _handler = new Handler(Looper.getMainLooper());
	protected ImageLoader mImageLoader = new ImageLoader(this);
	public List<BaseRequest> requestList = new ArrayList<BaseRequest>();
	public ISQLiteDBService sqliteDBService;

	/**
	 * Id of the view that holds the fragments.
	 */
	public abstract int getFragContainerId();

	/**
	 * The tag under which the default fragment can be found again.
	 */
	public abstract String getDefaultFragmentTag();

	public abstract BaseFragment getDefaultFragment();

	/** 监听者的名字，默认为类名 */
	@Override
	public String XmppGetItemName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getInstance().isLogined()) {
			sqliteDBService = SQLiteDBService.getInstence();
		}
		if (XmppIsCallbackEnable()) {
			XmppEventNotifyManager.getInstence().registerListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmppEventNotifyManager.getInstence().unRegisterListener(this);
		_handler.removeCallbacksAndMessages(null);
		// Reuses BaseActivity's package-private helper, which aborts each request that has one and
		// then empties the list.
		BaseActivity.cancelRequests(requestList);
	}

	/**
	 * Uses the application context, so the toast still shows after this activity closes.
	 */
	public void showToast(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void post(final Runnable runnable) {
		postDelayed(runnable, 0);
	}

	@Override
	public void postDelayed(final Runnable runnable, long timeInMills) {
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Tasks that come due after finish() are not run, and onDestroy also removes any
				// still queued.
				if (!isFinishing()) {
					runnable.run();
				}
			}
		}, timeInMills);
	}
}
