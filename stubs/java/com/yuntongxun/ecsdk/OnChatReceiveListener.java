/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: the chat listener the app implements (the
 * methods it overrides). Nothing is kept for a user while away, so login reports 0 offline messages.
 */
package com.yuntongxun.ecsdk;

public interface OnChatReceiveListener {
	int onGetOfflineMessage();

	void onOfflineMessageCount(int count);
}
