/*
 * Checks a new password entered twice, posts it DES-encrypted with device and push details to the
 * server's modifyPassword.action, and on success stores the returned session values and opens the
 * host screen. ReSetPassword runs the input checks in order and reaches DoSetPassword, and through
 * it loginhttpMan, only when every check passes. loginhttpMan shows the progress dialog before
 * sending, and the result branches of the callbacks cancel it. The username and islogin flag are
 * read from the Intent that started this activity.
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

/**
 * 修改密码页面
 */
public class PasswordUnRemenberActivity3 extends Activity {

	private EditText password;//新密码
	private EditText password1;//确认密码
	/**
	 * Filled from the response's data object on success, then copied into preferences.
	 */
	private HashMap<String, String> mMap;
	/**
	 * The "LoginPref" store that receives the login name, password, uid and tokens after a
	 * successful change.
	 */
	private PreferenceUtils preferences;
	private Dialog dialog;
	/**
	 * Read from the starting Intent with a default of true; it decides the extras and flags of the
	 * host Intent.
	 */
	private boolean islogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_unremenber3);
		preferences = PreferenceUtils.getInstance(this, "LoginPref");
		// Built once here and reused: shown when the request starts, cancelled in the callbacks.
		dialog = DialogUtil.getCenterProgressDialog(this, "正在设置密码...", true);
		// Registering here lets finishAllActivity after a successful change close this screen
		// along with the others.
		MyApplication.getInstance().addActivity(this);
		init();
	}

	public void init(){
		password = (EditText) findViewById(R.id.password);
		password1 = (EditText) findViewById(R.id.password1);
	}

	public void Cancel(View v){
		finish();
	}

	/**
	 * Checks trimmed values in this order: new empty, confirm empty, new length under 6 or over
	 * 16, confirm length under 6 or over 16, then equality. For example, "abc12" stops at the
	 * length check, while "abcdef" against "abcdeg" passes every length check and shows the
	 * mismatch toast.
	 */
	public void ReSetPassword(View v){
		if(password.getText().toString().trim().equals("")){
			Utils.showToask(this, "密码不能为空！");
		}else if(password1.getText().toString().trim().equals("")){
			Utils.showToask(this, "确认密码不能为空！");
		}else if(password.getText().toString().trim().length() < 6){
			Utils.showToask(this, "密码不能小于6位！");
		}else if(password.getText().toString().trim().length() > 16){
			Utils.showToask(this, "密码不能大于16位");
		}else if(password1.getText().toString().trim().length() < 6){
			Utils.showToask(this, "确认密码不能小于6位！");
		}else if(password1.getText().toString().trim().length() > 16){
			Utils.showToask(this, "确认密码不能大于16位！");
		}else{
			if(password.getText().toString().trim().equals(password1.getText().toString().trim())){
				DoSetPassword();
			}else{
				Utils.showToask(this, "两次密码不同！");
			}

		}
	}

	public void DoSetPassword(){

		loginhttpMan();
	}




	private void loginhttpMan() {

		dialog.show();
		// Supplies the sdkVersion and model entries sent below.
		Map<String, String> map = SysTermTools.getPhoneInfo(this);
		RequestParams requestParams = new RequestParams();
		//设备标识、时间和签名
		Map<String, String> map_all = NetTools.getmap(this);

		// The account comes from the Intent extra, not from a field on this screen.
		requestParams.put("username", getIntent().getStringExtra("username"));
		requestParams.put("nurse", "0");
		requestParams.put("version", preferences.getString("versoin", ""));
		requestParams.put("token", JPushInterface.getRegistrationID(getApplication()));
		requestParams.put("os", "android_user");
		try {
			// The untrimmed text is encrypted, although validation used trimmed text. If
			// encryption throws, passwd is left out and the request is still sent.
			requestParams.put("passwd", DES.encryptDES(password.getText().toString(), "YOUR_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("downfrom", "tengxun");
		requestParams.put("sdkversion", map.get("sdkVersion"));
		requestParams.put("model", map.get("model"));

		// device, time and sign come from one getmap call, so sign matches this exact time value.
		requestParams.put("device", map_all.get("device"));
		requestParams.put("time", map_all.get("time"));
		requestParams.put("sign", map_all.get("sign"));

		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(this, "modifyPassword.action", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				System.out.println(">>>heheheheheehe<<<");

				try {
					String data1 = response.getString("result");
					System.out.println(">>>1<<<"+data1);
					// A result of "1" means success. Any other value shows the server's error.msg
					// instead.
					if (data1.equals("1")) {
						mMap = new HashMap<String, String>();
						// If parsing stops partway, mMap keeps only the keys put so far, and the
						// later get calls return null for the rest.
						try {
							JSONObject json = response.getJSONObject("data");
							mMap.put("name", json.getString("name"));
							mMap.put("uid", json.getString("uid"));
							mMap.put("token", json.getString("token"));
							mMap.put("refresh_token", json.getString("refresh_token"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						preferences.put("Login_uname", getIntent().getStringExtra("username"));
						preferences.put("Login_nickname",mMap.get("name"));
						preferences.put("Login_upwd", password.getText().toString());
						preferences.put("uid", mMap.get("uid"));
						preferences.put("token", mMap.get("token"));
						preferences.put("refresh_token", mMap.get("refresh_token"));
						// The local database is cleared before it is bound to the new user's uid.
						SQLiteDBService.clear();

						SQLiteDBService.initLoginUserId(mMap.get("uid"));
						islogin=getIntent().getBooleanExtra("islogin", true);
						Intent intent = new Intent(PasswordUnRemenberActivity3.this, ActHost.class);
						// A visitor (islogin false) gets NEW_TASK and CLEAR_TOP so the host starts
						// on a cleared stack; a logged-in user gets only the extra.
						if(!islogin){
							//访客
							intent.putExtra("islogin", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else{
							intent.putExtra("islogin", true);

						}
						startActivity(intent);
						// The "offvisitor" broadcast is sent after the host is started, so
						// registered receivers can leave visitor mode.
						Intent intent1=new Intent();
						intent1.setAction("offvisitor");
						sendBroadcast(intent1);
						finish();
						// Closes every activity registered with MyApplication, including this one,
						// which was registered in onCreate.
						MyApplication.getInstance().finishAllActivity();
						dialog.cancel();
					}else{
						dialog.cancel();
						Toast.makeText(PasswordUnRemenberActivity3.this,response.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				Toast.makeText(PasswordUnRemenberActivity3.this, "设置失败"+e.getMessage(), Toast.LENGTH_SHORT).show();
				dialog.cancel();

			}

		});
	}


}
