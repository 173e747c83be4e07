/*
 * Lets a signed-in user change their password. confirm checks the old, new and confirm fields in
 * order and shows a toast for the first rule that fails; if all pass, loginhttpMan posts to
 * loginModifyPassword.action. The request carries the stored Login_uname, the DES-encrypted old
 * and new passwords, the JPush registration id, the phone info from SysTermTools and the
 * device/time/sign values from NetTools. The single progress dialog is shown before the post and
 * cancelled on success, on a server error, on a JSON error and on a network failure. On result "1"
 * the new password is saved under Login_upwd and the screen closes; otherwise the server's error
 * message is toasted.
 */
package com.garmenia.jinmuzhi.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.utils.SysTermTools;
import com.garmenia.jinmuzhi.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeActivity extends Activity{
	/**
	 * Built once in onCreate and reused for every submit, so repeated taps show and cancel the
	 * same dialog.
	 */
	private Dialog dialog;
	private EditText password,password1,password2;
	/**
	 * Backed by the "LoginPref" store: the username and version are read from it, and the new
	 * password is written to it.
	 */
	private PreferenceUtils preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		
	    preferences = PreferenceUtils.getInstance(PasswordChangeActivity.this,
				"LoginPref");
	    dialog = DialogUtil.getCenterProgressDialog(PasswordChangeActivity.this,
				"正在修改密码...", true);
		init();
	    }
	public void init(){
		password=(EditText)findViewById(R.id.password);
		password1=(EditText)findViewById(R.id.password1);
		password2=(EditText)findViewById(R.id.password2);
	}
	public void back(View v){
		finish();
	}
	public void confirm(View v){
		// Every field is trimmed before it is checked, and lengths must be 6 to 16 inclusive. For
		// example, "  abc12  " trims to 5 characters and is rejected, 16 characters pass, and 17
		// are rejected.
		if(password.getText().toString().trim().equals("")){
			Utils.showToask(PasswordChangeActivity.this, "密码不能为空！");
		} else if(password.getText().toString().trim().length()<6){
			Utils.showToask(PasswordChangeActivity.this, "密码不能小于6位！");
			
		} else if(password.getText().toString().trim().length()>16){
			Utils.showToask(PasswordChangeActivity.this, "密码不能大于16位！");
			
		} else if(password1.getText().toString().trim().equals("")){
			Utils.showToask(PasswordChangeActivity.this, "新密码不能为空！");
			
		} else if(password1.getText().toString().trim().length()<6){
			Utils.showToask(PasswordChangeActivity.this, "新密码不能小于6位！");
			
		} else if(password1.getText().toString().trim().length()>16){
			Utils.showToask(PasswordChangeActivity.this, "新密码不能大于16位！");
			
		} else if(password2.getText().toString().trim().equals("")){
			Utils.showToask(PasswordChangeActivity.this, "确认密码不能为空！");
			
		} else if(password2.getText().toString().trim().length()<6){
			Utils.showToask(PasswordChangeActivity.this, "确认密码不能小于6位！");
			
		} else if(password2.getText().toString().trim().length()>16){
			Utils.showToask(PasswordChangeActivity.this, "确认密码不能大于16位！");
			
		} else if(!(password1.getText().toString().trim().equals(password2.getText().toString().trim()))){
			Utils.showToask(PasswordChangeActivity.this, "两次输入的新密码不同！");
			
		}else{
			loginhttpMan();		
		}
	}
	/**
	 * Despite the name, this sends the password-change request, not a login.
	 */
	private void loginhttpMan() {
		dialog.show();
		Map<String, String> map=SysTermTools.getPhoneInfo(PasswordChangeActivity.this);
		RequestParams RequestParams=new RequestParams();
		Map<String, String> map_all=NetTools.getmap(PasswordChangeActivity.this);
		// The username comes from what the last successful login stored, not from a field on this
		// screen.
		RequestParams.put("username", preferences.getString("Login_uname", ""));
		System.out.println("------------------------cheshi:"+preferences.getString("Login_uname", ""));
		// The key is spelled "versoin" as stored. If it is absent, an empty string is sent.
		RequestParams.put("version", preferences.getString("versoin", ""));
		String token =JPushInterface.getRegistrationID(getApplication());
		RequestParams.put("token", token);
		RequestParams.put("os", "android_user");
		try {
			// The untrimmed field text is encrypted, so surrounding spaces that passed validation
			// are still sent. If encryption throws, the stack trace is printed and the request
			// still goes out without these fields.
			RequestParams.put("passwd", DES.encryptDES(password1.getText().toString(), "YOUR_KEY"));
			RequestParams.put("oldPassword", DES.encryptDES(password.getText().toString(), "YOUR_KEY"));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		RequestParams.put("downfrom", "tengxun");
		RequestParams.put("sdkversion", map.get("sdkVersion"));
		RequestParams.put("model", map.get("model"));
		RequestParams.put("nurse", "0");
		// device, time and sign are taken from the same getmap call so they belong to one request.
		RequestParams.put("device", map_all.get("device"));
		RequestParams.put("time", map_all.get("time"));
		RequestParams.put("sign", map_all.get("sign"));
		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(PasswordChangeActivity.this, "loginModifyPassword.action", RequestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject data) {
				String result=null;
				System.out.println(">>>heheheheheehe<<<");
					try {
						result = data.getString("result");
						System.out.println(">>>1<<<"+result);
						// The result is compared as the string "1". Any other value, such as "0",
						// takes the error branch.
						if(result.equals("1")){
							System.out.println(">>>2<<<");
							Toast.makeText(PasswordChangeActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();	
							// Saving the new password keeps later reads of Login_upwd in step with
							// the server.
							preferences.put("Login_upwd",password1.getText().toString());
							finish();
							dialog.cancel();
						}else{
							dialog.cancel();
							// Reads error.msg. If that object or key is missing, the JSONException
							// is caught below after the dialog has already been cancelled.
							Toast.makeText(PasswordChangeActivity.this, data.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.cancel();
					}		
			}
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
			super.onFailure(e, errorResponse);
			// The toast text is the fixed prefix followed by the exception message, which may read
			// "null".
			Toast.makeText(PasswordChangeActivity.this, "修改失败"+e.getMessage(), Toast.LENGTH_SHORT).show();
			dialog.cancel();
			}
		
		});
			
}
}
