/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: the meeting listener the app implements.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

public interface OnMeetingListener {
	void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);

	void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

	void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);
}
