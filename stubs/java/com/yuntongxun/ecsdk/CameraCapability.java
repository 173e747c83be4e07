/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: one capture size of a camera.
 */
package com.yuntongxun.ecsdk;

public class CameraCapability {
	public int index;
	public int width;
	public int height;

	CameraCapability(int index, int width, int height) {
		this.index = index;
		this.width = width;
		this.height = height;
	}
}
