/*
 * Requests the signed-in user's notices from plazanotify.action once, in onCreate, and lists them.
 * Each notice in the reply's data array is copied into a map of just the KEYS fields as strings.
 * SimpleAdapter then binds those fields to the avatar, name, content and time views in the same
 * order. A failed request only shows a toast and leaves the list as it was.
 */
package com.garmenia.jinmuzhi.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.and.base.util.ToastUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.views.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notices on the user's dynamics (plazanotify.action): who did what, and when.
 */
public class DynamicNotifyMsgActivity extends Activity {

	/**
	 * The order must match the view id array given to SimpleAdapter: avatar goes to the image,
	 * then name, content and time to the texts.
	 */
	private static final String[] KEYS = { "avatar", "name", "content", "datetime" };
	/**
	 * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_notify);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setBtnLeft(R.drawable.back_arrow);
		titleBar.setTitleText(R.string.dynamic_notify_title);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(this, notices, R.layout.dynamic_notify_item, KEYS,
				new int[] { R.id.notify_item_avatar, R.id.notify_item_name,
						R.id.notify_item_content, R.id.notify_item_time }) {
			// SimpleAdapter calls this for the avatar ImageView. The text is loaded as an image
			// address through the image loader, instead of SimpleAdapter's default of treating it
			// as a resource id or URI.
			@Override
			public void setViewImage(ImageView v, String value) {
				ImageLoader.getInstance().displayImage(value, v, MyApplication.options);
			}
		};
		((ListView) findViewById(R.id.dynamic_notify_list)).setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		// uid and token come from the saved login preferences.
		Map<String, String> user = MyApplication.getInstance().getPerferceMap();
		Map<String, String> map_all = NetTools.getmap(this);
		RequestParams params = new RequestParams();
		params.put("uid", user.get("uid"));
		params.put("token", user.get("token"));
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(this, "plazanotify.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray data = response.optJSONArray("data");
						// Cleared before filling, so each reply replaces the list; a reply without
						// a data array leaves it empty.
						notices.clear();
						for (int i = 0; data != null && i < data.length(); i++) {
							Map<String, String> notice = new HashMap<String, String>();
							for (String key : KEYS)
								notice.put(key, data.optJSONObject(i).optString(key));
							notices.add(notice);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, String content) {
						ToastUtil.toasts(DynamicNotifyMsgActivity.this, "加载失败");
					}
				});
	}
}
