/*
 * Shows a text box under a title bar whose left button closes the screen and whose right button
 * calls send. send trims the text and refuses it if empty. Otherwise it posts plazasend.action
 * with the uid and token from the app's preference map, the content, the stored city as location,
 * and device, time and sign from NetTools. A reply with result "1" finishes with RESULT_OK. Any
 * other reply or a failed request only shows a toast and leaves the screen open with the text
 * kept, so the user can tap send again.
 */
package com.garmenia.jinmuzhi.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.and.base.util.ToastUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.views.TitleBarView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Publishes a dynamic (plazasend.action) and ends with RESULT_OK once the server took it.
 */
public class DynamicSendActivity extends Activity {

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_send);
		etContent = (EditText) findViewById(R.id.dynamic_send_content);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setBtnLeft(R.drawable.back_arrow);
		titleBar.setTitleText(R.string.dynamic_send_title);
		titleBar.setBtnRightText(getString(R.string.dynamic_send));
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = etContent.getText().toString().trim();
		// Because the text was trimmed first, content of only spaces or newlines counts as empty
		// and sends nothing.
		if (content.equals("")) {
			ToastUtil.toasts(this, "请输入内容");
			return;
		}
		Map<String, String> user = MyApplication.getInstance().getPerferceMap();
		Map<String, String> map_all = NetTools.getmap(this);
		RequestParams params = new RequestParams();
		params.put("uid", user.get("uid"));
		params.put("token", user.get("token"));
		params.put("content", content);
		// The city chosen on the discover tab (SelectCityActivity), if any.
		params.put("location", PreferenceUtils.getInstance(this, "LoginPref").getString("city", ""));
		// device, time and sign all come from the one getmap call made for this request.
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(this, "plazasend.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// The result is compared as a string. A missing "result" yields "" from
						// optString, so it goes to the error branch like any other value.
						if ("1".equals(response.optString("result"))) {
							ToastUtil.toasts(DynamicSendActivity.this, "发布成功");
							// The result is set before finish so the caller's onActivityResult
							// sees RESULT_OK. ActivityListFragment reloads its list on that code.
							setResult(RESULT_OK);
							finish();
						} else {
							// With no "error" object the generic text is shown. An "error" object
							// without "msg" gives an empty toast.
							JSONObject error = response.optJSONObject("error");
							ToastUtil.toasts(DynamicSendActivity.this,
									error != null ? error.optString("msg") : "发布失败");
						}
					}

					@Override
					public void onFailure(Throwable e, String content) {
						ToastUtil.toasts(DynamicSendActivity.this, "发布失败");
					}
				});
	}
}
