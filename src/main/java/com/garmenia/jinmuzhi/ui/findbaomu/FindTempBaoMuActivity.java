/*
 * Lets the user book a temporary helper by picking a date, one bookable period and one package,
 * filling in address, contact and notes, and posting a reservation. onCreate reads the login
 * preferences and intent extras, builds both grids, then fetches today's periods on a worker
 * thread through requestTimeRunnable. Picking another date in SeleDateActivity clears the period
 * list and fetches again. Grid taps only move the mark_period and mark_pack indexes, which the
 * adapters read when drawing. submit validates those indexes and the form, shows a progress dialog
 * and runs submitRunnable, whose reply is handled on the main looper.
 */
package com.garmenia.jinmuzhi.ui.findbaomu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.order.OrderListActivity;
import com.garmenia.jinmuzhi.ui.yuesao.DisplayUtil;
import com.garmenia.jinmuzhi.ui.yuesao.XXPackage;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * timefkList and both adapters are changed only from main-thread code, because both runnables hand
 * their reply handling to a Handler on the main looper.
 */
public class FindTempBaoMuActivity extends Activity {
	private SetTimeAdapter adapter;
	private SetPackAdapter adapter_pack;
	private PreferenceUtils preferences;
	private String uid;
	private GridView grid_time, grid_pack;
	private TextView tv_date, tv_service_add, et_phone, tv_spec_require;
	private EditText et_man_name, tv_beizhu_add;
	/**
	 * The three request codes tell onActivityResult which launched screen is returning.
	 */
	private static final int REQUEST_CODE_SELE_TIME = 11;
	private static final int REQUEST_CODE_SPEC_REQUIRE = 12;
	private static final int REQUEST_CODE_SERVICE_ADDRESS = 13;
	/**
	 * Runs on a worker thread. It posts the id, profession and date in the yyyyMMdd form and puts
	 * the returned periods in timefkList in place of earlier ones, unless another date has been
	 * picked since. Both connect and read time out after 5000 ms.
	 */
	private Runnable requestTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// The date is captured when the request starts so that the posted handler can compare
			// it with seleDate and drop a reply for a day the user has since left.
			final String requestDate = seleDate;
			try {
				HttpPost httpRequest = new HttpPost(HttpUrls.BaseUrl
						+ "nurseperiod.action");

				HttpParams httpParams = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);

				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				// NetTools supplies the base pairs for every request; the period query appends
				// uid, profession, id and date to them.
				List<BasicNameValuePair> pairs = NetTools
						.getBasicNameValuePair(FindTempBaoMuActivity.this);
				pairs.add(new BasicNameValuePair("uid", uid.trim()));
				pairs.add(new BasicNameValuePair("profession", meizi_type
						.trim()));
				pairs.add(new BasicNameValuePair("id", ayi_id.trim()));
				pairs.add(new BasicNameValuePair("date", requestDate.trim()));
				httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only status 200 is handled; on any other status nothing is posted, so the grid
				// keeps the list showTimeFK last drew, which is empty after a date change.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final String str = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Log.i("ftghntrsd", str);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// This check runs on the main thread, where seleDate is written, so it
							// sees the latest pick.
							if (!requestDate.equals(seleDate)) {
								return;
							}
							com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON
									.parseObject(str);
							String result = json.getString("result");
							// Only a result of "1" replaces the periods. showTimeFK still runs on any
							// other result so the grid reflects the current list.
							if (result != null && "1".equals(result.trim())) {
								// Two replies for the same date do not add up.
								timefkList.clear();

								// Each element of data.list is bound to a TimeFK carrying at least
								// a period string and a busy flag of "0" or "1".
								com.alibaba.fastjson.JSONArray array = json
										.getJSONObject("data").getJSONArray(
												"list");

								if (array != null && array.size() > 0) {

									for (int index = 0; index < array.size(); index++) {

										TimeFK tempFk = array.getObject(index,
												TimeFK.class);
										Date nowDate = new Date();
										SimpleDateFormat myFmt1 = new SimpleDateFormat(
												"yyyy年MM月dd日");
										String now_date = myFmt1.format(nowDate);
										// For today, periods whose end hour has passed are marked busy
										if (now_date.equals(tv_date.getText()
												.toString())) {
											System.out
													.println("-------------------------------->"
															+ tempFk.getBusy()
															+ ";"
															+ tempFk.getPeriod());
											// The period is read as start-end with hh:mm parts:
											// for "08:00-10:00" the text after the dash is
											// "10:00", cutting at the last colon leaves "10", and
											// the end hour is 10.
											String now_hour_web_string = tempFk
													.getPeriod().substring(
															tempFk.getPeriod()
																	.indexOf(
																			"-") + 1,
															tempFk.getPeriod()
																	.length());
											now_hour_web_string = now_hour_web_string
													.substring(
															0,
															now_hour_web_string
																	.lastIndexOf(":"));
											Time phone_time = new Time();
											phone_time.setToNow();
											int now_hour_phone_int = phone_time.hour;
											int now_hour_web_int = Integer
													.parseInt(now_hour_web_string);
											System.out
													.println("-------------------------------->now_hour_web_int="
															+ now_hour_web_int);
											System.out
													.println("-------------------------------->now_hour_phone_int="
															+ now_hour_phone_int);
											// With the phone clock at hour 10 or later, a free
											// "08:00-10:00" period becomes busy; because of >=, it
											// is busy from 10:00 itself, and busy periods are
											// never set back to free.
											if (now_hour_phone_int >= now_hour_web_int
													&& tempFk.getBusy().equals(
															"0"))
												tempFk.setBusy("1");
										}
										timefkList.add(tempFk);
									}
								}
							}
							showTimeFK();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Lets SetPackAdapter preselect a package from price_choice only on the first matching bind;
	 * later rebinds leave mark_pack to the user's taps.
	 */
	boolean isFrist = true;
	/**
	 * Handles period taps: busy cells ignore taps, tapping the marked cell clears the choice, and
	 * tapping any other cell moves the single mark there.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (!timefkList.get(position).getBusy().trim().equals("1")) {
				ImageView img_mark_o = (ImageView) v
						.findViewById(R.id.img_mark_o);
				// The check icon is visible only for the position getView drew as mark_period, so
				// isShown tells whether this cell is the current choice.
				if (img_mark_o.isShown()) {
					mark_period = -1;
				} else {
					mark_period = position;
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Handles package taps with the same toggle as periods, but with no busy check, so every
	 * package can be chosen.
	 */
	private AdapterView.OnItemClickListener mOnPackItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ImageView img_mark_o = (ImageView) v.findViewById(R.id.img_mark_o);
			if (img_mark_o.isShown()) {
				mark_pack = -1;
			} else {
				mark_pack = position;
			}
			adapter_pack.notifyDataSetChanged();
		}
	};
	/**
	 * -1 means nothing chosen; submit refuses to continue until both indexes are 0 or more.
	 */
	private int mark_pack = -1, mark_period = -1;
	private String price_choice;
	private String ayi_id, meizi_type;
	/**
	 * seleDate is in yyyyMMdd form for the server; selePeriod and times are set in submit just
	 * before submitRunnable starts.
	 */
	private String seleDate, selePeriod = "", times = "";
	private ArrayList<TimeFK> timefkList;
	private ArrayList<XXPackage> packageList;
	/**
	 * Created up front so its fields stay null until the map screen returns, which is what
	 * submit's address check tests for.
	 */
	private ServiceAddBean mServiceAddBean = new ServiceAddBean();
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_temp_baomu);

		// Preferences are read before initView because initView puts the stored login name into
		// et_phone.
		preferences = PreferenceUtils.getInstance(this, "LoginPref");
		uid = preferences.getString("uid", "");
		phone = preferences.getString("Login_uname", "");
		packageList = (ArrayList<XXPackage>) getIntent().getSerializableExtra(
				"packageList");
		ayi_id = getIntent().getStringExtra("ayi_id");
		meizi_type = getIntent().getStringExtra("meizi_type");
		price_choice = getIntent().getStringExtra("price_choice");
		// Order matters: initView finds the views initData writes to, initPack needs packageList
		// from the intent, and the fetch comes last because it reads uid, ayi_id, meizi_type and
		// seleDate.
		initView();
		initData();
		initPack();
		requestDefautTime();

	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		// Starts empty, so the time grid shows no cells until a reply arrives.
		timefkList = new ArrayList<TimeFK>();
		Date nowDate = new Date();
		// Two formats of the same day: yyyyMMdd is sent to the server and the other is shown in
		// tv_date and compared against in the period reply.
		SimpleDateFormat oldFmt = new SimpleDateFormat("yyyyMMdd");
		seleDate = oldFmt.format(nowDate);

		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
		tv_date.setText(myFmt.format(nowDate));
		initFuckTime();

	}

	private void initPack() {

		initPackView();
	}

	private void initFuckTime() {
		adapter = new SetTimeAdapter();
		grid_time.setAdapter(adapter);
		// The same call runs again in showTimeFK after every change to timefkList.
		FKUtils.setGridViewHeightBasedOnChildren(grid_time,
				DisplayUtil.dip2px(this, 10), 3);
		grid_time.setOnItemClickListener(mOnItemClickListener);
	}

	private void initPackView() {

		adapter_pack = new SetPackAdapter();
		grid_pack.setAdapter(adapter_pack);
		FKUtils.setGridViewHeightBasedOnChildren(grid_pack,
				DisplayUtil.dip2px(this, 10), 3);
		grid_pack.setOnItemClickListener(mOnPackItemClickListener);

	}

	private void initView() {
		grid_time = (GridView) findViewById(R.id.grid_time);
		grid_pack = (GridView) findViewById(R.id.grid_pack);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_service_add = (TextView) findViewById(R.id.tv_service_add);
		tv_beizhu_add = (EditText) findViewById(R.id.tv_beizhu_add);
		et_man_name = (EditText) findViewById(R.id.et_man_name);
		et_phone = (TextView) findViewById(R.id.et_phone);
		et_phone.setText(phone);
		tv_spec_require = (TextView) findViewById(R.id.tv_spec_require);
	}

	/**
	 * Draws one cell per TimeFK: busy periods get the light border background, free ones the grey
	 * corner shape, and the mark_period cell shows the check icon in the main colour.
	 */
	class SetTimeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder holder;

		public SetTimeAdapter() {
			inflater = LayoutInflater.from(FindTempBaoMuActivity.this);
		}

		@Override
		public int getCount() {
			return timefkList.size();
		}

		@Override
		public Object getItem(int position) {
			return timefkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its views once and keeps them in a holder on the tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_set_time_three,
						null);
				holder.layout_set_time = (FrameLayout) convertView
						.findViewById(R.id.layout_set_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.img_mark_o = (ImageView) convertView
						.findViewById(R.id.img_mark_o);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TimeFK tempTimeFK = timefkList.get(position);
			holder.tv_content.setText(tempTimeFK.getPeriod().trim());
			if (tempTimeFK.getBusy().trim().equals("1"))
				holder.layout_set_time
						.setBackgroundResource(R.drawable.shape_border_light);
			else
				holder.layout_set_time
						.setBackgroundResource(R.drawable.yamiedie_shape_corner_gay);
			// Icon and text colour are reset on every bind because a recycled cell may still show
			// the mark of another position.
			holder.img_mark_o.setVisibility(View.GONE);
			holder.tv_content.setTextColor(Color.parseColor("#777777"));
			if (mark_period == position) {
				holder.img_mark_o.setVisibility(View.VISIBLE);
				holder.tv_content.setTextColor(getResources().getColor(
						R.color.main_color));
			}
			return convertView;
		}

	}

	/**
	 * Draws one cell per XXPackage, with the mark_pack cell shown in the red shape with its check
	 * icon, and on first bind may preselect the package matching price_choice.
	 */
	class SetPackAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private PackViewHolder holder;

		public SetPackAdapter() {
			inflater = LayoutInflater.from(FindTempBaoMuActivity.this);
		}

		@Override
		public int getCount() {
			return packageList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new PackViewHolder();
				convertView = inflater.inflate(R.layout.item_set_time, null);
				holder.layout_set_time = (FrameLayout) convertView
						.findViewById(R.id.layout_set_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_content.setHeight(Utils.dip2px(
						getApplicationContext(), 50));
				holder.img_mark_o = (ImageView) convertView
						.findViewById(R.id.img_mark_o);
				convertView.setTag(holder);
			} else {
				holder = (PackViewHolder) convertView.getTag();
			}
			XXPackage tempPackage = packageList.get(position);
			// times "0" labels by days, for example days "7" gives "X7天"; otherwise times "3" and
			// price "120" give "X3次   120元".
			holder.tv_content
					.setText(tempPackage.getTimes().equals("0") ? "X"
							+ tempPackage.getDays() + "天" : "X"
							+ tempPackage.getTimes() + "次   "
							+ tempPackage.getPrice() + "元");
			holder.img_mark_o.setVisibility(View.GONE);
			holder.layout_set_time
					.setBackgroundResource(R.drawable.yamiedie_shape_corner_gay);
			if (position == mark_pack) {
				holder.img_mark_o.setVisibility(View.VISIBLE);
				holder.layout_set_time
						.setBackgroundResource(R.drawable.yamiedie_shape_corner_red);
			}
			// Preselect the package matching the price chosen on the previous screen, once
			if (!tempPackage.getTimes().equals("0")) {
				System.out.println(tempPackage.getPrice() + "元/"
						+ tempPackage.getTimes() + "次" + "-------------"
						+ price_choice);
				// The key is rebuilt as price元/times次, for example "120元/3次", and must equal
				// price_choice exactly; packages with times "0" are never preselected.
				if ((tempPackage.getPrice() + "元/" + tempPackage.getTimes()
						+ "次").equals(price_choice)
						&& isFrist) {
					holder.img_mark_o.setVisibility(View.VISIBLE);
					holder.layout_set_time
							.setBackgroundResource(R.drawable.yamiedie_shape_corner_red);
					// mark_pack is set during drawing so submit sees the preselected package even
					// if the user never taps the grid.
					mark_pack = position;
					isFrist = false;
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		FrameLayout layout_set_time;
		TextView tv_content;
		ImageView img_mark_o;

	}

	class PackViewHolder {
		FrameLayout layout_set_time;
		TextView tv_content;
		ImageView img_mark_o;

	}

	/**
	 * Takes a View so it can serve as a click handler; the chosen day comes back under
	 * REQUEST_CODE_SELE_TIME.
	 */
	public void seleTime(View view) {
		Intent intent = new Intent(this, SeleDateActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELE_TIME);
	}

	public void spec_require(View view) {
		Intent intent = new Intent(this, SpecRequireActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SPEC_REQUIRE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SELE_TIME:
			if (resultCode == Activity.RESULT_OK) {
				// Date is the yyyyMMdd value sent to the server and Date_display is the text shown
				// in tv_date.
				seleDate = data.getStringExtra("Date");
				tv_date.setText(data.getStringExtra("Date_display"));
				// The old periods are cleared and the mark reset before fetching, so a stale
				// period cannot be picked while the request runs and mark_period cannot index into
				// the new list.
				timefkList.clear();
				mark_period = -1;
				showTimeFK();
				new Thread(requestTimeRunnable).start();
			}
			break;
		case REQUEST_CODE_SPEC_REQUIRE:
			if (resultCode == Activity.RESULT_OK) {
				tv_spec_require.setText(data.getStringExtra("content") + "");
			}
			break;
		case REQUEST_CODE_SERVICE_ADDRESS:
			if (resultCode == Activity.RESULT_OK) {
				// lat and lng must both be non-null for submit to accept the address.
				mServiceAddBean.name = data.getStringExtra("name");
				mServiceAddBean.pro_city_area = data
						.getStringExtra("pro_city_area");
				mServiceAddBean.detail_add = data.getStringExtra("detail_add");
				mServiceAddBean.lat = data.getStringExtra("lat");
				mServiceAddBean.lng = data.getStringExtra("lng");

				tv_service_add.setText(mServiceAddBean.detail_add + "  "
						+ mServiceAddBean.name + "");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestDefautTime() {
		new Thread(requestTimeRunnable).start();
	}

	/**
	 * Redraws the period cells and re-measures the grid, since the number of periods can change
	 * with each reply.
	 */
	private void showTimeFK() {
		adapter.notifyDataSetChanged();
		FKUtils.setGridViewHeightBasedOnChildren(grid_time,
				DisplayUtil.dip2px(this, 10), 3);
	}

	/**
	 * Checks run in order: period, package, address with detail_add and coordinates, contact name
	 * of at least two characters, then non-empty notes; the first failure shows a toast and stops,
	 * so a one-character name such as "王" is refused.
	 */
	public void submit(View view) {
		if (mark_period >= 0) {
			// The period text and package times are copied here on the main thread before the
			// worker thread reads them.
			selePeriod = timefkList.get(mark_period).getPeriod();
			if (mark_pack >= 0) {
				times = packageList.get(mark_pack).getTimes();

				if (mServiceAddBean == null || mServiceAddBean.detail_add == null
						|| mServiceAddBean.detail_add.length() <= 0
						|| mServiceAddBean.lat == null
						|| mServiceAddBean.lng == null) {
					Toast.makeText(this, "请选择服务地点..", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (et_man_name.getText().toString().trim().length() < 2) {
					Toast.makeText(this, "请正确填写联系人..", Toast.LENGTH_SHORT).show();
					return;
				}
				if (tv_beizhu_add.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请填写备注地址..", Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog();
				new Thread(submitRunnable).start();

			} else {
				Toast.makeText(this, "请选择套餐..", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请选择服务时间..", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Posts the reservation with the chosen date, period, times, map address, contact, phone,
	 * special requirements and notes; the address is sent as detail_add, a comma and the place
	 * name.
	 */
	private Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpPost httpRequest = new HttpPost(HttpUrls.BaseUrl
						+ "reserve.action");

				HttpParams httpParams = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);

				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				List<BasicNameValuePair> pairs = NetTools
						.getBasicNameValuePair(FindTempBaoMuActivity.this);
				pairs.add(new BasicNameValuePair("uid", uid.trim()));
				pairs.add(new BasicNameValuePair("id", ayi_id.trim()));
				pairs.add(new BasicNameValuePair("profession", meizi_type
						.trim()));
				pairs.add(new BasicNameValuePair("date", seleDate.trim()));
				pairs.add(new BasicNameValuePair("period", selePeriod.trim()));
				pairs.add(new BasicNameValuePair("times", times.trim()));
				pairs.add(new BasicNameValuePair("address", mServiceAddBean.detail_add
						+ ", " + mServiceAddBean.name));
				pairs.add(new BasicNameValuePair("lat", mServiceAddBean.lat));
				pairs.add(new BasicNameValuePair("lng", mServiceAddBean.lng));

				pairs.add(new BasicNameValuePair("contact", et_man_name
						.getText().toString().trim()));
				pairs.add(new BasicNameValuePair("phone", et_phone.getText()
						.toString().trim()));
				pairs.add(new BasicNameValuePair("desc", tv_spec_require
						.getText().toString().trim()));
				pairs.add(new BasicNameValuePair("addressdetail", tv_beizhu_add
						.getText().toString().trim()));
				httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpClient.execute(httpRequest);
				// On status 200 the dialog is dismissed on the main thread before the JSON result
				// is read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final String str = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					Log.i("thtrhse", str);
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							dissmissProgressDialog();
							com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON
									.parseObject(str);
							String result = json.getString("result");
							// On result "1" the order list opens, this screen finishes and an
							// intent with a fixed action is broadcast; finish does not stop the
							// remaining lines of this run, so the broadcast is still sent.
							if (result != null && "1".equals(result.trim())) {
								Toast.makeText(FindTempBaoMuActivity.this,
										"已经生成订单", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(
										FindTempBaoMuActivity.this,
										OrderListActivity.class));
								finish();
								Intent intent = new Intent(
										"sdfsdgrrdghsdrthgrdhgd");
								sendBroadcast(intent);
							} else {
								// Any other result reads the server message from error.msg into
								// the failure toast.
								com.alibaba.fastjson.JSONObject json2 = json
										.getJSONObject("error");

								Toast.makeText(
										FindTempBaoMuActivity.this,
										"预约失败 : " + json2.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

				} else {
					// Throwing here sends a status other than OK to the same catch block that
					// handles network errors.
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Any exception, including a network error, a status other than OK or a malformed
				// response, ends with the dialog dismissed and a generic failure toast.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						dissmissProgressDialog();
						Toast.makeText(FindTempBaoMuActivity.this, "预约失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
	};

	/**
	 * Bound as a click handler; closes the screen without submitting.
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * The map screen returns name, pro_city_area, detail_add, lat and lng under
	 * REQUEST_CODE_SERVICE_ADDRESS.
	 */
	public void onServiceAddressClick(View view) {
		Intent intent = new Intent(this, MyGaGaMapActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SERVICE_ADDRESS);
	}

	/**
	 * Holds the address picked on the map screen; submit sends detail_add, name, lat and lng from
	 * it.
	 */
	class ServiceAddBean {
		String name;
		String pro_city_area;
		String detail_add;
		String lat, lng;
	}

	/**
	 * One dialog is created lazily and reused across submissions.
	 */
	private ProgressDialog progDialog = null;

	/**
	 * 显示ProgressDialog
	 */
	private void showProgressDialog() {
		// Style, message and cancel settings are set again before every show, so a reused dialog
		// looks the same each time.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// The back key can cancel the dialog, but that only hides it; submitRunnable keeps running
		// and still posts its result.
		progDialog.setCancelable(true);
		progDialog.setMessage("请稍后...");
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	/**
	 * 隐藏ProgressDialog
	 */
	private void dissmissProgressDialog() {
		// The null check covers the case where no submission has created the dialog yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
