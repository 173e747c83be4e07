/*
 * Fetches the user's orders once, in onCreate, and shows them in a ListView whose empty view is
 * tv_empty. The request sends uid and token from LoginPref plus device, time and sign. A
 * successful reply replaces the orders array, and the adapter reads rows straight from that field,
 * so swapping it and notifying is the whole refresh. tv_empty also serves as the status line:
 * "暂无订单" after a successful reply with no orders, or the error text when loading fails.
 */
package com.garmenia.jinmuzhi.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.views.TitleBarView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The logged-in user's orders (orderlist.action), newest first as the server sends them.
 */
public class OrderListActivity extends Activity {
	/**
	 * Starts as an empty array, so the adapter reports 0 rows and the empty view shows until the
	 * reply arrives.
	 */
	private JSONArray orders = new JSONArray();
	private OrderAdapter adapter = new OrderAdapter();
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		TitleBarView header = (TitleBarView) findViewById(R.id.header);
		header.setTitleText("我的订单");
		header.setBtnLeft(R.drawable.back_arrow);
		header.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ListView listView = (ListView) findViewById(R.id.lv_order);
		listView.setEmptyView(tv_empty);
		listView.setAdapter(adapter);
		loadOrders();
	}

	private void loadOrders() {
		PreferenceUtils preferences = PreferenceUtils.getInstance(this, "LoginPref");
		Map<String, String> map_all = NetTools.getmap(this);
		RequestParams params = new RequestParams();
		// Missing login values are sent as empty strings rather than stopping the request here.
		params.put("uid", preferences.getString("uid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(this, "orderlist.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray data = response.optJSONArray("data");
						// Both a "1" result and a "data" array are needed. A "1" with no array
						// falls to the error branch.
						if ("1".equals(response.optString("result")) && data != null) {
							orders = data;
							// The text is set only here, so "暂无订单" appears only after a successful
							// reply with no orders. When there are orders the empty view is hidden
							// anyway.
							tv_empty.setText("暂无订单");
							adapter.notifyDataSetChanged();
						} else {
							JSONObject error = response.optJSONObject("error");
							// On failure the orders array is left as it was, which on this single
							// load means empty, and only the message changes.
							tv_empty.setText(error != null ? error.optString("msg") : "订单加载失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						tv_empty.setText("订单加载失败");
					}
				});
	}

	/**
	 * Row positions map one to one onto entries of orders, and the position doubles as the item
	 * id.
	 */
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.length();
		}

		@Override
		public Object getItem(int position) {
			return orders.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Every text view is overwritten below, so no
			// stale text from an earlier order remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderListActivity.this).inflate(
						R.layout.order_item, parent, false);
			}
			JSONObject order = orders.optJSONObject(position);
			// optString gives "" for missing keys, so absent fields show blank. For example, a
			// missing price shows just "元".
			setText(convertView, R.id.tv_nurse, order.optString("nursename") + "  "
					+ order.optString("type"));
			setText(convertView, R.id.tv_price, order.optString("price") + "元");
			setText(convertView, R.id.tv_time, order.optString("date") + "  "
					+ order.optString("period"));
			setText(convertView, R.id.tv_address, order.optString("address"));
			setText(convertView, R.id.tv_contact, order.optString("contact") + "  "
					+ order.optString("phone"));
			setText(convertView, R.id.tv_remark, order.optString("remark"));
			setText(convertView, R.id.tv_createtime, "下单时间：" + order.optString("createtime"));
			return convertView;
		}

		/**
		 * Each bind looks the view up again by id, since no holder caches it.
		 */
		private void setText(View row, int id, String text) {
			((TextView) row.findViewById(id)).setText(text);
		}
	}
}
