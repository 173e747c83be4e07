/*
 * Shows a person's reviews as five tabs, each labelled with a count read from the arguments under
 * total, picture, good, soso and bad. A RadioGroup of generated buttons and a ViewPager are kept
 * in step. The checked button's id, which is its index, selects the page, and selecting a page
 * clicks the matching button. Pages are ContentFragments built on first use from the tab title and
 * ayi_id, then cached in fragmentMap. init must run in order: it finds the views, measures the
 * indicator width, sets up the inflater, manager and cache, builds the buttons, schedules the
 * pager adapter and sets the listeners.
 */
package com.garmenia.jinmuzhi.ui.activity.userdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.comment.ContentFragment;

import java.util.HashMap;
import java.util.Map;

public class UserFeedbackFragment extends Fragment {

	/**
	 * This order fixes both the button ids and the page positions, and getItem keys the cache by
	 * these titles.
	 */
	private String[] mTitie = {"全部", "有图", "好评", "中评", "差评"};
	/**
	 * 用户评论的page
	 */
	private ViewPager mVp;
	private RadioGroup mRgNavi;

	/**
	 * One fifth of the screen width, one slot per tab; for example, 1080 px gives 216 px.
	 */
	private int mIndicatorWidth;
	private MyPagerAdapter adapter;
	private LayoutInflater mInflater;
	/**
	 * 创建Fragment的缓存
	 */
	private Map<String, ContentFragment> fragmentMap;

	private FragmentManager manager;
	
	private Bundle bundle;
	private String ayi_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle=getArguments();
		// Arguments are required, and ayi_id is handed to every page.
		ayi_id=bundle.getString("ayi_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user_feedback, null);
		init(view, inflater.getContext());
		
		return view;
	}

	private void init(View rootView, Context context) {
		findViewById(rootView);
		initIndicator(context);
		initOther(context);
		initRadioGroup();
		// The pages go to the activity's FragmentManager, which may still be adding this fragment
		// (the outer pager laid out for the first time): fill the pager once that is done.
		mVp.post(new Runnable() {
			@Override
			public void run() {
				initViewPager();
			}
		});
		setLinstener();
	}

	private void findViewById(View view) {
		mVp = (ViewPager) view.findViewById(R.id.vp1);
		mRgNavi = (RadioGroup) view.findViewById(R.id.rg_navi1);
	}

	private void initIndicator(Context context) {
		// The inflater's context is cast to Activity here and to FragmentActivity in initOther, so
		// this fragment only works inside a FragmentActivity.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		mIndicatorWidth = metrics.widthPixels / 5;
	}

	private void initOther(Context context) {
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This is the activity's support FragmentManager, not this fragment's child manager.
		manager = ((FragmentActivity) context).getSupportFragmentManager();
		fragmentMap = new HashMap<String, ContentFragment>();
		for (int i = 0; i < mTitie.length; i++) {			
			// Each title is seeded with null, so a null entry in getItem means the page has not
			// been built yet.
			fragmentMap.put(mTitie[i], null);
		}
	}

	
	/**
	 * 初始化用户评论切换组件
	 */
	@SuppressLint("InflateParams")
	private void initRadioGroup() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mIndicatorWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < mTitie.length; i++) {
			// Inflated with no parent; the explicit params give each button the indicator width
			// and full height.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			rb.setLayoutParams(params);
			if (mTitie[i].equals("全部")) {
				// A missing count key makes getString return null, so the label reads the title
				// followed by "(null)".
				rb.setText(mTitie[i] + "(" + bundle.getString("total") + ")");
			}else if (mTitie[i].equals("有图")) {
				rb.setText(mTitie[i] + "(" + bundle.getString("picture") + ")");
			}else if (mTitie[i].equals("好评")) {
				rb.setText(mTitie[i] + "(" + bundle.getString("good") + ")");
			}else if (mTitie[i].equals("中评")) {
				rb.setText(mTitie[i] + "(" + bundle.getString("soso") + ")");
			}else if (mTitie[i].equals("差评")) {
				rb.setText(mTitie[i] + "(" + bundle.getString("bad") + ")");
			}
			// The id equals the index 0 to 4, which MyCheckedChangeListener passes straight to
			// setCurrentItem.
			rb.setId(i);
			if (i == 0) {
				// The first button is checked before the listener is attached, so this does not
				// trigger a page change.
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

	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls getItem only when no fragment is attached for that
			// position; later calls get the cached instance.
			if (fragmentMap.get(mTitie[position]) == null) {

				fragmentMap.put(mTitie[position],
						ContentFragment.newFragment(mTitie[position],ayi_id));
			}
			return fragmentMap.get(mTitie[position]);

		}

		@Override
		public int getCount() {
			return mTitie.length;
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the button checks it, which fires onCheckedChanged and sets the same page
			// index on the pager.
			mRgNavi.getChildAt(position).performClick();
		}

	}

	class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			System.out.println("checkedId:" + checkedId);
			// checkedId is the button's index from initRadioGroup, for example 2 for the third
			// tab.
			mVp.setCurrentItem(checkedId);

		}
	}

}
