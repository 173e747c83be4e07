/*
 * Shows the page whose address arrives in the link intent extra, with JavaScript enabled and a
 * title-bar back button. MyClient loads every followed link in the same WebView, so browsing stays
 * inside this screen.
 */
package com.garmenia.jinmuzhi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.base.BaseActivity;
import com.garmenia.views.TitleBarView;

public class ActWebView extends BaseActivity{
	private WebView webview;
	private String link;
	private TitleBarView header;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vebview);
		link = getIntent().getStringExtra("link");
		header = (TitleBarView) findViewById(R.id.header);
		header.setBtnLeft(R.drawable.back_arrow);
		// The back arrow behaves the same as the system back key.
		header.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(link);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyClient());
	}

	@Override
	public boolean XmppIsCallbackEnable() {
		return false;
	}

	@Override
	public String XmppGetItemName() {
		return "ActWebView";
	}
	private class MyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true marks the navigation as handled, so the
			// WebView does not pass the link on elsewhere.
			view.loadUrl(url);
			return true;
		}
	}

}
