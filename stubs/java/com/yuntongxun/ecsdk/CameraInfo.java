/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: a camera and the capture sizes it offers.
 */
package com.yuntongxun.ecsdk;

public class CameraInfo {
	static final int[][] SIZES = { { 176, 144 }, { 352, 288 }, { 640, 480 } };

	public int index;
	public CameraCapability[] caps;

	CameraInfo(int index) {
		this.index = index;
		caps = new CameraCapability[SIZES.length];
		for (int i = 0; i < SIZES.length; i++) {
			caps[i] = new CameraCapability(i, SIZES[i][0], SIZES[i][1]);
		}
	}
}
