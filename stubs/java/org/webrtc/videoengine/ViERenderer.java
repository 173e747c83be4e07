/*
 * Stand-in for the video-call cloud SDK's renderer (org.webrtc.videoengine.ViERenderer), written
 * from the app's calls: the local preview is a plain SurfaceView.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
