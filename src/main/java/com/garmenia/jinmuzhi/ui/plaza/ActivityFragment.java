/*
 * Builds a tabbed list screen whose tabs come from the server. initData starts a background thread
 * that posts to papertab.action. On status 200 the body is parsed on the main thread, and a result
 * of "1" with a nonempty data.list array fills titles and calls initPagerData. That method makes
 * one ActivityListFragment per title, sizes the indicator, adds one radio button per title and
 * attaches the pager adapter. Checking a button moves the pager and slides the indicator, a page
 * swipe clicks the matching button, and results of started screens reach the tab fragments by
 * request code.
 */
package com.garmenia.jinmuzhi.ui.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.and.base.util.Logger;
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends BaseViewPageFragment implements
		ViewPager.OnPageChangeListener
{
	protected final String TAG = ActivityFragment.class.getSimpleName();

	public static final int REQUEST_CODE_CITY = 90;
	/**
	 * Tab names from the server response, null until it arrives; their order fixes the fragment,
	 * radio-button and page indices.
	 */
	protected String[] titles;
	protected List<BaseViewPageFragment> fragments;
	protected MyViewPagerAdapter mViewPagerAdapter;
	protected ViewPager viewPager;
	protected TitleBarView titleBarView;

	/**
	 * Holds the last tab fragment created in initPagerData; newActivityFragment holds the first,
	 * which alone receives request-code 101 results.
	 */
	protected ActivityListFragment oldActivityFragment;
	protected ActivityListFragment newActivityFragment;

	@Override
	protected View setBaseView()
	{
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main_merchants, null);
	}

	@Override
	protected void initData()
	{
		// The parse step is posted to the main thread, so when this runs there, fragments is
		// assigned below before initPagerData can add to it.
		new Thread(netDataRunnable).start();
		fragments = new ArrayList<BaseViewPageFragment>();
	}

	@Override
	protected void initView()
	{
		titleBarView = (TitleBarView) baseView.findViewById(R.id.titleBar);
		titleBarView.setCommonTitle(0, 0, 0);
		titleBarView.setBtnLeft(R.drawable.left_setting, "城市");
		titleBarView.setTitleText(R.string.activity);
		viewPager = (ViewPager) baseView.findViewById(R.id.pager_activities);
		initData();
	}

	@Override
	protected void click(View arg0)
	{
		switch (arg0.getId())
		{
		// 选择城市
			case R.id.btn_left:
				Intent it = new Intent();
				it.setClass(getActivity(), SelectCityActivity.class);
				// The chosen city comes back through onActivityResult under REQUEST_CODE_CITY.
				startActivityForResult(it, REQUEST_CODE_CITY);
				break;
			case R.id.btn_right:
				//发布动态
				Intent it2 = new Intent();
				it2.setClass(getActivity(), PlazaSendActivity.class);
				// Request code 101 sends the result only to the first tab in onActivityResult.
				startActivityForResult(it2, 101);

				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.e(TAG, "onActivityResult==" + requestCode);
		switch (requestCode)
		{
			case REQUEST_CODE_CITY:
				if (data != null)
				{
					titleBarView.setBtnLeft(R.drawable.left_setting,
							data.getStringExtra("city"));

					// every tab loaded so far, the shown one among them; none before the tabs load
					for (BaseViewPageFragment fragment : fragments)
						fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 101:
				// Null until the tab list loads, so a result that arrives earlier is dropped.
				if (newActivityFragment != null)
					newActivityFragment
							.onActivityResult(requestCode, resultCode, data);
				break;
			case 102:
			case 103:
				// the tab on screen
				if (!fragments.isEmpty())
					fragments.get(viewPager.getCurrentItem())
							.onActivityResult(requestCode, resultCode, data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Index that goToMaMaPager last found, kept across calls; when no title matches it reuses the
	 * previous index, which starts at 0.
	 */
	int pager_index = 0;

	/** 跳转到妈妈大讲堂pager */
	public void goToMaMaPager()
	{
		try
		{
			for (int i = 0; i < titles.length; i++)
			{
				// When several titles match, the last one wins.
				if (titles[i].equals("妈妈大讲堂"))
				{
					pager_index = i;
				}
			}
			// Clicking the radio button checks it, which fires MyCheckedChangeListener to move the
			// pager; before the tabs load, titles or mRgNavi is null and the exception is only
			// printed.
			mRgNavi.getChildAt(pager_index).performClick();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** 跳转到第一个pager */
	public void goToOnePager()
	{
		try
		{
			// Takes the same click path as goToMaMaPager; before the tabs load, mRgNavi is null
			// and the exception is only printed.
			mRgNavi.getChildAt(0).performClick();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	Runnable netDataRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				HttpPost httpRequest = new HttpPost(
						HttpUrls.BaseUrl + "papertab.action");
				HttpParams httpParams = new BasicHttpParams();
				// Connecting and reading each time out after 5000 ms; a timeout or any other
				// failure lands in the outer catch and leaves the screen without tabs.
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);
				List<BasicNameValuePair> values = NetTools
						.getBasicNameValuePair(getActivity());
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				DefaultHttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(httpRequest);
				// Any status other than 200 is dropped without a retry or a message.
				if (response.getStatusLine().getStatusCode() == 200)
				{
					String str = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					Log.i("sdyfgsd", str);
					// JSON parsing and all view changes run on the main thread, because
					// initPagerData builds and attaches views.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							// the screen was left before the answer came
							if (getActivity() == null)
								return;
							try
							{
								JSONObject jsonObj = new JSONObject(str);
								String result = jsonObj.getString("result");
								// Only a result of "1", ignoring surrounding spaces, counts as
								// success; any other value leaves the tabs unbuilt.
								if (result != null && "1".equals(result.trim()))
								{
									JSONObject objOne = jsonObj
											.getJSONObject("data");
									JSONArray listArray = objOne
											.getJSONArray("list");
									// An empty list builds nothing, which also keeps initIndicator
									// from dividing by zero.
									if (listArray != null
											&& listArray.length() > 0)
									{
										titles = new String[listArray.length()];
										for (int i = 0; i < listArray.length(); i++)
										{
											JSONObject tab = listArray
													.getJSONObject(i);
											// getString throws when an entry lacks "tab", and the
											// catch below then skips building every tab.
											String filter = tab
													.getString("tab");
											titles[i] = filter;
											System.out.println("tab:"
													+ tab.getString("tab"));
										}
										initPagerData();
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	private ImageView mIvNaviIndicator;
	private HorizontalScrollView mHsvNavi;
	private RadioGroup mRgNavi;
	private LayoutInflater mInflater;
	/**
	 * Width in pixels of each radio button and of the indicator, set by initIndicator.
	 */
	private int mIndicatorWidth;
	/**
	 * Left edge of the checked button, where the next indicator slide starts.
	 */
	private int mIndicatorWidthToLeft;

	/**
	 * Pages are the prebuilt fragments in the fragments list, each titled from titles at the same
	 * index.
	 */
	class MyViewPagerAdapter extends FragmentPagerAdapter
	{
		public MyViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		protected void freshUI(Fragment fragment)
		{
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		/** 生成fragment实例名称 */
		protected String makeFragmentName(int viewId)
		{
			return titles[viewId];
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}

	/** 初始化页签 */
	private void initPagerData()
	{
		for (int i = 0; i < titles.length; i++)
		{
			Bundle e = new Bundle();
			// Each tab fragment gets its tab name under "type" in its arguments.
			e.putString("type", titles[i]);
			{
				oldActivityFragment = new ActivityListFragment();
				oldActivityFragment.setArguments(e);
				fragments.add(oldActivityFragment);
			}
		}
		newActivityFragment = (ActivityListFragment) fragments.get(0);
		mHsvNavi = (HorizontalScrollView) baseView.findViewById(R.id.hsv_navi);
		mIvNaviIndicator = (ImageView) baseView
				.findViewById(R.id.iv_navi_indicator);
		mRgNavi = (RadioGroup) baseView.findViewById(R.id.rg_navi);
		// initIndicator must run before initRadioGroup, because the buttons take their width from
		// mIndicatorWidth.
		initIndicator();
		initRadioGroup();
		setLinstener();
		// The adapter is attached last, once every fragment it counts is in the list.
		viewPager.setAdapter(new MyViewPagerAdapter(getFragmentManager()));
	}

	private void setLinstener()
	{
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		mRgNavi.setOnCheckedChangeListener(new MyCheckedChangeListener());
	}

	private void initRadioGroup()
	{
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				mIndicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mInflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < titles.length; i++)
		{
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setLayoutParams(params);
			rb.setText(titles[i]);
			// Button ids equal their indices, so onCheckedChanged can use checkedId both as a
			// child index and as a page index.
			rb.setId(i);
			if (i == 0)
			{
				// The group has no listener yet, so this first check does not fire
				// MyCheckedChangeListener.
				rb.setChecked(true);
			}
			mRgNavi.addView(rb);
		}

	}

	private void initIndicator()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = mIvNaviIndicator.getLayoutParams();
		int fkWidth = 5;
		// At most five tabs share the screen width, and fewer tabs split it equally: on a 1080 px
		// screen, 3 tabs get 360 px each, while 8 tabs get 216 px each and the rest scroll.
		if (titles.length < 5)
		{
			fkWidth = titles.length;
		}
		mIndicatorWidth = dm.widthPixels / fkWidth;
		params.width = mIndicatorWidth;
		mIvNaviIndicator.setLayoutParams(params);
	}

	class MyCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Slides the indicator from the previous button's left edge to the checked one's over
			// 100 ms; fillAfter keeps it at the end position.
			TranslateAnimation animation = new TranslateAnimation(
					mIndicatorWidthToLeft, mRgNavi.getChildAt(checkedId)
							.getLeft(), 0f, 0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			animation.setFillAfter(true);
			mIvNaviIndicator.startAnimation(animation);
			viewPager.setCurrentItem(checkedId);
			mIndicatorWidthToLeft = mRgNavi.getChildAt(checkedId).getLeft();
			// the first two tabs scroll to the start; a negative offset is clamped to 0 anyway
			mHsvNavi.smoothScrollTo(
					checkedId > 1 ? mRgNavi.getChildAt(checkedId).getLeft()
							- mRgNavi.getChildAt(2).getLeft() : 0, 0);
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int pos)
		{
		}

		@Override
		public void onPageScrolled(int pos, float posOffset, int posOffsetPx)
		{
		}

		@Override
		public void onPageSelected(int pos)
		{
			// A swipe clicks the matching button, whose listener calls setCurrentItem with the
			// page already shown, so the two listeners do not keep triggering each other.
			mRgNavi.getChildAt(pos).performClick();
		}
	}
}
