/*
 * Pages through paperlist.action for the tab named by the argument "type" and the city stored in
 * LoginPref. Each item is appended to papers as a string map, which a SimpleAdapter shows, loading
 * pictures through ImageLoader; a tap opens WebActivity with the item's title and url. Loads start
 * from initView via initData and reload, from scrolling to the end, from any RESULT_OK result, and
 * from becoming visible after the stored city changed. page, loading and more are shared by these
 * paths: page is the next page to ask for, loading holds back scroll loads while a request is out,
 * and more stops paging after an empty page or a failure.
 */
package com.garmenia.jinmuzhi.ui.plaza;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.garmenia.jinmuzhi.ui.yuesao.WebActivity;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The papers of one discover tab (argument "type") in the chosen city, page by page.
 */
public class ActivityListFragment extends BaseViewPageFragment
{
	/**
	 * Changed only in place, because the adapter keeps a reference to this same list.
	 */
	private List<Map<String, String>> papers = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private int page = 1;
	/**
	 * loading is set when a request starts and cleared in either callback. more turns false after
	 * an empty page or a failure and is set back only by reload.
	 */
	private boolean loading, more = true;
	/** The city of the loaded papers; a page shown after the city changed reloads. */
	private String loadedCity;

	@Override
	protected View setBaseView()
	{
		return LayoutInflater.from(getActivity()).inflate(R.layout.plaza_list, null);
	}

	@Override
	protected void initView()
	{
		ListView listView = (ListView) baseView.findViewById(R.id.plaza_listview);
		// "picture" goes through the overridden setViewImage, which hands the value to ImageLoader
		// as an image address.
		adapter = new SimpleAdapter(getActivity(), papers, R.layout.plaza_list_item,
				new String[] { "picture", "title", "datetime" }, new int[] {
						R.id.plaza_item_picture, R.id.plaza_item_title,
						R.id.plaza_item_time })
		{
			@Override
			public void setViewImage(ImageView v, String value)
			{
				ImageLoader.getInstance().displayImage(value, v, MyApplication.options);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", papers.get(position).get("title"));
				intent.putExtra("url", papers.get(position).get("url"));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total)
			{
				// Loads when the last row is on screen. For example, first 8 plus visible 3 equals
				// total 11. total > 0 keeps an empty list from starting loads here, since the
				// first page comes from initData.
				if (total > 0 && first + visible >= total && more && !loading)
					loadData();
			}
		});
		initData();
	}

	@Override
	protected void initData()
	{
		reload();
	}

	/** Loads page 1 again, in the city chosen last. */
	public void reload()
	{
		// Setting page to 1 makes the reply clear the old items. They stay visible until that
		// reply arrives.
		page = 1;
		more = true;
		loadData();
	}

	private String city()
	{
		return PreferenceUtils.getInstance(getActivity(), "LoginPref").getString("city", "");
	}

	private void loadData()
	{
		loading = true;
		// The requested page is captured so the reply knows which page it answers, even if page
		// changes in between.
		final int asked = page;
		// Recorded when the request is sent, not when it succeeds, so a failed load still counts
		// as loaded for that city.
		loadedCity = city();
		RequestParams params = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(getActivity());
		params.put("tabid", getArguments().getString("type"));
		params.put("city", loadedCity);
		params.put("page", asked + "");
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(getActivity(), "paperlist.action", params,
				new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(JSONObject response)
					{
						loading = false;
						JSONArray data = response.optJSONArray("data");
						// Only a first-page reply clears the list, so a reload replaces the items
						// and later pages append.
						if (asked == 1)
							papers.clear();
						for (int i = 0; data != null && i < data.length(); i++)
						{
							JSONObject o = data.optJSONObject(i);
							Map<String, String> paper = new HashMap<String, String>();
							// Every item gets all five keys, and missing ones become "".
							for (String key : new String[] { "id", "title", "picture", "url", "datetime" })
								paper.put(key, o.optString(key));
							papers.add(paper);
						}
						// Paging ends at the first empty or missing array. For example, page 3
						// returning [] sets more to false, and scrolling to the end no longer
						// requests. The "result" field is not checked here.
						more = data != null && data.length() > 0;
						// Set from asked rather than incremented, so the next request asks for the
						// page after the one that answered.
						page = asked + 1;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, String content)
					{
						loading = false;
						more = false;
						// The reply can come after the fragment has been detached, when
						// getActivity is null.
						if (getActivity() != null)
							ToastUtil.toasts(getActivity(), "加载失败");
					}
				});
	}

	/** The city (90), publish (101) and 102/103 results that ActivityFragment passes on. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads. The baseView check skips this before initView
		// has built the adapter that onSuccess uses.
		if (resultCode == Activity.RESULT_OK && baseView != null)
			reload();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// A null loadedCity means nothing has loaded yet, and initView will load. For example,
		// after loading city A, picking city B elsewhere makes this page reload for B when it is
		// shown again.
		if (isVisibleToUser && loadedCity != null && !loadedCity.equals(city()))
			reload();
	}
}
