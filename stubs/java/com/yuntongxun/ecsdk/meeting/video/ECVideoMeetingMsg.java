/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: a video meeting message, named by the meeting listener.
 */
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingMsg {
}
