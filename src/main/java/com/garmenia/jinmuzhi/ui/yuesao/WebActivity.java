package com.garmenia.jinmuzhi.ui.yuesao;

import android.os.Bundle;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.ActWebView;
import com.garmenia.views.TitleBarView;

/**
 * A web page from the extras "url" and "title": ActWebView on that address, with the title in its
 * title bar.
 */
public class WebActivity extends ActWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("link", getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
		((TitleBarView) findViewById(R.id.header)).setTitleText(getIntent().getStringExtra("title"));
	}
}
