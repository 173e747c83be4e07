/*
 * First step of registration: asks the server to send a verification code to a phone number.
 * GetCode validates the number (not empty, then InputCheckUtil format); if it passes, loginhttpMan
 * posts the number with nurse "0", type "1" and the device/time/sign values to
 * registerCode.action. On result "1" the verifyCode from the response's data object and the typed
 * number are passed to PasswordRegisterActivity2. Otherwise the server's error message is toasted.
 * Cancel and Login both just finish this screen.
 */
package com.garmenia.jinmuzhi.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.search.util.InputCheckUtil;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRegisterActivity1 extends Activity {
	private Dialog dialog;
	private EditText phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_register1);
		dialog = DialogUtil.getCenterProgressDialog(
				PasswordRegisterActivity1.this, "正在获取验证码...", true);
		// Registering here lets a later successful login close this screen through
		// finishAllActivity.
		MyApplication.getInstance().addActivity(this);
		init();
	}

	public void init() {
		phonenumber = (EditText) findViewById(R.id.phonenumber);
	}

	public void Cancel(View view) {
		finish();
	}

	/**
	 * Finishes rather than opening the login screen, returning to whatever activity is below it on
	 * the back stack.
	 */
	public void Login(View view) {
		finish();
	}

	public void GetCode(View view) {		
		// The check uses the trimmed number, but the raw field text is what is sent and forwarded.
		if (phonenumber.getText().toString().trim().equals("")) {
			Utils.showToask(PasswordRegisterActivity1.this, "电话不能为空！");
		} else if (!InputCheckUtil.isPhoneNumberValid(phonenumber.getText()
				.toString().trim())) {
			Utils.showToask(PasswordRegisterActivity1.this, "请输入正确的手机号！");
		} else {
			DoGetCode();
		}
	}

	public void DoGetCode() {

		loginhttpMan();
	}

	/**
	 * Unlike the login and change requests, this sends no password, version, push token or phone
	 * model.
	 */
	private void loginhttpMan() {
		dialog.show();
		RequestParams RequestParams = new RequestParams();
		Map<String, String> map_all = NetTools
				.getmap(PasswordRegisterActivity1.this);
		RequestParams.put("username", phonenumber.getText().toString());
		RequestParams.put("nurse", "0");
		// type is fixed at "1" for this request.
		RequestParams.put("type", "1");
		RequestParams.put("device", map_all.get("device"));
		RequestParams.put("time", map_all.get("time"));
		RequestParams.put("sign", map_all.get("sign"));
		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(PasswordRegisterActivity1.this,
				"registerCode.action", RequestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						String result = null;
						System.out.println(">>>heheheheheehe<<<");
						try {
							result = data.getString("result");
							System.out.println(">>>1<<<" + result);
							System.out.println("data:" + data);
							if (result.equals("1")) {
								// Fetches data here only for logging. If data is missing, the
								// JSONException skips the toast and navigation below.
								System.out.println("data:"
										+ data.getJSONObject("data").toString());
								Toast.makeText(PasswordRegisterActivity1.this,
										"验证码发送成功！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										PasswordRegisterActivity1.this,
										PasswordRegisterActivity2.class);
								// The code comes from the response and travels to the next step as
								// an intent extra, together with the username.
								intent.putExtra("verifyCode", data
										.getJSONObject("data").getString(
												"verifyCode"));
								intent.putExtra("username",
										phonenumber.getText().toString());
								startActivity(intent);
								// This screen is not finished, so backing out of step two returns
								// here with the number still filled in.
								dialog.cancel();
							} else {
								dialog.cancel();
								Toast.makeText(PasswordRegisterActivity1.this,
										data.getJSONObject("error")
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONArray errorResponse) {
						super.onFailure(e, errorResponse);
						// The toast text is the fixed prefix followed by the exception message.
						Toast.makeText(PasswordRegisterActivity1.this, "获取失败"+e.getMessage(),
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}

				});

	}
}
