package com.garmenia.jinmuzhi.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.ui.videocall.MyVideoActivity;
import com.garmenia.jinmuzhi.ui.videocall.VideoCallSDKHelper;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.views.TitleBarView;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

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
		// 视频 only in the chat with one user, not in the group chats that extend this
		if (getClass() == ChartActivity.class) {
			titleBar.setBtnRightText("视频");
			titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoCall();
				}
			});
		}
	}

	/** Logs in to the video SDK as the signed-in user, then calls the user this chat is with. */
	private void videoCall() {
		final UserBean user = (UserBean) getIntent().getSerializableExtra("toChatUser");
		VideoCallSDKHelper helper = VideoCallSDKHelper.getInstance(this);
		helper.setmOnLoginedListener(new VideoCallSDKHelper.OnLoginedListener() {
			@Override
			public void onLogined() {
				startActivity(new Intent(ChartActivity.this, MyVideoActivity.class).putExtra(MyVideoActivity.EXTRA_OUTGOING_CALL, true)
						.putExtra(MyVideoActivity.EXTRA_CALL_NUMBER, user.getUserId())
						.putExtra(MyVideoActivity.EXTRA_CALL_NAME, user.getName())
						.putExtra("avater", user.getSmallAvatar())
						.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO));
			}

			@Override
			public void onNoLogined() {
			}
		});
		helper.initCCP(PreferenceUtils.getInstance(this, "LoginPref").getString("uid", ""), true);
	}

	/** The name of whom the chat is with. */
	protected String chatName() {
		return ((UserBean) getIntent().getSerializableExtra("toChatUser")).getName();
	}
}
