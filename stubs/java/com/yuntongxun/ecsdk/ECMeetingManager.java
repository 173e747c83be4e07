/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: the meeting manager that takes the meeting
 * listener. The app holds no meetings, so no meeting message is ever sent to it.
 */
package com.yuntongxun.ecsdk;

public class ECMeetingManager {
	private OnMeetingListener mListener;

	ECMeetingManager() {
	}

	public void setOnMeetingListener(OnMeetingListener listener) {
		mListener = listener;
	}
}
