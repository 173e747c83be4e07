/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: a group notice, named by the chat listener.
 */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
