/*
 * Sends one login-code request per call: the phone as username, nurse 0 and type 2, plus the
 * device, time and sign that NetTools.getmap gives for the context, posted to registerCode.action.
 * The user hears back only on trouble: a toast with the server's error message, or a fixed failure
 * text when the request itself fails.
 */
package com.garmenia.jinmuzhi.ui.search.util;

import android.content.Context;

import com.and.base.util.ToastUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.net.NetTools;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the backend to text a login code to a phone (registerCode.action, type 2).
 */
public class LoginVerifycodeUtil {

	private Context context;

	public LoginVerifycodeUtil(Context context) {
		this.context = context;
	}

	public void getVerifycode(String phone) {
		RequestParams params = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(context);
		params.put("username", phone);
		params.put("nurse", "0");
		params.put("type", "2");
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));
		HttpRestClient.postHttpHuaShangha(context, "registerCode.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						// A result of "0" is the failure case; any other result shows nothing, and
						// a missing error object falls back to the fixed text.
						if ("0".equals(data.optString("result"))) {
							JSONObject error = data.optJSONObject("error");
							ToastUtil.toasts(context, error != null ? error.optString("msg") : "获取验证码失败");
						}
					}

					@Override
					public void onFailure(Throwable e, String content) {
						ToastUtil.toasts(context, "获取验证码失败");
					}
				});
	}
}
