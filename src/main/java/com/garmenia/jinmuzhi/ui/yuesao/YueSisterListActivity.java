/*
 * Shows a paged, sortable list of service providers from the qryNurseList.action endpoint,
 * filtered by the profession and skill passed in the starting intent. onCreate wires the views and
 * then initData starts queryOrderListRunnable on a background thread. Sort-button clicks and pull
 * gestures change page, type and orderby and start the same runnable again. The runnable posts
 * each answer back to the main thread, where it replaces or extends orderItemList according to
 * isRefreshing and notifies YueSisterListAdapter. The adapter draws each entry with avatar, stars
 * and badges, and opens UserServiceDetailActivity on tap. Page, type, orderby and the list are
 * shared by the click handlers, the runnable and its posted callbacks.
 */
package com.garmenia.jinmuzhi.ui.yuesao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.activity.userdetail.UserServiceDetailActivity;
import com.garmenia.jinmuzhi.ui.findbaomu.FinishCastsdfsd;
import com.garmenia.jinmuzhi.ui.order.AdapterViewHieghtMeasureUtil;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.order.OrderListActivity;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class YueSisterListActivity extends Activity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView listView;
	private SeleMarkView seleMarkView_distance;
	private SeleMarkView seleMarkView_price;
	private SeleMarkView seleMarkView_level;
	private TextView tv_title;
	/**
	 * Backing data for the adapter; it is only changed inside callbacks posted to the main looper,
	 * each followed by notifyDataSetChanged.
	 */
	private List<YueSisterItem> orderItemList ;
	private YueSisterListAdapter adapter;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	private PreferenceUtils preferences;
	private String uid;
	/**
	 * One-based page number: reset to 1 by a sort click or pull-down, raised by one on pull-up,
	 * and lowered again when a pull-up request fails.
	 */
	private int page = 1;
	/**
	 * Sort key sent as the "type" parameter; it starts on distance, matching the distance mark
	 * that initSeleMar selects.
	 */
	private String type = "距离";
	private String orderby = "desc";
	/**
	 * True means the next answer replaces the list; false (set only by pull-up) means the answer
	 * is appended.
	 */
	private boolean isRefreshing = true;  //默认刷新
	/**
	 * While true, a failed refresh shows no toast; it is cleared by the first answer of any kind.
	 */
	private boolean isFirstRefresh = true;  //是否第一次刷新
	private String meizi_type;
	private String goodat;
	
	private FinishCastsdfsd finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue_sister_list);
		// meizi_type becomes both the title text and the "profession" request parameter, and
		// zheng_zhuang is sent as "goodat".
		Intent intent = getIntent();
		meizi_type = intent.getStringExtra("meizi_type");	
		goodat = intent.getStringExtra("zheng_zhuang");	
		Log.i("tagguh", meizi_type+goodat);
		adapter = new YueSisterListAdapter(YueSisterListActivity.this);
		// Created after the adapter, but that is fine because the adapter reads this field only
		// when the list view asks for rows.
		orderItemList = new ArrayList<YueSisterItem>();
		initImgLoader();
		// findView must run before initSeleMar and initListView, which use the views it looks up;
		// initData comes last so the adapter is attached before any answer arrives.
		findView();
		registerFinishReceiver();
		initSeleMar();
		initListView();
		initData();
	}
	
	private void registerFinishReceiver() {
		// The receiver is bound to this activity for the action added below and is released in
		// onDestroy, so the register and unregister calls stay paired.
		finishReceiver = new FinishCastsdfsd(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("sdfsdgrrdghsdrthgrdhgd");
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	private void initImgLoader() {
		mLoader = ImageLoader.getInstance();
		// Every avatar shows the same default head image while loading, for a missing URL and on
		// failure, is cached in memory and on disk, and gets corners rounded by 10 pixels.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.yuesao_head_img_def)
				.showImageForEmptyUri(R.drawable.yuesao_head_img_def)
				.showImageOnFail(R.drawable.yuesao_head_img_def)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private void initData() {
		preferences = PreferenceUtils.getInstance(this, "LoginPref");
		// An empty uid is used when nobody is stored under LoginPref; it is trimmed before being
		// sent.
		uid = preferences.getString("uid", "");
		showProgressDialog();
		new Thread(queryOrderListRunnable).start();		
	}
	
	private void findView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(meizi_type);
		seleMarkView_distance = (SeleMarkView) findViewById(R.id.seleMarkView_distance1);
		seleMarkView_price = (SeleMarkView) findViewById(R.id.seleMarkView_price);
		seleMarkView_level = (SeleMarkView) findViewById(R.id.seleMarkView_level);
		listView = (PullToRefreshListView) findViewById(R.id.lv_yue_sister_list);
		adapter = new YueSisterListAdapter(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initListView(){
		// Only pull-down is allowed at first; the pull-up labels set below take effect once an
		// answer switches the mode to BOTH.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		listView.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
		listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开载入");
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);
	}
	
	private void initSeleMar(){
		seleMarkView_distance.setProperties("按距离","#353535", getResources()
				.getString(R.color.main_color),R.drawable.icon_mark_normal,R.drawable.icon_mark_spread,R.drawable.icon_mark_sele);
		seleMarkView_price.setProperties("按价格","#353535", getResources()
				.getString(R.color.main_color),R.drawable.icon_mark_normal,R.drawable.icon_mark_spread,R.drawable.icon_mark_sele);
		seleMarkView_level.setProperties("按星级","#353535", getResources()
				.getString(R.color.main_color),R.drawable.icon_mark_normal,R.drawable.icon_mark_spread,R.drawable.icon_mark_sele);
		
		//默认选择按距离排列
		seleMarkView_distance.setValue(2);
		
		// The distance, price and level marks all route to onClick, which tells them apart by view
		// id.
		seleMarkView_price.setOnClickListener(this);
		seleMarkView_distance.setOnClickListener(this);
		seleMarkView_level.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seleMarkView_distance1:
			// A second tap on the already selected distance mark (state 2) does nothing, so it
			// does not reload.
			if (seleMarkView_distance.getCurrentMarkState() != 2) {
				page = 1;
				type = "距离";
				isRefreshing = true;
				showProgressDialog();
				new Thread(queryOrderListRunnable).start();
				
				// 按距离
				seleMarkView_distance
						.setValue(measureState(seleMarkView_distance
								.getCurrentMarkState()));
				seleMarkView_price.setValue(0);
				seleMarkView_level.setValue(0);
			}			
			break;
		// Price has no guard: every tap reloads and toggles the direction through
		// measurePriceState.
		case R.id.seleMarkView_price:
			page = 1;
			type = "价格";
			isRefreshing = true;
			showProgressDialog();
			// measurePriceState writes orderby here, before the thread starts on the next line, so
			// the request carries the new direction.
			seleMarkView_price.setValue(measurePriceState(seleMarkView_price
					.getCurrentMarkState()));
			new Thread(queryOrderListRunnable).start();
			seleMarkView_distance.setValue(0);
			seleMarkView_level.setValue(0);
			break;
		case R.id.seleMarkView_level:
			if (seleMarkView_level.getCurrentMarkState() != 2) {
				page = 1;
				type = "星级";
				isRefreshing = true;
				showProgressDialog();
				new Thread(queryOrderListRunnable).start();
				// 按星级
				seleMarkView_level.setValue(measureState(seleMarkView_level
						.getCurrentMarkState()));
				seleMarkView_price.setValue(0);
				seleMarkView_distance.setValue(0);
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * Maps state 0 to 2 (selected); any other state gives -1. For example, distance in state 0
	 * becomes 2 after a tap.
	 */
	private int measureState(int currentState) {
		int resultState = -1;
		switch (currentState) {
		case 0:
			resultState = 2;
			break;
		}
		return resultState;
	}

	/**
	 * Toggles the price sort: states 0 and 1 go to 2 with descending order, state 2 goes to 1 with
	 * ascending order. For example, taps from state 0 give 2/desc, then 1/asc, then 2/desc. Any
	 * other state returns -1 and leaves orderby as it was.
	 */
	private int measurePriceState(int currentState) {
		int resultState = -1;
		switch (currentState) {
		case 0:
			resultState = 2;
			orderby = "desc";
			break;
		case 1:
			resultState = 2;
			orderby = "desc";
			break;
		case 2:
			resultState = 1;
			orderby = "asc";
			break;
		}
		return resultState;
	}
	
	public void goBack(View view){
		finish();
	}
	
	public void goToOrderList(View view){
		startActivity(new Intent(this,OrderListActivity.class));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		// No progress dialog here; the pull header shows progress, and the posted callback ends it
		// with onRefreshComplete.
		page = 1;
		isRefreshing = true;
		new Thread(queryOrderListRunnable).start();	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
		// Appends the next page; if this request fails, the callback lowers page again.
		page++;
		isRefreshing = false;
		new Thread(queryOrderListRunnable).start();
	}

	/**
	 * Reads page, type, orderby and isRefreshing when the thread runs, not when it is started, so
	 * callers set these fields before starting it. An answer that comes after a later sort click,
	 * pull-down or pull-up has changed page, type or orderby is dropped: the later request's answer
	 * fills the list.
	 */
	Runnable queryOrderListRunnable = new Runnable() {
		
		@Override
		public void run() {			
			// Snapshot taken when the request starts. For example, a pull-up to page 3 followed by
			// a pull-down resets page to 1, so the page-3 answer sees 3 != 1 and is discarded.
			final int sentPage = page;
			final String sentType = type, sentOrderby = orderby;
			try {
				HttpPost httpRequest = new HttpPost(HttpUrls.BaseUrl+"qryNurseList.action");				
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and the read timeout are 5 seconds; a timeout throws and
				// reaches the catch branch below.
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);
				// The shared base parameters from NetTools are extended with uid, profession,
				// goodat, location, page and type.
				List<BasicNameValuePair> params = NetTools.getBasicNameValuePair(YueSisterListActivity.this);
				params.add(new BasicNameValuePair("uid", uid.trim()));
				params.add(new BasicNameValuePair("profession",meizi_type));
				System.out.println("--------------------运行了");
				params.add(new BasicNameValuePair("goodat", goodat));
				System.out.println("----------------------------type:"+type);
				System.out.println("----------------------------lat:"+MyApplication.getInstance().Lat);
				 // With distance sorting and a latitude of exactly 0.0, the alert is shown through
				 // hander on the main thread, but the request is still sent with that location.
				 if("距离".equals(type)){
					 if((MyApplication.getInstance().Lat+"").equals("0.0")){
						 hander.sendEmptyMessage(0);
					 }
				 }
				params.add(new BasicNameValuePair("lat", MyApplication.getInstance().Lat+""));
				params.add(new BasicNameValuePair("lng", MyApplication.getInstance().Lng+""));
				Log.i("sdfsd", MyApplication.getInstance().Lat+"    "+MyApplication.getInstance().Lng);
				params.add(new BasicNameValuePair("page", page+""));
				params.add(new BasicNameValuePair("type", type));
			
				//价格选项：升序或降序
				if ("价格".equals(type)) {
					//排序规则：asc,升序,desc,降序
					System.out.println("------------------------orderby:"+orderby);
					params.add(new BasicNameValuePair("orderby", orderby));
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 goes to the same failure handling as an exception,
				// without reading the body.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					final String str = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
					Log.i("tagthb", "阿姨列表："+str);
					// The answer is applied through the main looper because views and the
					// adapter's list may only be touched on the main thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {		
						@Override
						public void run() {
							if (sentPage != page || !sentType.equals(type) || !sentOrderby.equals(orderby)) {
								return;
							}
							dissmissProgressDialog();
							if(listView.isRefreshing()){
								listView.onRefreshComplete();
							}							
							JSONObject resultObject = JSON.parseObject(str);
							System.out.println(resultObject.toString());
							String result = resultObject.getString("result");
							if("1".equals(result)){
								isFirstRefresh = false;
								JSONObject dataObject = resultObject.getJSONObject("data");								
			                    System.out.println(dataObject);							
								JSONArray jsonArray = dataObject.getJSONArray("list");
								// The list is cleared and redrawn before the empty check, so a
								// refresh that returns no items shows an empty list.
								if(isRefreshing){
									orderItemList.clear();
								}								
								adapter.notifyDataSetChanged();
								// An empty pull-up page does not lower page, so the next pull-up
								// asks for the page after it.
								if(jsonArray == null||jsonArray.size()<=0){									
									if(!isRefreshing){
										Toast.makeText(YueSisterListActivity.this, "已经到底", Toast.LENGTH_SHORT).show();
									}
									return;
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									String jsonStr = jsonArray.getString(i);
									YueSisterItem sisterItem = JSON.parseObject(jsonStr, YueSisterItem.class);
									orderItemList.add(sisterItem);
								}
								adapter.notifyDataSetChanged();
								// Pull-up is offered only when the rows fill the list. For
								// example, rows totalling 800 px in a 1000 px list keep pull-down
								// only, while 1200 px enables BOTH.
								ListView mlistView = listView.getRefreshableView();
								int h = AdapterViewHieghtMeasureUtil.getListViewHeightBasedOnChildren(mlistView);
								int mh = mlistView.getHeight();
								Log.i("dsfds", h+"  "+mh);
								if(h<mh){
									listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									listView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								
							}else{
								if(isRefreshing){
									// isFirstRefresh is cleared after the first answer, so only a
									// failure of the very first load shows no toast.
									if(!isFirstRefresh){
										Toast.makeText(YueSisterListActivity.this, "刷新失败，请重试...", Toast.LENGTH_SHORT).show();
									}									
								}else{
									// The failed page is asked for again by the next pull-up.
									page--;
									Toast.makeText(YueSisterListActivity.this, "请求失败，请重试...", Toast.LENGTH_SHORT).show();
								}
								// Cleared on failure too, so from then on every failed refresh
								// shows a toast.
								isFirstRefresh = false;
							}							
						}
					});
				}else{					
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (sentPage != page || !sentType.equals(type) || !sentOrderby.equals(orderby)) {
								return;
							}
							dissmissProgressDialog();
							if(listView.isRefreshing()){
								listView.onRefreshComplete();
							}
							if(isRefreshing){
								if(!isFirstRefresh){
									Toast.makeText(YueSisterListActivity.this, "刷新失败，请重试...", Toast.LENGTH_SHORT).show();
								}									
							}else{
								// The failed page is asked for again by the next pull-up.
								page--;
								Toast.makeText(YueSisterListActivity.this, "请求失败，请重试...", Toast.LENGTH_SHORT).show();
							}
							isFirstRefresh = false;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (sentPage != page || !sentType.equals(type) || !sentOrderby.equals(orderby)) {
							return;
						}
						dissmissProgressDialog();
						if(listView.isRefreshing()){
							listView.onRefreshComplete();
						}
						if(isRefreshing){
							if(!isFirstRefresh){
								Toast.makeText(YueSisterListActivity.this, "刷新失败，请重试...", Toast.LENGTH_SHORT).show();
							}									
						}else{
							// The failed page is asked for again by the next pull-up.
							page--;
							Toast.makeText(YueSisterListActivity.this, "请求失败，请重试...", Toast.LENGTH_SHORT).show();
						}
						isFirstRefresh = false;
					}
				});
			}
		}
	};
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there;
	 * it ignores the message and only shows the location alert.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {

			showAlertDialog();
		};
	};
	
	/**
	 * A new dialog is built on each call, asking the user to enable location permission in
	 * settings; its single button just dismisses it.
	 */
	private void showAlertDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(YueSisterListActivity.this, R.style.MyDialog).create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("请在设置中开启定位权限！");
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	//数据加载的一个进度条
	private ProgressDialog progDialog = null;
	/**
	 * One dialog instance is reused across loads; the back key can cancel it, but a touch outside
	 * cannot.
	 */
	private void showProgressDialog() {
		if (progDialog == null){
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("请稍后...");
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
		
	}
	/**
	 * Does nothing if the dialog was never created or is already hidden, so every answer path can
	 * call it.
	 */
	private void dissmissProgressDialog(){
		if (progDialog != null) {
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
		}
	}
	
	
	
	/**
	 * Reads the outer orderItemList directly; row ids are just positions.
	 */
	class YueSisterListAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		LinearLayout.LayoutParams params ;
		/**
		 * Each star image is a square whose side is the value DisplayUtil.dip2px returns for 18.
		 */
		public YueSisterListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);	
			int radius = DisplayUtil.dip2px(context, 18);
			params = new LinearLayout.LayoutParams(radius, radius);		
		}

		@Override
		public int getCount() {
			return orderItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; its child views are
			// kept in a ViewHolder set as the tag so reuse skips findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_yue_sister_item, null);
				holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_goodat = (TextView) convertView.findViewById(R.id.tv_goodat);
				holder.tv_monney = (TextView) convertView.findViewById(R.id.tv_monney);
				holder.tv_isfull = (TextView) convertView.findViewById(R.id.tv_isfull);
				holder.layout_auth = (LinearLayout) convertView.findViewById(R.id.layout_auth);
				holder.layout_xingxing = (LinearLayout) convertView.findViewById(R.id.layout_xingxing);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final YueSisterItem item = orderItemList.get(position);
			mLoader.displayImage(item.getAvatar(), holder.iv_avater, mOptions);
			holder.tv_name.setText(item.getName().trim());
			holder.tv_distance.setText(item.getDistance().trim());
			// Commas in the skill list become two spaces; for example "a,b" is shown as "a  b".
			holder.tv_goodat.setText(item.getGoodat().trim().replace(",", "  "));			
			holder.tv_monney.setText(item.getPrice().trim()+"元");
			System.out.println("----------------------------------isFull:"+item.getFull());
			if("0".equals(item.getFull())){
				//未满
				holder.tv_isfull.setVisibility(View.GONE);
			}else if("1".equals(item.getFull())){
				//已满
				holder.tv_isfull.setVisibility(View.VISIBLE);
			}
			
			//官方认证的阿姨显示认证标识
			if(item.getOfficial()!=null && item.getOfficial().trim().equals("1")){
				holder.layout_auth.setVisibility(View.VISIBLE);
			}else{
				holder.layout_auth.setVisibility(View.GONE);
			}			
			// The score must be an integer string; that many star images are drawn, so "3" gives
			// three stars. The old stars are removed first because the row may be recycled.
			int socre = Integer.parseInt(item.getScore().trim());
			holder.layout_xingxing.removeAllViews();
			for (int i = 0; i < socre; i++) {
				ImageView xingxingView = new ImageView(context);
				xingxingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				xingxingView.setImageResource(R.drawable.room_rating_bar);
				holder.layout_xingxing.addView(xingxingView,params);
			}			
			//点击跳转到阿姨详情
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YueSisterListActivity.this,UserServiceDetailActivity.class);
					intent.putExtra("ayi_id", item.getId());
					intent.putExtra("avatar", item.getAvatar());
					intent.putExtra("meizi_type", meizi_type);
					intent.putExtra("full", item.getFull());
					startActivity(intent);
				}
			});			
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views so a recycled row can be filled without searching its layout
	 * again.
	 */
	class ViewHolder{		
		private ImageView iv_avater;
		private TextView tv_name;
		private TextView tv_distance;
		private TextView tv_goodat;
		private TextView tv_monney;
		private TextView tv_isfull;
		private LinearLayout layout_auth;
		private LinearLayout layout_xingxing;
	}
}
