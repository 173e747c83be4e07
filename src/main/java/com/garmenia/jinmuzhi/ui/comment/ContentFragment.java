/*
 * Fetches one carer's comments of a given kind from commentlist.action page by page and shows them
 * in an XListView. The tab title becomes the request type through its position in TYPES, so a
 * title outside that list sends -1. Each successful reply stops both spinners and records the page
 * it asked for. It then replaces the list on page 1 or appends to it otherwise, and enables the
 * footer only while the last page was non-empty. A failure, including a result other than "1" or a
 * reply with no data array, only stops the spinners and shows a toast.
 */
package com.garmenia.jinmuzhi.ui.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.views.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One comment tab of a carer: the comments of the kind named by its title (全部, 有图, 好评, 中评,
 * 差评, sent as type 0 to 4), a page at a time. Pulling down reloads the first page; the footer
 * loads the next one until a page comes back empty.
 */
public class ContentFragment extends Fragment implements XListView.IXListViewListener {
	private static final List<String> TYPES = Arrays.asList("全部", "有图", "好评", "中评", "差评");
	private XListView listView;
	/**
	 * Held by the fragment instance rather than the view, so a rebuilt view shows the comments
	 * already loaded.
	 */
	private List<JSONObject> comments = new ArrayList<JSONObject>();
	private CommentAdapter adapter = new CommentAdapter();
	/**
	 * The last page that loaded; onLoadMore asks for the page after it.
	 */
	private int page = 1;
	/**
	 * loaded means a page has arrived at least once. more means the last page held comments, and
	 * it decides whether the footer is enabled.
	 */
	private boolean loaded, more;

	/**
	 * Passes the title and carer id as arguments, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static ContentFragment newFragment(String title, String ayi_id) {
		ContentFragment fragment = new ContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("ayi_id", ayi_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment_list, container, false);
		listView = (XListView) view.findViewById(R.id.lv_comment);
		listView.setEmptyView(view.findViewById(R.id.tv_empty));
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// The pager drops the view of a far tab and builds it again; the comments stay loaded.
		listView.setPullLoadEnable(more);
		if (!loaded) {
			load(1);
		}
		return view;
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(page + 1);
	}

	private void load(final int toPage) {
		Map<String, String> map_all = NetTools.getmap(getActivity());
		RequestParams params = new RequestParams();
		params.put("ayi_id", getArguments().getString("ayi_id"));
		// For example, the title "好评" is at index 2, so type is sent as "2".
		params.put("type", String.valueOf(TYPES.indexOf(getArguments().getString("title"))));
		params.put("page", String.valueOf(toPage));
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(getActivity(), "commentlist.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray data = response.optJSONArray("data");
						if (!"1".equals(response.optString("result")) || data == null) {
							// Routes a bad reply through the failure path; the arguments are
							// ignored there.
							onFailure(null, "");
							return;
						}
						stop();
						loaded = true;
						// page advances only on success, so a failed load-more retries the same
						// page next time.
						page = toPage;
						if (toPage == 1) {
							comments.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							comments.add(data.optJSONObject(i));
						}
						// An empty page ends paging. For example, if page 3 returns [], more
						// becomes false and the footer is hidden, while page is now 3.
						more = data.length() > 0;
						listView.setPullLoadEnable(more);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						stop();
						// The reply can arrive after the fragment is detached, when getActivity()
						// returns null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "评论加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void stop() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are safe to reuse because every field is set below, so no old
			// content is left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.comment_item, parent, false);
			}
			JSONObject comment = comments.get(position);
			// Trims the avatar address and strips its backslashes before loading it.
			ImageLoader.getInstance().displayImage(
					comment.optString("avatar").trim().replace("\\", ""),
					(ImageView) convertView.findViewById(R.id.iv_avatar));
			((TextView) convertView.findViewById(R.id.tv_username)).setText(comment
					.optString("username"));
			// One ★ per star of the rating, e.g. 4 gives ★★★★.
			StringBuilder stars = new StringBuilder();
			for (int i = 0; i < comment.optInt("star"); i++) {
				stars.append('★');
			}
			((TextView) convertView.findViewById(R.id.tv_star)).setText(stars);
			((TextView) convertView.findViewById(R.id.tv_datetime)).setText(comment
					.optString("datetime"));
			((TextView) convertView.findViewById(R.id.tv_content)).setText(comment
					.optString("content"));
			return convertView;
		}
	}
}
