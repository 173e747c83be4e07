/*
 * Shows the list of experts fetched from the server and opens a chat with the one tapped. onCreate
 * sets up the layout, the local database service and the list, then calls ZhuanJialist. That
 * method sends the uid and the device, time and sign values to "expertlist.action". On success it
 * parses data.list into UserBean objects and saves each one locally. It then attaches the adapter
 * and a row click listener. The glist field is shared by the response handler and the click
 * listener.
 */
package com.garmenia.jinmuzhi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.and.base.util.ToastUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.adapter.ZhuanJiaTuanAdapter;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.sqlite.ISQLiteDBService;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanJiaTuanActivity extends Activity {

	ListView listview;
	ZhuanJiaTuanAdapter adapter;
	/**
	 * Holds the experts from the latest response; the click listener looks up the tapped row here
	 * by its position.
	 */
	ArrayList<UserBean> glist = new ArrayList<UserBean>();
	private ISQLiteDBService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanjiatuan_activity);

		// Fetched before the request is sent so the success handler can save each expert.
		dbService = SQLiteDBService.getInstence();

		listview = (ListView) findViewById(R.id.kefu_listView);
		ZhuanJialist();

	}

	/**
	 * Has the public (View) signature that an android:onClick layout attribute calls; it just
	 * closes the screen.
	 */
	public void goToBack(View v) {
		finish();
	}

	private void ZhuanJialist() {
		RequestParams params = new RequestParams();
		// The uid comes from the app's preference map, while device, time and sign come from this
		// map.
		Map<String, String> map_all = NetTools.getmap(this);
		params.put("uid", MyApplication.getInstance()
				.getPerferceMap().get("uid"));
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));

		HttpRestClient.getHttpHuaShangha(ZhuanJiaTuanActivity.this,
				"expertlist.action", params, new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							JSONObject data = response.getJSONObject("data");
							System.out.println("专家团："+data);
							glist = (ArrayList<UserBean>) JSON.parseArray(
							 		 		data.getString("list"), UserBean.class);

							// Copies the server's uid into userId and avatar into smallAvatar, so
							// the saved bean and the one passed to chat carry those fields too.
							if (glist.size()>0){
								for (int i = 0; i < glist.size(); i++) {
									glist.get(i).setUserId(glist.get(i).getUid());
									glist.get(i).setSmallAvatar(glist.get(i).getAvatar());
									dbService.saveUserBean(glist.get(i));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.toasts(ZhuanJiaTuanActivity.this, "加载失败");
						}
						// This runs even if parsing threw, after the failure toast. The adapter is
						// built only on the first response, and later responses only notify it.
						if (adapter == null) {
							adapter = new ZhuanJiaTuanAdapter(glist,
									ZhuanJiaTuanActivity.this);
							listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Set again on every response, replacing the previous listener; arg2 is
						// the tapped row's position in glist.
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

								Log.e("UId>>>>>>>>>", glist.get(arg2).getUserId());
								Intent intentS = new Intent(
										ZhuanJiaTuanActivity.this,
										ChartActivity.class);
								Bundle bundle = new Bundle();
								// The whole bean goes to ChartActivity as a Serializable extra
								// under "toChatUser".
								bundle.putSerializable("toChatUser",
										glist.get(arg2));
								intentS.putExtras(bundle);
								startActivity(intentS);
							}
						});

					}

				});

	}
}
