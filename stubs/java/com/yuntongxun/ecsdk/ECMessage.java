/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: a chat message, named by the chat listener.
 */
package com.yuntongxun.ecsdk;

public class ECMessage {
}
