/*
 * Collects a free-text suggestion and posts it to the server. A tap on the submit text trims the
 * input and rejects it with a toast when it is empty. Otherwise it calls httpRequest, which sends
 * the text with the user's uid and token from the application preferences and the device, time and
 * sign values from NetTools. On success the screen shows a toast and closes; on failure it stays
 * open and shows the handler's message.
 */
package com.garmenia.jinmuzhi.ui.personal.son_page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.net.NetTools;

import java.util.Map;

import org.json.JSONObject;

//建议与投诉
public class SuggestActivity extends Activity implements View.OnClickListener
{
	private ImageView ivBack;
	private TextView tvSubmit;
	private EditText etContent;
	
	/**
	 * Trimmed text from the input box, written in onClick just before httpRequest reads it for the
	 * request body.
	 */
	private String content;//建议内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}
	
	private void initView()
	{
		ivBack = (ImageView) findViewById(R.id.iv_suggest_back); 
		tvSubmit = (TextView) findViewById(R.id.tv_suggest_submit);
		etContent = (EditText) findViewById(R.id.et_suggest_content);
		
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_suggest_back:
				finish();
				break;
			case R.id.tv_suggest_submit:
				content = etContent.getText().toString().trim();
				// The text was trimmed first, so input made only of spaces or newlines also counts
				// as empty and sends nothing.
				if(content.equals(""))
				{
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				}else
				{
					httpRequest();
				}
				break;
		}
	}
	
	private void httpRequest()
	{
		RequestParams requestParams = new RequestParams();
		Map<String ,String> map_all = NetTools.getmap(SuggestActivity.this);
		
		requestParams.put("uid", MyApplication.getInstance().getPerferceMap().get("uid"));
		requestParams.put("device", map_all.get("device"));
		requestParams.put("time",  map_all.get("time"));
		requestParams.put("content", content);
		requestParams.put("sign",  map_all.get("sign"));
		requestParams.put("token", MyApplication.getInstance().getPerferceMap().get("token"));
		
		HttpRestClient.postHttpHuaShangha(SuggestActivity.this, "suggest.action", requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);
				Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// The screen closes only here, so the typed text stays in place when the request
				// fails and the user can send again.
				SuggestActivity.this.finish();
			}
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// This content is the handler's parameter, which shadows the field holding the
				// suggestion text.
				Toast.makeText(SuggestActivity.this, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
