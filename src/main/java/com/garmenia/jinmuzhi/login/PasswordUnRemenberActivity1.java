/*
 * First password-recovery step: checks the typed phone number, asks registerCode.action to send a
 * code with type "0", and on success opens PasswordUnRemenberActivity2 with the returned
 * verifyCode and the number. GetCode runs the checks and DoGetCode leads to loginhttpMan, whose
 * handler does the navigation. This screen is not finished, so it stays in the back stack.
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

public class PasswordUnRemenberActivity1 extends Activity {
	private EditText phonenumber;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_unremenber1);
		dialog=DialogUtil.getCenterProgressDialog(this, "正在获取验证码...", true);
		MyApplication.getInstance().addActivity(this);
		init();
	}
	public void init(){
		phonenumber=(EditText)findViewById(R.id.phonenumber);
	}
	public void Cancel(View v){
		finish();
	}
	public void GetCode(View v){
		// Both checks use the trimmed text, but the request and the next screen receive the
		// untrimmed text, so surrounding spaces pass validation and are still sent.
		if(phonenumber.getText().toString().trim().equals("")){
			Utils.showToask(this, "电话不能为空！");
		}else if(!InputCheckUtil.isPhoneNumberValid(phonenumber.getText().toString().trim())){
			Utils.showToask(this, "请输入正确的手机号！");
		}else{
			DoGetCode();
		}
	}
	public void DoGetCode(){
		loginhttpMan();
	}
	private void loginhttpMan() {
		// Each handler branch cancels this dialog; a JSONException is only printed and skips any
		// cancel that follows the failing read.
		dialog.show();
		RequestParams params = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(this);
		params.put("username", phonenumber.getText().toString());
		params.put("nurse", "0");
		// type "0" matches the resend in PasswordUnRemenberActivity2; the sign-up screen sends
		// "1".
		params.put("type", "0");
		params.put("device", map_all.get("device"));
		params.put("time", map_all.get("time"));
		params.put("sign", map_all.get("sign"));

		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(this, "registerCode.action",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject data) {
						System.out.println(">>>heheheheheehe<<<");
						try {
							String result = data.getString("result");
							System.out.println(">>>1<<<" + result);
							if (result.equals("1")) {
								// 获取成功，、、、、
								// 没有data时不提示成功
								data.getJSONObject("data");
								// The toast appears before verifyCode is read, so a data object
								// without verifyCode shows success but throws before the next
								// screen starts.
								Toast.makeText(PasswordUnRemenberActivity1.this,
										"验证码发送成功！", Toast.LENGTH_SHORT)
										.show();
								Intent intent=new Intent(PasswordUnRemenberActivity1.this,PasswordUnRemenberActivity2.class);
								intent.putExtra("verifyCode", data
										.getJSONObject("data").getString("verifyCode"));
								intent.putExtra("username", phonenumber.getText().toString());
								startActivity(intent);
								dialog.cancel();
							} else {
								// 获取失败 message对象
								dialog.cancel();
								JSONObject error = data.getJSONObject("error");
								Toast.makeText(PasswordUnRemenberActivity1.this,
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
						Toast.makeText(PasswordUnRemenberActivity1.this,
								"获取失败" + error.getMessage(),
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
	}
}
