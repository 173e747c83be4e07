package com.garmenia.jinmuzhi.ui.yuesao;

import android.os.Bundle;

import com.garmenia.jinmuzhi.ui.order.ShouyeAdvItem;

/**
 * The page of a home advert, given as the "advertise" extra: its url under its title.
 */
public class ShouyeWebActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShouyeAdvItem advertise = (ShouyeAdvItem) getIntent().getSerializableExtra("advertise");
		getIntent().putExtra("url", advertise.getUrl().trim().replace("\\", ""));
		getIntent().putExtra("title", advertise.getTitle());
		super.onCreate(savedInstanceState);
	}
}
