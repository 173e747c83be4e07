/*
 * Second password-recovery step: compares the typed code with the code received from
 * PasswordUnRemenberActivity1, allows a new request after a 60-second countdown, and passes the
 * username to PasswordUnRemenberActivity3 on a match. The countdown starts in init and reposts
 * itself each second on the main looper, sharing count with the resend click. A successful resend
 * overwrites verifyCode, so only the latest code is accepted.
 */
package com.garmenia.jinmuzhi.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUnRemenberActivity2 extends Activity {
	private TextView time_text, time;
	private EditText code;
	/**
	 * Null if the intent carries no verifyCode, and then no entry matches.
	 */
	private String verifyCode;
	private Dialog dialog;
	//创建倒计时显示数字从60开始
		private int count = 60;
		//用于倒计时更新页面
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				//更新页面并让数字-1
				if(isFinishing()) return;
				// Worked example: runs show 60, 59 … 1 over about 60 seconds; the run after count
				// reaches 0 resets the text, enables resend and sets count back to 60 without
				// reposting, so the loop stops until the next click.
				if(count<=0){
					time.setText("");
					time_text.setText("重新发送验证码");
					time_text.setEnabled(true);
					count=60;
				}else{
				    time.setText(count-- + "");
				    time_text.setText("秒后可再次发送验证码");
				    // Resend stays disabled during the countdown, so a click cannot start a second
				    // self-posting chain.
				    time_text.setEnabled(false);
					//判断计时是否完成（可以使用count的大小作为判断条件）
					//如果计时还要继续就开始下一次更新，延迟为1秒
					new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
				}
			}

		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_unremenber2);
		dialog=DialogUtil.getCenterProgressDialog(this, "正在获取验证码...", true);
		verifyCode=getIntent().getStringExtra("verifyCode");
		MyApplication.getInstance().addActivity(this);
		init();
	}
	public void init(){
		time=(TextView)findViewById(R.id.time);
		time_text=(TextView)findViewById(R.id.time_text);
		time_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCode is asynchronous; the countdown restarts whether or not the request
				// succeeds.
				getCode();
				//用handler来循环调用runnable
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		});
		code=(EditText)findViewById(R.id.code);
		//执行runnable，内部是循环调用
		new Handler(Looper.getMainLooper()).post(runnable); 
	}
	public void Back(View v){
		finish();
	}
	public void ReSetPassword(View v){
		// Only the emptiness check trims; DoSetPassword needs the raw text to equal verifyCode, so
		// a code typed with spaces is reported as wrong.
		if(code.getText().toString().trim().equals("")){
			Utils.showToask(this, "验证码不能为空！");
		}else{
			DoSetPassword();
		}
	}
	public void DoSetPassword(){
		if(code.getText().toString().equals(verifyCode)){
			Intent intent=new Intent(this,PasswordUnRemenberActivity3.class);
			intent.putExtra("username", getIntent().getStringExtra("username"));
			startActivity(intent);
		}else{
			Utils.showToask(this, "验证码错误,请重新输入！");
		}
	    
	}
	
	private void getCode() {
		dialog.show();
		RequestParams params = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(this);
		params.put("username", getIntent().getStringExtra("username"));
		params.put("nurse", "0");
		// Same endpoint and type "0" as the first recovery step, with the number read from the
		// intent rather than a field.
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
							// A JSONException from a missing data, verifyCode or error key is only
							// printed; thrown before a cancel, it leaves the progress dialog
							// showing.
							if (result.equals("1")) {
								// 获取成功，、、、、
								verifyCode=data
										.getJSONObject("data").getString("verifyCode");
								Toast.makeText(PasswordUnRemenberActivity2.this,
										"验证码发送成功！", Toast.LENGTH_SHORT)
										.show();
								dialog.cancel();
							} else {
								// 获取失败 message对象
								dialog.cancel();
								JSONObject error = data.getJSONObject("error");
								Toast.makeText(PasswordUnRemenberActivity2.this,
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
						Toast.makeText(PasswordUnRemenberActivity2.this,
								"获取失败" + error.getMessage(),
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
	}
}
