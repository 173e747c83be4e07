/*
 * Shows the detail screen for one service worker. It reads the worker id, service type, full flag
 * and avatar URL from the launching intent, and the user id from saved login preferences. It then
 * fetches the worker's detail with an HTTP POST on a background thread. The JSON reply is parsed
 * on the main thread, which fills the profile views, the price label and the package list, and
 * only then builds the three-tab pager, because the tabs need tempYuesaoDetail. The service type
 * string selects package pricing (state 1) or long-term pricing (state 0), and submit uses the
 * same string to choose the booking screen.
 */
package com.garmenia.jinmuzhi.ui.activity.userdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.login.PasswordLoginActivity;
import com.garmenia.jinmuzhi.ui.findbaomu.FindBaoMuActivity;
import com.garmenia.jinmuzhi.ui.findbaomu.FindTempBaoMuActivity;
import com.garmenia.jinmuzhi.ui.findbaomu.FinishCastsdfsd;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.yuesao.Commentcount;
import com.garmenia.jinmuzhi.ui.yuesao.WebActivity;
import com.garmenia.jinmuzhi.ui.yuesao.XXPackage;
import com.garmenia.jinmuzhi.ui.yuesao.YuesaoDetail;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UserServiceDetailActivity extends FragmentActivity {
	private Map<String, Fragment> map;
	private PreferenceUtils preferences;
	private YuesaoDetail tempYuesaoDetail;
	/**
	 * Values read from the launching intent in onCreate. initUI calls equals on meizi_type, so the
	 * intent must supply it.
	 */
	private String ayi_id, meizi_type,full,avatar;
	private TextView tv_title_yuesao_detail, service_process;
	private TextView price;
	private LinearLayout price_set;
	private String uid;
	/**
	 * Set to 1 for the three package types and to 0 for the three long-term types in initUI; a
	 * type in neither list keeps 0. initPackSele reads it to choose the price label format and to
	 * decide whether the price popup is wired.
	 */
	private int states = 0;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	private ViewHolder mHolder;
	/**
	 * Copied from the detail reply and passed unchanged to the booking screen in submit.
	 */
	private String towbabyprice;
	String password;

	private ImageView spinner;// 选择包月价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_service_detail);
		preferences = PreferenceUtils.getInstance(this, "LoginPref");
		// An empty uid means nobody is logged in; submit then opens the login screen instead of a
		// booking screen.
		uid = preferences.getString("uid", "");
		ayi_id = getIntent().getStringExtra("ayi_id");
		meizi_type = getIntent().getStringExtra("meizi_type");
		full=getIntent().getStringExtra("full");
		avatar=getIntent().getStringExtra("avatar");
		initUI();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity; it listens for a single action.
		registerFinishReceiver();

	}

	private FinishCastsdfsd finishReceiver;

	private void registerFinishReceiver() {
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

	private void initUI() {
		price = (TextView) findViewById(R.id.price);
		spinner = (ImageView) findViewById(R.id.spinner);
		price_set = (LinearLayout) findViewById(R.id.price_set);
		tv_title_yuesao_detail = (TextView) findViewById(R.id.tv_title_yuesao_detail);
		tv_title_yuesao_detail.setText(meizi_type);
		service_process = (TextView) findViewById(R.id.service_process);

		// The service type string decides which link the service_process button opens and whether
		// the price arrow is shown.
		if (meizi_type.equals("催乳师") || meizi_type.equals("小儿推拿")
				|| meizi_type.equals("产后康复")) {// 包月
			states = 1;
			service_process.setVisibility(View.VISIBLE);
			service_process.setText("服务流程");
			service_process.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap before the detail reply has been parsed does nothing, because
					// tempYuesaoDetail is still null.
					if (tempYuesaoDetail != null) {
						Intent intent = new Intent(
								UserServiceDetailActivity.this,
								WebActivity.class);
						intent.putExtra("title", "服务流程");
						if (meizi_type.equals("催乳师")) {
							intent.putExtra("url", HttpUrls.url1);
						} else if (meizi_type.equals("小儿推拿")) {
							intent.putExtra("url", HttpUrls.url2);
						} else if (meizi_type.equals("产后康复")) {
							intent.putExtra("url", HttpUrls.url4);
						} else {
							intent.putExtra("url",
									tempYuesaoDetail.getServingstandard()
											.trim().replace("\\", ""));
						}

						startActivity(intent);
					}
				}
			});
			// The arrow is shown only for package types, matching the price popup that
			// initPackSele wires only in state 1.
			spinner.setVisibility(View.VISIBLE);

		} else if (meizi_type.equals("母婴保健师") || meizi_type.equals("育婴师")
				|| meizi_type.equals("育儿嫂")) {// 长期
			states = 0;
			service_process.setVisibility(View.VISIBLE);
			service_process.setText("服务标准");
			service_process.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tempYuesaoDetail != null) {
						Intent intent = new Intent(
								UserServiceDetailActivity.this,
								WebActivity.class);
						intent.putExtra("title", "服务标准");
						// This type uses a fixed URL. The other two long-term types use the
						// server's servingstandard value with every backslash removed, so "a\/b"
						// becomes "a/b".
						if (meizi_type.equals("母婴保健师") ) {
							intent.putExtra("url", HttpUrls.url3);
						} else {
							intent.putExtra("url",
									tempYuesaoDetail.getServingstandard()
											.trim().replace("\\", ""));
						} 
						startActivity(intent);
					}
				}
			});
			spinner.setVisibility(View.GONE);

		}
		initImgLoader();
		mHolder = new ViewHolder();
		initHolder();
		initData();
	}

	private void initImgLoader() {
		mLoader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk and drawn with rounded corners of radius 10.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	private void initData() {
		// The request runs off the main thread; netDataRunnable posts all view updates back to the
		// main looper.
		new Thread(netDataRunnable).start();

	}

	private void initHolder() {
		mHolder.tv_name = (TextView) findViewById(R.id.tv_name);
		mHolder.tv_age = (TextView) findViewById(R.id.tv_age);
		mHolder.tv_ducation = (TextView) findViewById(R.id.tv_ducation);
		mHolder.tv_census = (TextView) findViewById(R.id.tv_census);
		mHolder.tv_address = (TextView) findViewById(R.id.tv_address);
		mHolder.tv_user_avatar = (ImageView) findViewById(R.id.user_avatar);
		mHolder.btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * POSTs the common parameters from NetTools plus uid and the worker id, with 5000 ms connect
	 * and read timeouts. A non-200 status or any exception leaves the screen unfilled; only the
	 * stack trace is printed.
	 */
	Runnable netDataRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpPost httpRequest = new HttpPost(HttpUrls.BaseUrl
						+ "nursedetail.action");
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				List<BasicNameValuePair> params = NetTools
						.getBasicNameValuePair(UserServiceDetailActivity.this);
				// When nobody is logged in, uid is the empty preference default and is sent as an
				// empty value.
				params.add(new BasicNameValuePair("uid", uid.trim()));
				params.add(new BasicNameValuePair("id", ayi_id.trim()));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String responseBody = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Log.i("ujikdso", responseBody);
					// Views may only be changed on the main thread, so the parsing and all view
					// updates are posted there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							JSONObject jso = JSON.parseObject(responseBody);
							String result = jso.getString("result");
							// The reply counts as success only when result, after trimming, is
							// "1". Any other value leaves the profile views empty and the tabs
							// unbuilt.
							if (result != null && "1".equals(result.trim())) {
								tempYuesaoDetail = JSON.parseObject(
										jso.getString("data"),
										YuesaoDetail.class);
								System.out.println("网络返回的数据："
										+ jso.getString("data"));
								// The avatar URL comes from the launching intent, not from the
								// reply.
								mLoader.displayImage(avatar.trim()
										.replace("\\", ""), mHolder.tv_user_avatar,
										mOptions);// 显示用户头像
								mHolder.tv_name.setText(tempYuesaoDetail
										.getBasic().getName().trim());
								mHolder.tv_age.setText("年龄："
										+ tempYuesaoDetail.getBasic().getAge()
												.trim());
								mHolder.tv_ducation.setText("学历："
										+ tempYuesaoDetail.getBasic()
												.getEducation().trim());
								mHolder.tv_census.setText("籍贯："
										+ tempYuesaoDetail.getBasic()
												.getCensus().trim());
								mHolder.tv_address.setText("现居："
										+ tempYuesaoDetail.getBasic()
												.getAddress().trim());

								// This reads states, which initUI already set, to choose the price
								// label format.
								initPackSele(tempYuesaoDetail);// 选择包月方式
								towbabyprice = tempYuesaoDetail.getTowbabyprice();
								mHolder.btn_submit.setVisibility(View.VISIBLE);
								//如果full==1，说明阿姨被订完了，不能再预约了
								if("1".equals(full)){
									mHolder.btn_submit.setText("已约满");
									mHolder.btn_submit.setBackgroundColor(Color.GRAY);
									mHolder.btn_submit.setClickable(false);
								}
								// The tabs are built here, after the parse, because initOther
								// reads goodat, servingarea and the comment counts from
								// tempYuesaoDetail.
								init();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private String[] mTitie;
	private ViewPager mVp;
	private HorizontalScrollView mHsvNavi;
	private int mIndicatorWidth;
	private int mIndicatorWidthToLeft;
	private RadioGroup mRgNavi;
	private LayoutInflater mInflater;
	private MyPagerAdapter adapter;
	private FragmentManager manager;
	private ArrayList<XXPackage> packageList;
	private ImageView mIvNaviIndicator;

	/**
	 * Builds one label per package and picks the package with the fewest times as the default
	 * price. For packages ("300","4") and ("500","8"), times_min becomes 4 and price_min becomes
	 * "300". The label is then "300元/4次" in state 1 or "300元" in state 0, and the popup lists
	 * "300元/4次" and "500元/8次". Because the comparison is strict, the first package wins a tie. A
	 * null package list leaves the label untouched.
	 */
	private void initPackSele(YuesaoDetail tempYuesaoDetail) {
		packageList = tempYuesaoDetail.getPackages();
		if (packageList != null) {
			List<String> spinnerList;
			spinnerList = new ArrayList<String>();
			String price_min = "0";
			int times_min = Integer.MAX_VALUE;
			// The price is shown as the server sent it, e.g. "199.50", so the label matches the
			// package text. A times value that is not a whole number, e.g. "" or "4.5", only
			// keeps that package from being the default. An empty list leaves the label at "0元".
			for (int i = 0; i < packageList.size(); i++) {
				try {
					if (Integer.parseInt(packageList.get(i).getTimes()) < times_min) {
						times_min = Integer.parseInt(packageList.get(i).getTimes());
						price_min = packageList.get(i).getPrice();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				spinnerList.add(packageList.get(i).getPrice() + "元/"
						+ packageList.get(i).getTimes() + "次");
			}

			if (states == 0) {
				price.setText(price_min + "元");
			} else if (states == 1) {
				price.setText(price_min + "元/" + times_min + "次");
				// The popup is wired only in state 1; in state 0 the price label cannot be
				// changed.
				price_set.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPricePopWindow(v, price, spinnerList);
					}
				});
			}
		}
	}

	/**
	 * Shows the package labels in a 120dp-wide popup anchored to the top-right of the window,
	 * offset by 20dp and 130dp. Picking an item writes its label into tv, and submit later sends
	 * that label as price_choice.
	 */
	public void showPricePopWindow(View v, TextView tv, List<String> spinnerList) {
		// 一个自定义的布局，作为显示的内容
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.popwindow_price_setting_item, spinnerList);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_price_setting, null);
		ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
		listView.setAdapter(arrayAdapter);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				Utils.dip2px(getApplicationContext(), 120),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				// Returning false lets the touch continue to the popup's normal handling, so this
				// listener only logs.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popwindow_bg));

		// 设置好参数之后再show
		popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
				Utils.dip2px(getApplicationContext(), 20),
				Utils.dip2px(getApplicationContext(), 130));
		// Setting the item listener after the popup is shown still works, because items can only
		// be tapped later.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(spinnerList.get(position));
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 点击查看认证信息
	 */
	public void identityInfo(View v) {
		// Opens the certification page from the detail's auth URL with backslashes removed. A tap
		// before the reply arrives does nothing.
		if (tempYuesaoDetail != null) {
			Intent intent = new Intent(UserServiceDetailActivity.this,
					WebActivity.class);
			intent.putExtra("title", "认证信息");
			intent.putExtra("url", tempYuesaoDetail.getAuth().trim()
					.replace("\\", ""));
			startActivity(intent);
		}
	}

	/**
	 * For a logged-in user, opens the booking screen that matches the service type and passes the
	 * worker id, type, package list, two-baby price and the price label currently shown. That
	 * label is either the default lowest price or the one picked in the popup.
	 */
	public void submit(View v) {
		if (uid != null && !uid.equals("")) {
			Intent intent = null;
			if (meizi_type.equals("催乳师") || meizi_type.equals("小儿推拿")
					|| meizi_type.equals("产后康复")) {// 包月
				intent = new Intent(UserServiceDetailActivity.this,
						FindTempBaoMuActivity.class);
			} else if (meizi_type.equals("母婴保健师") || meizi_type.equals("育婴师")
					|| meizi_type.equals("育儿嫂")) {// 长期
				intent = new Intent(UserServiceDetailActivity.this,
						FindBaoMuActivity.class);

			}
			intent.putExtra("ayi_id", ayi_id);
			intent.putExtra("meizi_type", meizi_type);
			intent.putExtra("packageList", packageList);
			intent.putExtra("towbabyprice", towbabyprice);
			
			intent.putExtra("price_choice", price.getText().toString());
			startActivity(intent);
		} else {
			startActivity(new Intent(this, PasswordLoginActivity.class));
		}

	}

	/**
	 * The order matters. initIndicator sets mIndicatorWidth, which initRadioGroup uses for tab
	 * width. initOther builds mTitie and map, which initRadioGroup and the adapter read. Listeners
	 * are attached last, so the initial check on tab 0 fires no callback.
	 */
	private void init() {
		findViewById();

		initIndicator();// 初始化indicator

		initOther();

		initRadioGroup();// 初始化RadioGroup

		initViewPager();// 初始化ViewPager

		setLinstener();// 设置监听器
	}

	/**
	 * This no-argument overload sits beside Activity.findViewById(int); the calls inside resolve
	 * to the int version. An offscreen limit of 2 keeps all three pages alive.
	 */
	private void findViewById() {
		mVp = (ViewPager) findViewById(R.id.vp);
		mVp.setOffscreenPageLimit(2);
		mHsvNavi = (HorizontalScrollView) findViewById(R.id.hsv_navi);
		mIvNaviIndicator = (ImageView) findViewById(R.id.iv_navi_indicator);
		mRgNavi = (RadioGroup) findViewById(R.id.rg_navi);
	}

	private void initIndicator() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 指示器宽度为屏幕宽度的1/3
		ViewGroup.LayoutParams lp = mIvNaviIndicator.getLayoutParams();
		// Each tab and the indicator take a third of the screen width, for example 1080 px gives
		// 360 px.
		lp.width = mIndicatorWidth = dm.widthPixels / 3;
		mIvNaviIndicator.setLayoutParams(lp);
	}

	private void initOther() {
		// The tab titles double as keys of map, so getItem looks up each page by its title.
		mTitie = new String[] { "擅长内容", "服务区域", "顾客评价" };
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = getSupportFragmentManager();
		map = new HashMap<String, Fragment>();

		GoodAtFragment goodAtFragment = new GoodAtFragment();

		Bundle goodAtFragmentBundle = new Bundle();
		// goodat and servingarea arrive as comma-separated strings and are split for the
		// fragments, so "a,b" becomes ["a","b"].
		goodAtFragmentBundle.putStringArray("goodAtArr", tempYuesaoDetail.getGoodat().split(","));
		goodAtFragment.setArguments(goodAtFragmentBundle);
		map.put(mTitie[0], goodAtFragment);

		ServiceAreaFragment serviceAreaFragment = new ServiceAreaFragment();
		Bundle serviceAreaFragmentBundle = new Bundle();
		serviceAreaFragmentBundle.putStringArray("serviceAreaArr",tempYuesaoDetail.getServingarea().split(","));
		serviceAreaFragment.setArguments(serviceAreaFragmentBundle);
		map.put(mTitie[1], serviceAreaFragment);
		
		UserFeedbackFragment userFeedbackFragment = new UserFeedbackFragment();
		Bundle userFeedbackFragmentBundle=new Bundle();
		Commentcount commentcount=tempYuesaoDetail.getCommentcount();
		// The comment counts are passed as trimmed strings, together with the worker id, to the
		// feedback tab.
		userFeedbackFragmentBundle.putString("ayi_id", ayi_id);
		userFeedbackFragmentBundle.putString("total", commentcount.getTotal().trim());
		userFeedbackFragmentBundle.putString("picture", commentcount.getPicture().trim());
		userFeedbackFragmentBundle.putString("soso", commentcount.getSoso().trim());
		userFeedbackFragmentBundle.putString("good", commentcount.getGood().trim());
		userFeedbackFragmentBundle.putString("bad", commentcount.getBad().trim());
		userFeedbackFragment.setArguments(userFeedbackFragmentBundle);
		
		map.put(mTitie[2], userFeedbackFragment);
	}

	@SuppressLint("InflateParams")
	private void initRadioGroup() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mIndicatorWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < mTitie.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setLayoutParams(lp);
			rb.setText(mTitie[i]);
			// Each button's id equals its index, so checkedId in MyCheckedChangeListener doubles
			// as the page index and as the child index.
			rb.setId(i);
			if (i == 0) {
				rb.setChecked(true);
			}
			mRgNavi.addView(rb);
		}

	}

	private void initViewPager() {
		adapter = new MyPagerAdapter(manager);
		mVp.setAdapter(adapter);

	}

	private void setLinstener() {
		mVp.setOnPageChangeListener(new MyPageChangeListener());
		mRgNavi.setOnCheckedChangeListener(new MyCheckedChangeListener());
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// A swipe clicks the matching tab, which runs MyCheckedChangeListener; that listener
			// sets the pager to the same page, keeping tab and page in step.
			mRgNavi.getChildAt(position).performClick();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The indicator slides from the previous tab's left edge to the new one's. fillAfter
			// keeps it at the end position, and mIndicatorWidthToLeft stores that position as the
			// next start.
			TranslateAnimation anim = new TranslateAnimation(
					mIndicatorWidthToLeft, mRgNavi.getChildAt(checkedId)
							.getLeft(), 0, 0);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(100);
			anim.setFillAfter(true);
			mIvNaviIndicator.startAnimation(anim);
			mVp.setCurrentItem(checkedId);
			mIndicatorWidthToLeft = mRgNavi.getChildAt(checkedId).getLeft();
			// The target is the checked tab's left edge, or 0 for the first two tabs, minus the
			// third tab's left edge. For tab 2 this gives 0; for tabs 0 and 1 it is negative, and
			// the scroll view clamps it to 0.
			mHsvNavi.smoothScrollTo(
					((checkedId > 1) ? mRgNavi.getChildAt(checkedId).getLeft()
							: 0) - mRgNavi.getChildAt(2).getLeft(), 0);
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.i("tagg", "position " + position);
			// Returns the fragment instances built in initOther, keyed by tab title.
			return map.get(mTitie[position]);
		}

		@Override
		public int getCount() {
			return mTitie.length;
		}
	}

	/**
	 * Finishing the activity leads to onDestroy, which unregisters the receiver.
	 */
	public void goBack(View v) {
		this.finish();
	}

	/**
	 * Holds the profile views, found once in initHolder and filled when the detail reply arrives.
	 */
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_age;
		private TextView tv_ducation;
		private TextView tv_census;
		private TextView tv_address;
		private ImageView tv_user_avatar;
		private Button btn_submit;
	}

}
