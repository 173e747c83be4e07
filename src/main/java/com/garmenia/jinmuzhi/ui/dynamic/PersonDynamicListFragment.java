/*
 * Shows one person's posts as a paged, pull-to-refresh list. initView reads the person from the
 * fragment arguments, builds the title bar and list, and starts the first load. loadData posts to
 * plazalist.action, and the success handler merges each page into the list the adapter displays.
 * pageNo is shared between loadData, the pull listener and onActivityResult, which resets it to 1
 * whenever the list must be rebuilt. Results from other screens either reload everything or patch
 * a single row in place.
 */
package com.garmenia.jinmuzhi.ui.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.and.base.BaseListAdapter;
import com.and.base.util.Logger;
import com.and.base.util.NetUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.adapter.dynamic.MyDynamicListAdapter;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.bean.dynamic.DynamicBean;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.plaza.BaseViewPageFragment;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.views.TitleBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonDynamicListFragment extends BaseViewPageFragment {

	private final String TAG = PersonDynamicListFragment.class.getSimpleName();
	/**
	 * Backing list handed to the adapter in initView. It is changed in place, so each change is
	 * followed by notifyDataSetChanged for the ListView to see it.
	 */
	protected List<DynamicBean> list = new ArrayList<DynamicBean>();
	protected BaseListAdapter<DynamicBean> adapter;
	protected PullToRefreshListView refreshListView;

	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page: after pages 1
	 * and 2 arrive it holds 3, and a pull-up that returns nothing leaves it at 3 for the next try.
	 */
	protected int pageNo = 1;
	private TitleBarView titleBarView;
	protected PreferenceUtils preferences;
	private RelativeLayout emptyLayout;
	private MinePerson person;


	@SuppressLint("InflateParams")
	@Override
	protected View setBaseView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_dynamic_list, null);
	}

	@Override
	protected void initData() {
		loadData();
	}

	protected void loadData() {
		// Without a network no request is made, but the refresh spinner is still closed so the
		// pull gesture does not hang.
		if (!NetUtil.isNetworkAvailable(getActivity())) {
			ToastUtil.toasts(getActivity(), "无网络连接");
			refreshListView.onRefreshComplete();
		} else {
			RequestParams requestParams = new RequestParams();
			Map<String, String> map_all = NetTools.getmap(getActivity());
			// The request carries the logged-in uid and token from stored preferences, the uid of
			// the person whose posts are listed, the device/time/sign values from NetTools, and
			// the page number.
			requestParams.put("uid", MyApplication.getInstance().getPerferceMap().get("uid"));
			requestParams.put("searchperson", person.getUid());
			requestParams.put("device", map_all.get("device"));
			requestParams.put("time", map_all.get("time"));
			requestParams.put("sign", map_all.get("sign"));
			requestParams.put("token",MyApplication.getInstance().getPerferceMap().get("token"));
			requestParams.put("page", pageNo + "");
			HttpRestClient.postHttpHuaShangha(getActivity(), "plazalist.action",
					requestParams, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Logger.d(TAG, response.toString());
							// A missing "data" field falls back to "[]", giving an empty list
							// instead of a parse of nothing.
							List<DynamicBean> dynamics = JSON.parseArray(response.optString("data", "[]"), DynamicBean.class);
							if(dynamics.size() > 0){
								emptyLayout.setVisibility(View.GONE);
								// Page 1 replaces the list, so a pull-down refresh or a reload
								// after posting drops the old rows instead of appending
								// duplicates.
								if (pageNo == 1)
									list.clear();
								list.addAll(dynamics);
								adapter.notifyDataSetChanged();
								pageNo++;
							} else {
								// An empty first page shows the empty layout. An empty later page
								// only toasts that there is no more data, while the screen is still
								// there.
								if (pageNo == 1) {
									emptyLayout.setVisibility(View.VISIBLE);
								} else if (getActivity() != null) {
									ToastUtil.toasts(getActivity(), "没有更多数据");
								}
							}
							refreshListView.onRefreshComplete();
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							// The response can arrive after the fragment is detached, when
							// getActivity() returns null, so the toast is skipped then.
							if (getActivity() != null)
								ToastUtil.toasts(getActivity(), "加载失败");
							refreshListView.onRefreshComplete();
							super.onFailure(e, errorResponse);
						}
					});
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down resets to page 1 so the success handler clears the list. Pull-up keeps
			// pageNo, which already points past the last page loaded.
			pageNo = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData();
		}
	};


	/**
	 * Universal Image Loader listener that keeps loading images while the list is dragged but
	 * pauses them during a fling.
	 */
	private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
			ImageLoader.getInstance(), false, true);

	@Override
	protected void initView() {
		// person must be read before loadData runs, since the request uses its uid. The fragment
		// therefore needs a "person" Serializable argument.
		person = (MinePerson) getArguments().getSerializable("person");
		emptyLayout = (RelativeLayout) baseView.findViewById(R.id.emptyLayout);
		titleBarView = (TitleBarView) baseView.findViewById(R.id.titleBar);
		titleBarView.setBtnRight(R.drawable.icon_add_bg);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBarView.setBtnLeft(R.drawable.back_arrow);
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarView.setTitleText(person.getName());
		refreshListView = (PullToRefreshListView) baseView.findViewById(R.id.listView);
		refreshListView.getRefreshableView().setSelector(R.color.color_transparent);
		refreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.color.devide_line));
		refreshListView.getRefreshableView().setDividerHeight(2);
		refreshListView.setOnRefreshListener(refreshListener);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page), and both are routed
		// to refreshListener.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnScrollListener(pauseOnScrollListener);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		adapter = new MyDynamicListAdapter(getActivity(), this, refreshListView.getRefreshableView());
		adapter.setList(list);
		refreshListView.setAdapter(adapter);
		// The spinner is shown before the first load. loadData closes it with onRefreshComplete on
		// success, on failure and when there is no network.
		refreshListView.setRefreshing();
		initData();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e(TAG, "onActivityResult====" + requestCode);
		int position;
		switch (requestCode) {
		// Request code 1 is the one used when opening DynamicSendActivity from the title-bar
		// button. On return, the list reloads from page 1.
		case 1:
			refreshListView.setRefreshing();
			pageNo = 1;
			loadData();
			break;
		// Code 2 only updates the comment count of the item at "position". -1, the default when
		// the extra is missing, leaves the list untouched.
		case 2:
			if(data != null){
				position = data.getIntExtra("position", -1);
				if(position > -1){
					list.get(position).setCommentcount(data.getIntExtra("comment", 0));
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// Code 3 replaces the whole item at "position" with the DynamicBean passed back under
		// "dynamic".
		case 3:
			if(null != data){
				position = data.getIntExtra("position", -1);
				if(position >= 0){
					list.set(position, (DynamicBean) data.getExtras().get("dynamic"));
					adapter.notifyDataSetChanged();
				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.btn_right:
			startActivityForResult(new Intent().setClass(getActivity(), DynamicSendActivity.class), 1);
			break;
		case R.id.msgLayout:
			startActivity(new Intent().setClass(getActivity(), DynamicNotifyMsgActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
