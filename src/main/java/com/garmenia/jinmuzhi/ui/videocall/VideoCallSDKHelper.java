/*
 * Wraps the yuntongxun ECDevice SDK in a process-wide singleton so the app can log a user in and
 * receive video call events. initCCP initialises the SDK and, when asked, hands off to initConfig.
 * initConfig builds login parameters for one user id, registers connection, chat, VoIP call and
 * meeting listeners, then logs in. Results reach the app through two listeners, which should be
 * set before initCCP runs: OnLoginedListener learns whether the connection succeeded, and
 * OnMyVoipEvents hears about call state changes. The stored params, the first context and the
 * isCalling flag are shared across these callbacks, and logout clears the params and broadcasts
 * ACTION_LOGOUT.
 */
package com.garmenia.jinmuzhi.ui.videocall;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.util.List;

public class VideoCallSDKHelper {
	/**
	 * Static handle to the SDK call manager. It stays null until an initConfig call passes
	 * validation and is reassigned each time that happens.
	 */
	public static ECVoIPCallManager mEcVoIPCallManager;

	/**
	 * Broadcast actions sent through the stored context: ACTION_SDK_CONNECT carries an "error"
	 * extra of -1 when login parameters fail validation, and ACTION_LOGOUT follows a finished
	 * logout.
	 */
	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";
	public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
	public static final String ACTION_KICK_OFF = "com.yuntongxun.Intent_ACTION_KICK_OFF";

	/**
	 * True only while the latest call event was ECCALL_ANSWERED; any other state, including
	 * RELEASED or FAILED, sets it back to false.
	 */
	public boolean isCalling = false;
	private static VideoCallSDKHelper mInstance;

	private Context context;
	private ECInitParams params;
	private OnLoginedListener mOnLoginedListener;
	private OnMyVoipEvents mOnMyVoipEvents;

	private VideoCallSDKHelper() {
	}

	/**
	 * Lazily created singleton. Only the context passed on the first call is kept, and later
	 * arguments are ignored, so an application-wide context avoids holding a short-lived one.
	 */
	public static VideoCallSDKHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VideoCallSDKHelper();
			mInstance.context = context;
		}
		return mInstance;
	}

	/**
	 * Initialisation is asynchronous. When toLogin is true, initConfig runs only after
	 * onInitialized, or at once if the SDK is already initialised. A failed init is logged and,
	 * when toLogin is true, reported to the login listener if one is set.
	 */
	public void initCCP(final String userId, final boolean toLogin) {
		Log.i("taglo", "initCCP");
		// 判断SDK是否已经初始化，没有则初始化
		if (!ECDevice.isInitialized()) {

			ECDevice.initial(context, new ECDevice.InitListener() {

				@Override
				public void onInitialized() {
					Log.i("taglo", "initCCP success");
					if (toLogin)
						initConfig(userId);
				}
				public void onError(Exception exception) {
					Log.i("taglo", "initCCP faild");
					if (toLogin && null != mOnLoginedListener)
						mOnLoginedListener.onNoLogined();
				}
			});
		} else {
			// Already initialised, so configuration and login start straight away on the calling
			// thread instead of inside the init callback.
			if (toLogin)
				initConfig(userId);
		}

	}

	

	/**
	 * 配置注册参数
	 */
	public void initConfig(final String userId) {
		Log.i("taglo","set regist info");
		// A new params object is created only when none exists or its map is empty. reset() then
		// clears whatever is left, so a new user id never inherits settings from an earlier login.
		if (params == null || params.getInitParams() == null
				|| params.getInitParams().isEmpty()) {
			params = ECInitParams.createParams();
		}

		params.reset();
		params.setUserid(userId);
		params.setAppKey("YOUR_APP_KEY");
		params.setToken("YOUR_APP_TOKEN");

		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);

		// Validation gates the whole setup. If it fails, no listeners are registered and the else
		// branch shows a toast, broadcasts error -1 and reports onNoLogined.
		if (params.validate()) {
			/**
			 * 音视频参数设置，设置来电弹出的视频界面
			 */
			Intent intent = new Intent(context, MyVideoActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means repeated logins reuse one
			// PendingIntent for MyVideoActivity and update its Intent instead of creating another.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			params.setPendingIntent(pendingIntent);
			params.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {

						public void onConnect() {
						}

						public void onDisconnect(ECError error) {
						}

						@Override
						public void onConnectState(ECDevice.ECConnectState state,
								ECError error) {
							Log.i("taglo", "onConnectState..");

							// CONNECT_FAILED maps to onNoLogined and CONNECT_SUCCESS to onLogined,
							// while CONNECTING is ignored. Error code 175004 only changes which
							// log line is written.
							if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
								mOnLoginedListener.onNoLogined();
								Log.i("nimasf",
										"----------==================1112");
								Log.i("taglo", "onConnect faild..");
								if (error.errorCode == 175004) {
									Log.i("taglo", "onConnect faild..++++");
								} else {
									Log.i("taglo",
											"onConnect faild..----"
													+ error.errorCode);
									Log.i("taglo",
											"============175486");
									Log.i("taglo",
											"============170020");
									Log.i("taglo",
											"============170013");
									Log.i("taglo",
											"============170002");
									Log.i("taglo",
											"============170000");
									Log.i("taglo",
											"============170001");
									Log.i("taglo",
											"============170009");
								}
							} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
								Log.i("taglo", "CONNECT_SUCCESS");
								Log.i("nimasf",
										"----------==================successsss-----------========");
								mOnLoginedListener.onLogined();
							} else if (state == ECDevice.ECConnectState.CONNECTING) {
							}
						}
					});
			// Every chat callback either logs or does nothing, and onGetOfflineMessage returns 0.
			params.setOnChatReceiveListener(new OnChatReceiveListener() {
				public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage arg0) {
					Log.i("taglo","OnReceiveGroupNoticeMessage");
				}
				public void onReceiveOfflineMessageCompletion() {
				}
				public void OnReceivedMessage(ECMessage arg0) {
					Log.i("taglo","OnReceivedMessage");
				}
				public void onReceiveOfflineMessage(List<ECMessage> arg0) {
				}
				public void onReceiveDeskMessage(ECMessage arg0) {
					Log.i("taglo","onReceiveDeskMessage");
				}
				public void onServicePersonVersion(int arg0) {
				}
				public void onSoftVersion(String arg0, int arg1) {
				}
				@Override
				public int onGetOfflineMessage() {
					return 0;
				}
				@Override
				public void onOfflineMessageCount(int arg0) {
				}
			});

			// The loudspeaker is switched on before login, so it applies to every call of the
			// session.
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);// 开启扬声器

			ECVoIPCallManager callInterface = ECDevice
					.getECVoIPCallManager();
			if (null != callInterface) {
				// Null call events are dropped. Otherwise onResponse fires first for every event,
				// then only ANSWERED, RELEASED and FAILED are forwarded, and PROCEEDING and
				// ALERTING are just logged. For example, the sequence PROCEEDING, ALERTING,
				// ANSWERED, RELEASED gives four onResponse calls, one onAnswered and one
				// onReleased, and leaves isCalling as false, false, true, false.
				callInterface.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {
					@Override
					public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {

						if (voipCall == null) {
							Log.e("SDKCoreHelper",
									"handle call event error , voipCall null");
							return;

						}
						Log.i("taglo", "CallEvents ----------》 $$$$$$$$$$$$$$$$$");
						ECVoIPCallManager.VoIPCall mCallEntry = voipCall;
						String callId = mCallEntry.callId;
						ECVoIPCallManager.ECCallState callState = voipCall.callState;
						mOnMyVoipEvents.onResponse();
						switch (callState) {
						case ECCALL_PROCEEDING: 
						{

							Log.i("taglo", "CallEvents ----------》 正在处理请求");
						}
							break;

						case ECCALL_ALERTING:
						{

							Log.i("taglo", "CallEvents ----------》 对方在振铃");
							// 被叫振铃

						}
							break;
						case ECCALL_ANSWERED:
						{

							Log.i("taglo", "CallEvents ----------》 接通");
							// 通话接通
							mOnMyVoipEvents.onAnswered();
						}
							break;
						case ECCALL_RELEASED:
						{

							Log.i("taglo", "CallEvents ----------》 呼叫完毕");
							// 通话完成
							mOnMyVoipEvents.onReleased();
						}
							break;
						case ECCALL_FAILED: {

							Log.i("taglo", "CallEvents ----------》 呼叫失败");
							// 本次呼叫失败
							
							mOnMyVoipEvents.onFailed(callId,mCallEntry.reason);//reason 失败的原因
						}
							break;
						default:
							Log.e("SDKCoreHelper", "handle call event error , callState "+ callState);
							break;
						}
						
						// This is updated after dispatch, so listeners running inside the switch
						// still see the value from the previous event.
						isCalling = voipCall.callState == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED;
						
					}
				});
			}
			// Meeting messages of all three kinds are only logged.
			if (null != ECDevice.getECMeetingManager()) {
				ECDevice.getECMeetingManager().setOnMeetingListener(
						new OnMeetingListener() {

							@Override
							public void onReceiveInterPhoneMeetingMsg(
									ECInterPhoneMeetingMsg arg0) {
								Log.i("taglo","CallEvents ----------》" + "onReceiveInterPhoneMeetingMsg");
							}

							@Override
							public void onReceiveVoiceMeetingMsg(
									ECVoiceMeetingMsg arg0) {
								Log.i("taglo","CallEvents ----------》" + " onReceiveVoiceMeetingMsg");
							}
							@Override
							public void onReceiveVideoMeetingMsg(
									ECVideoMeetingMsg arg0) {
								Log.i("taglo","CallEvents ----------》" + " onReceiveVideoMeetingMsg");
							}
						});
			}
			if (params.validate()) {
				ECDevice.login(params);
			}
			
			mEcVoIPCallManager=ECDevice.getECVoIPCallManager();

		} else {
			Toast.makeText(context, "注册参数错误，请检查", Toast.LENGTH_SHORT)
			.show();
			Log.i("taglo","not validate");
			Intent intent = new Intent(ACTION_SDK_CONNECT);
			intent.putExtra("error", -1);
			context.sendBroadcast(intent);
			if(null!=mOnLoginedListener){
				Log.i("nimasf","----------==================");
				mOnLoginedListener.onNoLogined();
			}

		}

	}

	/**
	 * onLogined comes only from CONNECT_SUCCESS. onNoLogined comes from a failed SDK init when
	 * login was requested, from CONNECT_FAILED, or from invalid parameters.
	 */
	public interface OnLoginedListener {
		public void onLogined();

		public void onNoLogined();
	}

	public void setmOnLoginedListener(OnLoginedListener listener) {
		this.mOnLoginedListener = listener;
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface OnMyVoipEvents{
		void onProcessding();
		void onAlerting();
		void onAnswered();
		void onResponse();
		void onReleased();
		void onFailed(String callId, int reason);
	}
	public void  setmOnMyVoipEvents(OnMyVoipEvents listener){
		this.mOnMyVoipEvents=listener;
	}
	/**
	 * Logout finishes asynchronously, and cleanup happens in mOnLogoutListener rather than here.
	 */
	public void logout(final Context mcontext) {
		ECDevice.logout(mOnLogoutListener);
	}

	/**
	 * After logout the init map is cleared and params dropped, so the next initConfig starts from
	 * a freshly created params object.
	 */
	private ECDevice.OnLogoutListener mOnLogoutListener = new ECDevice.OnLogoutListener() {

		@Override
		public void onLogout() {
			if (null != params && null != params.getInitParams()) {
				params.getInitParams().clear();
			}
			params = null;
			// 广播注销通知
			context.sendBroadcast(new Intent(ACTION_LOGOUT));
		}
	};

}
