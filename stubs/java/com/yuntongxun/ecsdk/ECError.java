/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: the error carried by a connect event.
 */
package com.yuntongxun.ecsdk;

public class ECError {
	static final int SUCCESS = 200;

	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
