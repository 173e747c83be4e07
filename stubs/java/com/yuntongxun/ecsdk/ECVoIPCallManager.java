/*
 * Stand-in for the video-call cloud SDK (com.yuntongxun.ecsdk), written from the app's calls in
 * VideoCallSDKHelper and MyVideoActivity: placing, answering and ending calls. The current
 * call and the listener are static; every call event is posted to the main looper.
 */
package com.yuntongxun.ecsdk;

public class ECVoIPCallManager {
	/** Reason of a call to an empty number: the callee is not found. */
	private static final int REASON_NOT_FOUND = 175404;

	private static OnVoIPListener sListener;
	/** The call placed or answered last and not yet ended. */
	private static String sCurrentCallId;
	private static int sSeq;

	public enum CallType {
		VIDEO
	}

	public enum ECCallState {
		ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_RELEASED, ECCALL_FAILED
	}

	public static class VoIPCall {
		public String callId;
		public ECCallState callState;
		public int reason;

		VoIPCall(String callId, ECCallState callState, int reason) {
			this.callId = callId;
			this.callState = callState;
			this.reason = reason;
		}
	}

	public interface OnVoIPListener {
		void onCallEvents(VoIPCall voipCall);
	}

	ECVoIPCallManager() {
	}

	public void setOnVoIPCallListener(OnVoIPListener listener) {
		sListener = listener;
	}

	private static void report(String callId, ECCallState state, int reason) {
		final VoIPCall call = new VoIPCall(callId, state, reason);
		ECDevice.post(new Runnable() {
			public void run() {
				if (sListener != null) {
					sListener.onCallEvents(call);
				}
			}
		});
	}

	/** Returns the new call's id; a call to an empty number reports ECCALL_FAILED and is never live. */
	public String makeCall(CallType type, String called) {
		String callId;
		synchronized (ECVoIPCallManager.class) {
			callId = System.currentTimeMillis() + "-" + (++sSeq);
		}
		if (called == null || called.trim().length() == 0) {
			report(callId, ECCallState.ECCALL_FAILED, REASON_NOT_FOUND);
			return callId;
		}
		sCurrentCallId = callId;
		report(callId, ECCallState.ECCALL_PROCEEDING, 0);
		report(callId, ECCallState.ECCALL_ALERTING, 0);
		return callId;
	}

	public void acceptCall(String callId) {
		if (callId == null || callId.length() == 0) {
			return;
		}
		sCurrentCallId = callId;
		report(callId, ECCallState.ECCALL_ANSWERED, 0);
	}

	public void releaseCall(String callId) {
		end(callId, 0);
	}

	public void rejectCall(String callId, int reason) {
		end(callId, reason);
	}

	private static void end(String callId, int reason) {
		// only a live call can end: a failed or unknown call id reports nothing
		if (callId == null || !callId.equals(sCurrentCallId)) {
			return;
		}
		sCurrentCallId = null;
		report(callId, ECCallState.ECCALL_RELEASED, reason);
	}
}
