package com.garmenia.jinmuzhi.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.views.TitleBarView;

/**
 * The chat with one user (extra "toChatUser", a UserBean): the title shows whom it is with.
 */
public class ChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setBtnLeft(R.drawable.back_arrow);
		titleBar.setTitleText(chatName());
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The name of whom the chat is with. */
	protected String chatName() {
		return ((UserBean) getIntent().getSerializableExtra("toChatUser")).getName();
	}
}
