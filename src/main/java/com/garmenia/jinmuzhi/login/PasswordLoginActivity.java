/*
 * Signs a user in with phone number and password. Login validates the phone (empty, then format
 * via InputCheckUtil) and then the password (empty, then 6 to 16 trimmed characters) before
 * loginhttpMan posts to login.action with the same device, version, push-token and signature
 * fields as the other login screens. On result "1" it saves the returned name, uid and tokens plus
 * the typed credentials in LoginPref, resets the SQLite service for the new uid, replaces any
 * running ActHost, broadcasts "offvisitor" and finishes every activity registered with
 * MyApplication. On any other result it toasts the server message and blanks the stored username
 * and password. Register and UnRemenberPassword only open the registration and password-recovery
 * screens.
 */
package com.garmenia.jinmuzhi.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.search.util.InputCheckUtil;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.utils.SysTermTools;
import com.garmenia.jinmuzhi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginActivity extends Activity {

	private Dialog dialog;
	private EditText password, phonenumber;
	/**
	 * Set from the launching intent only after a successful login, defaulting to true when the
	 * extra is absent.
	 */
	private boolean islogin;
	private PreferenceUtils preferences;
	/**
	 * Holds name, uid, token and refresh_token parsed from the response's data object before they
	 * are copied into preferences.
	 */
	private HashMap<String, String> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_login);
		preferences = PreferenceUtils.getInstance(PasswordLoginActivity.this,
				"LoginPref");
		dialog = DialogUtil.getCenterProgressDialog(PasswordLoginActivity.this,
				R.string.login_prompt, true);
		// Registers this screen so the finishAllActivity call after login closes it along with the
		// others.
		MyApplication.getInstance().addActivity(this);
		init();
	}

	public void init() {
		password = (EditText) findViewById(R.id.password);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		// Prefills the phone field when the launching intent carries a "username" extra.
		if (getIntent().getStringExtra("username") != null) {
			phonenumber.setText(getIntent().getStringExtra("username"));
		}
	}

	public void Cancel(View view) {
		finish();
	}

	public void Register(View view) {
		Intent intent = new Intent(PasswordLoginActivity.this,
				PasswordRegisterActivity1.class);
		startActivity(intent);
	}

	public void UnRemenberPassword(View view) {
		Intent intent = new Intent(PasswordLoginActivity.this,
				PasswordUnRemenberActivity1.class);
		startActivity(intent);
	}

	public void Login(View view) {
		if (phonenumber.getText().toString().trim().equals("")) {
			Utils.showToask(PasswordLoginActivity.this, "电话不能为空！");
		} else if (!InputCheckUtil.isPhoneNumberValid(phonenumber.getText()
				.toString().trim())) {
			Utils.showToask(PasswordLoginActivity.this, "请输入正确的手机号！");
		} else if (password.getText().toString().trim().equals("")) {
			Utils.showToask(PasswordLoginActivity.this, "密码不能为空！");
		} else if (password.getText().toString().trim().length() < 6) {
			Utils.showToask(PasswordLoginActivity.this, "密码不能小于6位！");
		} else if (password.getText().toString().trim().length() > 16) {
			Utils.showToask(PasswordLoginActivity.this, "密码不能大于16位！");
		} else {
			DoLogin();
		}

	}

	/**
	 * Only a separator line is printed before delegating to loginhttpMan.
	 */
	public void DoLogin() {

		System.out
				.println("-----------------------------------------------------------");
		loginhttpMan();
	}

	private void loginhttpMan() {
		dialog.show();
		Map<String, String> map = SysTermTools
				.getPhoneInfo(PasswordLoginActivity.this);
		RequestParams RequestParams = new RequestParams();
		Map<String, String> map_all = NetTools
				.getmap(PasswordLoginActivity.this);
		// Validation used the trimmed number, but the raw field text is sent as username and later
		// stored as Login_uname.
		RequestParams.put("username", phonenumber.getText().toString());
		RequestParams.put("version", preferences.getString("versoin", ""));
		String token = JPushInterface.getRegistrationID(getApplication());
		RequestParams.put("token", token);
		RequestParams.put("os", "android_user");
		try {
			// If encryption throws, the stack trace is printed and the request is still posted
			// without passwd.
			RequestParams.put("passwd",
					DES.encryptDES(password.getText().toString(), "YOUR_KEY"));
		} catch (Exception e) {

			e.printStackTrace();
		}
		RequestParams.put("downfrom", "tengxun");
		RequestParams.put("sdkversion", map.get("sdkVersion"));
		RequestParams.put("model", map.get("model"));
		RequestParams.put("nurse", "0");
		RequestParams.put("device", map_all.get("device"));
		RequestParams.put("time", map_all.get("time"));
		RequestParams.put("sign", map_all.get("sign"));
		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(PasswordLoginActivity.this,
				"login.action", RequestParams, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject data) {
								String result = null;
								// result:1用户登录信息载入成功 0用户登录信息载入失败
								System.out.println(">>>heheheheheehe<<<");
								try {
									result = data.getString("result");
									System.out.println(">>>1<<<" + result);
									if (result.equals("1")) {
										System.out.println(">>>2<<<");
										mMap = new HashMap<String, String>();
										// If data or one of its keys is missing, parsing stops
										// there. mMap.get then returns null for the remaining
										// keys, and that null is what gets passed to
										// preferences.put.
										try {
											JSONObject obj = data
													.getJSONObject("data");
											mMap.put("name",
													obj.getString("name"));
											mMap.put("uid", obj.getString("uid"));
											mMap.put("token",
													obj.getString("token"));
											mMap.put("refresh_token",
													obj.getString("refresh_token"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										preferences
												.put("Login_uname",
														phonenumber.getText()
																.toString());
										preferences.put("Login_nickname",
												mMap.get("name"));
										// The raw typed password is stored so that screens reading
										// Login_upwd see the current value.
										preferences.put("Login_upwd", password.getText().toString());
										preferences.put("uid",
												mMap.get("uid"));
										preferences.put("token",
												mMap.get("token"));
										preferences.put(
												"refresh_token",
												mMap
														.get("refresh_token"));

										// clear runs before the new uid is recorded, so the reset
										// happens first and the new user id is set afterwards.
										SQLiteDBService.clear();
										SQLiteDBService
												.initLoginUserId(mMap
														.get("uid"));// 登录保存userid

										// ActHost.instance is static. Finishing an existing host
										// here means the intent below starts a fresh one.
										if (ActHost.instance != null) {
											ActHost.instance.finish();
										}

										// When the caller passes islogin=false, ActHost starts
										// with NEW_TASK and CLEAR_TOP and receives islogin=false;
										// otherwise it only receives islogin=true.
										islogin = getIntent().getBooleanExtra(
												"islogin", true);
										Intent intent = new Intent(
												PasswordLoginActivity.this,
												ActHost.class);
										if (!islogin) {
											intent.putExtra("islogin", false);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										} else {
											intent.putExtra("islogin", true);
										}
										startActivity(intent);
										// Implicit broadcast with action "offvisitor" and no
										// extras, sent after the new host has been started.
										Intent intent1 = new Intent();
										intent1.setAction("offvisitor");
										sendBroadcast(intent1);
										finish();
										// Closes every activity held by MyApplication, including
										// registration or recovery screens that registered
										// themselves.
										MyApplication.getInstance()
												.finishAllActivity();

										dialog.cancel();
									} else {
										dialog.cancel();
										Toast.makeText(
												PasswordLoginActivity.this,
												data.getJSONObject("error")
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
										// A rejected login blanks the stored username and
										// password, so PasswordChangeActivity would then send an
										// empty username.
										preferences.put("Login_uname", "");
										preferences.put("Login_upwd", "");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable e,
									JSONArray errorResponse) {
								// The toast text is the fixed prefix followed by the exception
								// message.
								super.onFailure(e, errorResponse);
								Toast.makeText(PasswordLoginActivity.this,
										"登录失败" + e.getMessage(),
										Toast.LENGTH_SHORT).show();
								dialog.cancel();
							}

						});

	}

}
