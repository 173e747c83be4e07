/*
 * Gives each activity subclass a handle to the per-user database, an image loader, a list of its
 * own network requests and a main-thread Handler. onDestroy undoes them: it unregisters the XMPP
 * listener, drops pending posted tasks and aborts the requests. sqliteDBService stays null unless
 * the app reports a login at onCreate time, so subclasses must check it before use. Posted tasks
 * are skipped once the activity is finishing.
 */
package com.garmenia.jinmuzhi.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * 活动的基类：登录用户的数据库、图片加载、网络请求列表（销毁时中止），界面线程任务，
 * 以及 XMPP 回调（XmppIsCallbackEnable() 为 true 时自 onCreate 起登记，onDestroy 时注销）。
 */
public abstract class BaseActivity extends Activity implements IXmppNotify, UIThreadServer {
	/**
	 * Bound to the main Looper, so posts run on the UI thread whatever thread calls postDelayed.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	protected ImageLoader mImageLoader = new ImageLoader(this);
	/**
	 * Subclasses add their requests here so that onDestroy can abort the ones still running.
	 */
	public List<BaseRequest> requestList = new ArrayList<BaseRequest>();
	public ISQLiteDBService sqliteDBService;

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
		// Unregisters even when XmppIsCallbackEnable() was false at onCreate and nothing was
		// registered.
		XmppEventNotifyManager.getInstence().unRegisterListener(this);
		// A null token removes every pending callback and message of this handler.
		_handler.removeCallbacksAndMessages(null);
		cancelRequests(requestList);
	}

	/** 中止尚未完成的请求 */
	static void cancelRequests(List<BaseRequest> requests) {
		for (BaseRequest request : requests) {
			if (request.getRequest() != null) {
				request.getRequest().abort();
			}
		}
		// Emptied after aborting, so the same list object can take new requests.
		requests.clear();
	}

	/** 在界面线程上提示；活动随后关闭也照样显示 */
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
				// A task that comes due after finish() is dropped rather than run against a
				// closing screen.
				if (!isFinishing()) {
					runnable.run();
				}
			}
		}, timeInMills);
	}
}
