/*
 * Searches users by nickname and shows the matches in a paged list. The search button calls
 * initListView for page 1, and XListView's load-more calls lastInitView for the next page. Both
 * post to searchperson.action on DefaultThreadPool and parse the reply with
 * KeywordSelectPersonParse into a map whose "ub" entry is the user list. Results are appended to
 * lt on the UI thread; an empty message to handler then binds or refreshes the adapter and closes
 * the progress dialog and list spinners. content and i carry the current keyword and page between
 * the two request methods.
 */
package com.garmenia.jinmuzhi.ui.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.and.base.util.ToastUtil;
import com.garmenia.fundation.AsyncHttpPost;
import com.garmenia.fundation.DefaultThreadPool;
import com.garmenia.fundation.RequestResultCallback;
import com.garmenia.fundation.cacheManager.ConfigCacheUtil;
import com.garmenia.jinmuzhi.utils.Dlog;
import com.garmenia.fundation.utils.RequestParameter;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.actionParser.KeywordSelectPersonParse;
import com.garmenia.jinmuzhi.adapter.KeywordSelectPersonAdapter;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.views.ClearEditText;
import com.garmenia.views.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendActivity extends Activity {

	private Dialog proDialog;
	XListView seach_card_listView;
	private AsyncHttpPost httpPost;
	int page = 1;
	ClearEditText filter_edit;
	Button seach_cancle;
	private HashMap<String, Object> map;
	/**
	 * Shared with the adapter, which is created on the first handler message. Both request paths
	 * append to it, and only the search button clears it.
	 */
	private ArrayList<UserBean> lt = new ArrayList<UserBean>();
	
	KeywordSelectPersonAdapter adapter;
	
	String content;
	
	/**
	 * Page counter for the current search: initListView sets it to 1, and each lastInitView raises
	 * it before requesting.
	 */
	int i = 1;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter is created lazily, so the list gets one only after the first results are
			// in. Later messages just refresh it.
			if (adapter == null) {
				adapter = new KeywordSelectPersonAdapter(lt, AddFriendActivity.this);
				seach_card_listView.setAdapter(adapter);

			} else {
				adapter.notifyDataSetChanged();
			}
			onLoad();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seach_card);
		setupView();
	}

	public void goToBack(View view) {
		finish();
	}

	private void setupView() {
		proDialog = DialogUtil.getCenterProgressDialog(this,R.string.waiting, true);

		seach_card_listView = (XListView) this
				.findViewById(R.id.seach_card_listView);
		seach_card_listView.setPullLoadEnable(true);
		seach_card_listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down does not reload; it only stops the header spinner.
				seach_card_listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				lastInitView();
				// onLoad runs at once, so the footer spinner stops before the next page arrives.
				// The handler calls onLoad again when it does.
				onLoad();
			}
		});

		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.setHint("请输入要添加人的昵称");

		seach_cancle = (Button) findViewById(R.id.seach_cancle);
		seach_cancle.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				content = filter_edit.getText().toString();
				
				if (!content.isEmpty()) {
					
					// A new search drops the previous results before the first page arrives, and
					// the list is told at once, so an empty answer shows no stale rows.
					lt.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
						
					initListView();
					
				} else {
					Toast.makeText(AddFriendActivity.this, "输入为空", Toast.LENGTH_SHORT).show();

				}
			}

		});

	}

	/**
	 * Closes every loading indicator: the dialog if shown, and the pull-down and load-more
	 * spinners. It also sets the refresh-time label.
	 */
	private void onLoad() {
		if (proDialog.isShowing()) {
			proDialog.dismiss();
		}
		seach_card_listView.stopRefresh();
		seach_card_listView.stopLoadMore();
		seach_card_listView.setRefreshTime("刚刚");
	}

	private void initListView() {

		if (!proDialog.isShowing()) {
			proDialog.show();
		}
		
		// A new search starts again from the first page
		i = 1;
		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		requestparam.add(new RequestParameter("uid",MyApplication
				.getInstance().getPerferceMap().get("uid")));
		// The page is fixed at 1 here. content must already hold the keyword read by the button,
		// since both requests send it as personkey.
		requestparam.add(new RequestParameter("page", 1+""));// 页码
		requestparam.add(new RequestParameter("personkey", content));// 昵称
		requestparam.add(new RequestParameter("token",MyApplication.getInstance().getPerferceMap().get("token")));

		requestparam.addAll(NetTools.getRequestBaseParams(this));
		httpPost = new AsyncHttpPost(
				ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT, this,
				new KeywordSelectPersonParse(), NetTools.makeUrl("searchperson.action"),
				requestparam, new RequestResultCallback() {
					@Override
					public void onSuccess(final Object data) {
						Dlog.i("info","ActseekPerson onSuccess==" + data.toString());

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (proDialog.isShowing()) {
									proDialog.dismiss();
								}

								// The map comes from KeywordSelectPersonParse: "ub" holds the
								// users, and "more" is compared with the string "true".
								map = (HashMap<String, Object>) data;
								ArrayList<UserBean> lt1 = (ArrayList<UserBean>) map.get("ub");

								// An empty first page only toasts and returns. lt was already
								// cleared and the list notified, and the handler is not signalled.
								if(lt1 == null || lt1.size() == 0){
									ToastUtil.toasts(getApplicationContext(), "无相关数据");
									return;
								}
								lt.addAll(lt1);
								boolean isLast = "true".equals(map.get("more"));
								handler.sendEmptyMessage(0);
							}
						});
					}

					@Override
					public void onFail(Exception e) {
						Dlog.i("info", "ActseekPerson onFail==" + e.toString());
						onLoad();
					}

					@Override
					public void onError(Object errcode) {
						Dlog.i("info", "ActseekPerson onError==" + errcode.toString());
						onLoad();
					}
				});

		DefaultThreadPool.getInstance().execute(httpPost);

	}
	
	private void lastInitView(){
		// Same parameters as initListView except the page. A load-more therefore keeps the keyword
		// of the last search, even if the text field has changed since.
		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		requestparam.add(new RequestParameter("uid",MyApplication
				.getInstance().getPerferceMap().get("uid")));

		// The pre-increment happens before the request goes out; a failed page steps i back, so
		// the next load-more asks for it again.
		requestparam.add(new RequestParameter("page", ++i+""));// 页码
		requestparam.add(new RequestParameter("personkey", content));// 昵称
		requestparam.add(new RequestParameter("token",MyApplication.getInstance().getPerferceMap().get("token")));

		requestparam.addAll(NetTools.getRequestBaseParams(this));
		httpPost = new AsyncHttpPost(
				ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT, this,
				new KeywordSelectPersonParse(), NetTools.makeUrl("searchperson.action"),
				requestparam, new RequestResultCallback() {
					@Override
					public void onSuccess(final Object data) {
						Dlog.i("info","ActseekPerson onSuccess==" + data.toString());
						
						
						// Unlike initListView, the map is read on the callback's thread, and only
						// the append is posted to the UI thread.
						map = (HashMap<String, Object>) data;
						
						final ArrayList<UserBean> lt2 = (ArrayList<UserBean>) map.get("ub");

						// Appends the next page to the results already held in lt, on the UI
						// thread: the list must not see lt change from this thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lt.addAll(lt2);
								// The handler is signalled whenever lt holds rows, even if this
								// page added none, so the adapter refresh and onLoad still run.
								if(lt.size() > 0){
									handler.sendEmptyMessage(0);
								}
							}
						});
						boolean isLast = "true".equals(map.get("more"));

					}


					@Override
					public void onFail(Exception e) {
						Dlog.i("info", "ActseekPerson onFail==" + e.toString());
						// For example, with pages 1 and 2 loaded, i is 3 during the request for
						// page 3. A failure brings it back to 2, so the next load-more asks for 3
						// again.
						i--;
						onLoad();
					}

					@Override
					public void onError(Object errcode) {
						Dlog.i("info", "ActseekPerson onError==" + errcode.toString());
						i--;
						onLoad();
					}
				});

		DefaultThreadPool.getInstance().execute(httpPost);
		
	}
}
