/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: loudspeaker, video view and camera settings, with
 * the two cameras a phone has (back index 0, front index 1).
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

public class ECVoIPSetupManager {
	public enum Rotate {
		ROTATE_AUTO
	}

	private SurfaceView mRemoteView;
	private SurfaceView mLocalView;
	private int mCamera;
	private int mCapability;
	private int mFps;
	private Rotate mRotate;

	ECVoIPSetupManager() {
	}

	public void enableLoudSpeaker(boolean enable) {
		Context context = ECDevice.getContext();
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setSpeakerphoneOn(enable);
		}
	}

	public void setVideoView(SurfaceView remoteView, SurfaceView localView) {
		mRemoteView = remoteView;
		mLocalView = localView;
	}

	public CameraInfo[] getCameraInfos() {
		return new CameraInfo[] { new CameraInfo(0), new CameraInfo(1) };
	}

	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
		if (cameraIndex < 0 || cameraIndex > 1 || capabilityIndex < 0 || capabilityIndex >= CameraInfo.SIZES.length) {
			throw new IllegalArgumentException("no camera " + cameraIndex + " capability " + capabilityIndex);
		}
		mCamera = cameraIndex;
		mCapability = capabilityIndex;
		mFps = fps;
		mRotate = rotate;
	}
}
