/*
 * Final sign-up step: validates a new password, sends it DES-encrypted with device and push
 * details to setPassword.action, and on success stores the returned session, resets
 * SQLiteDBService for the new uid and opens ActHost. Start runs the length checks before DoStart
 * reaches loginhttpMan, whose response handler does all follow-up work. Earlier screens register
 * with MyApplication through addActivity, and the success path calls finishAllActivity on that
 * same instance after opening ActHost.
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
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.ActHost;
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

import wst.webview.NoticDetailAcitvity;

public class PasswordRegisterActivity3 extends Activity {
	
	private EditText password;
	/**
	 * Holds name, uid, token and refresh_token from the success response; it is filled only inside
	 * the response handler.
	 */
	private HashMap<String, String> mMap;
	private PreferenceUtils preferences;
	private Dialog dialog;
	/**
	 * Read from the intent extra, true when the extra is absent, and decides how ActHost is
	 * launched.
	 */
	private boolean islogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_register3);
		preferences = PreferenceUtils.getInstance(PasswordRegisterActivity3.this,
				"LoginPref");
		dialog=DialogUtil.getCenterProgressDialog(this, "正在设置密码...", true);
		MyApplication.getInstance().addActivity(this);
		init();
	}
	public void init(){
		password=(EditText)findViewById(R.id.password);
	}
	public void Back(View v){
		finish();
	}
	public void UserAgreement(View v){
		Intent intent=new Intent(this,NoticDetailAcitvity.class);
		intent.putExtra("title", "金拇指协议");
		intent.putExtra("url", HttpUrls.BaseHtml);
		startActivity(intent);
	}
	public void Start(View v){
		// Checks use the trimmed text: " abc12 " trims to 5 characters and is rejected, while the
		// untrimmed text is what gets encrypted and stored later.
		if(password.getText().toString().trim().equals("")){
			Utils.showToask(this, "密码不能为空！");
		}else if(password.getText().toString().trim().length()<6){
			Utils.showToask(this, "密码不能小于6位！");
		}else if(password.getText().toString().trim().length()>16){
			Utils.showToask(this, "密码不能大于16位！");
		}else{
			DoStart();
		}
	}
	public void DoStart(){
		loginhttpMan();
	}
	private void loginhttpMan() {
		dialog.show();
		Map<String, String> map = SysTermTools.getPhoneInfo(PasswordRegisterActivity3.this);
		RequestParams params = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(this);
		params.put("username", getIntent().getStringExtra("username"));
		params.put("nurse", "0");
		// The version comes from the preference key "versoin" as spelled, defaulting to an empty
		// string; token is the JPush registration ID.
		params.put("version", preferences.getString("versoin", ""));
		params.put("token", JPushInterface.getRegistrationID(getApplication()));
		params.put("os", "android_user");

		try {
			// If encryption throws, the exception is only printed and the request is still sent,
			// without a passwd field.
			params.put("passwd", DES.encryptDES(password.getText().toString(), "YOUR_KEY"));
		} catch (Exception e) {

			e.printStackTrace();
		}

		params.put("downfrom", "tengxun");
		params.put("sdkversion", map.get("sdkVersion"));
		params.put("model", map.get("model"));
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));

		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(this, "setPassword.action", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject data) {
						System.out.println(">>>heheheheheehe<<<");
						try {
							String result = data.getString("result");
							System.out.println(">>>1<<<" + result);
							if (result.equals("1")) {
								// 获取成功，、、、、
								// 没有data时不继续登录
								data.getJSONObject("data");
								
								mMap = new HashMap<String, String>();

								// A missing field stops filling at that key, so later keys are
								// absent and mMap.get returns null for them in the preference
								// writes below.
								try {
									JSONObject da = data.getJSONObject("data");
									mMap.put("name", da.getString("name"));
									mMap.put("uid", da.getString("uid"));
									mMap.put("token", da.getString("token"));
									mMap.put("refresh_token",
											da.getString("refresh_token"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								preferences.put("Login_uname", getIntent().getStringExtra("username"));
								preferences.put("Login_nickname", mMap.get("name"));
								// Stores the untrimmed field text, the same text that was
								// encrypted for the request.
								preferences.put("Login_upwd", password.getText().toString());
								preferences.put("uid", mMap.get("uid"));
								preferences.put("token", mMap.get("token"));
								preferences.put("refresh_token",
										mMap.get("refresh_token"));
								SQLiteDBService.clear();
								SQLiteDBService.initLoginUserId(mMap
										.get("uid"));
								islogin=getIntent().getBooleanExtra("islogin", true);
								Intent intent = new Intent(PasswordRegisterActivity3.this,
										ActHost.class);
								// When the flow did not start from the login screen, NEW_TASK and
								// CLEAR_TOP bring ActHost to the top, removing activities above an
								// existing instance in its task.
								if(!islogin){
								 	//不从登录界面来
								 	intent.putExtra("islogin", false);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
							    }else{
							    	//从登录界面来
							    	intent.putExtra("islogin", true);
							 	}
								startActivity(intent);
								// The "offvisitor" broadcast goes out after ActHost is started,
								// for any receiver registered for that action.
								Intent broadcast=new Intent();
								broadcast.setAction("offvisitor");
								PasswordRegisterActivity3.this.sendBroadcast(broadcast);
								finish();
								// This screen finishes itself, then calls finishAllActivity on the
								// instance the earlier steps registered with.
								MyApplication.getInstance().finishAllActivity();
								dialog.cancel();
							} else {
								// 获取失败 message对象
								dialog.cancel();
								JSONObject error = data.getJSONObject("error");
								Toast.makeText(PasswordRegisterActivity3.this,
										error.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


					@Override
					public void onFailure(Throwable error,JSONArray errorResponse) {
						super.onFailure(error, errorResponse);
						Toast.makeText(PasswordRegisterActivity3.this,
								"设置失败" + error.getMessage(),
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
	}
}
