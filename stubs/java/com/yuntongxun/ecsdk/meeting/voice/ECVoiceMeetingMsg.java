/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: a voice meeting message, named by the meeting listener.
 */
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingMsg {
}
