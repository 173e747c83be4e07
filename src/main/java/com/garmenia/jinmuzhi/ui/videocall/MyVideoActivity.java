/*
 * Drives a single video call screen through the ECDevice VoIP SDK, either placing an outgoing call
 * or ringing for an incoming one. onCreate sets things up in a fixed order: loader and power
 * manager, layout, SDK listener, intent data, views, camera choice, remote surface, then the call
 * itself. SDK callbacks in mOnMyVoipEvents switch the UI, and button clicks and two delayed timers
 * all pass through onClick. The flags isRealing, isResponse and isConnect decide what each path
 * does. Lifecycle methods hold a wake lock while the screen is shown and post an ongoing-call
 * notification if the screen is left during a call.
 */
package com.garmenia.jinmuzhi.ui.videocall;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.yuesao.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

import java.util.Arrays;

import org.webrtc.videoengine.ViERenderer;

public class MyVideoActivity extends Activity implements View.OnClickListener {
	/**
	 * 拨打回拨视频通知栏
	 */	
	public static final String ACTION_CALLBACK_CALL = "con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK";
	
	/**
	 * Intent boolean extra. A true value marks an outgoing call; when it is absent or false,
	 * initConfigData treats the call as incoming.
	 */
	public static final String EXTRA_OUTGOING_CALL = "con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL";
	
	/**
	 * VoIP 回呼拨打语音通知栏
	 */	
	public static final String ACTION_VOICE_CALL = "con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL";
	/**
	 * 拨打视频通知栏
	 */	
	public static final String ACTION_VIDEO_CALL = "com.shikerr.intent.ACTION_VIDEO_CALL";
	
	
	private SurfaceView mVideoView;
	private FrameLayout mVideoLayout;
	public RelativeLayout mLoaclVideoView;
	
	private View mCameraSwitch;
    /**
     * Position in cameraInfos of the camera in use. It starts at 0 and is cycled by the camera
     * switch button.
     */
    public int cameraCurrentlyLocked;

	private Button mVideoBegin;
	private ImageView mVideoIcon;
	private Button mVideoCancle;
	private TextView mVideoTopTips;
	private Button mVideoStop;
	private Chronometer mChronometer;
	
	private RelativeLayout mVideoTipsLy;
	private TextView mCallStatus;
	private View video_switch;
	private View view_center_fk;
	/**
	 * True while an incoming call is ringing. Clearing it stops the 50-second auto-reject timer
	 * from hanging up.
	 */
	private boolean isRealing; 
	/**
	 * Set by the SDK's onResponse callback. Once true, the 10-second outgoing timeout no longer
	 * cancels the call.
	 */
	private boolean isResponse;
	private String avaterUrl;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	private Vibrator vibrator;
	private MediaPlayer mMediaPlayer;
	/**
	 * 通知栏代码
	 */
	public static final int CCP_NOTIFICATOIN_ID_CALLING = 1;
    private NotificationManager mNotificationManager;
    private PowerManager.WakeLock mWakeLock;
	
	/**
	 * intent data
	 */
	public static final String EXTRA_CALL_NAME = "con.yuntongxun.ecdemo.VoIP_CALL_NAME";
	public static final String EXTRA_CALL_NUMBER = "con.yuntongxun.ecdemo.VoIP_CALL_NUMBER";
	/**
	 * 显示在界面上的信息
	 */
	protected String mCallName;
	protected String mCallNumber;
	protected String mPhoneNumber;
	protected ECVoIPCallManager.CallType mCallType;
	/**
	 * 区分呼叫方向
	 */
	protected boolean mIncomingCall = false;
	/**
	 * 连接成功标识
	 */
	boolean isConnect = false;
	
	/**
	 * Capability slot passed to selectCamera. It is chosen by comportCapbilityIndex and stays 0 if
	 * no capability matches.
	 */
	public int mCameraCapbilityIndex;
	public int defaultCameraId;
	CameraInfo[] cameraInfos;
	int numberOfCameras;

	/**
	 * SDK call handle. It is returned by makeCall for outgoing calls or read from the intent for
	 * incoming ones, and is needed by acceptCall, rejectCall and releaseCall.
	 */
	protected String mCallId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These window flags are added before setContentView so the call screen appears over the
		// lock screen and turns the display on for an incoming call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		super.onCreate(savedInstanceState);
		initImgLoader();
		initProwerManager();
		setContentView(R.layout.ec_video_call);
		Log.i("taglo", "===========> oncreate");
		// The listener is registered before the call is placed in initOthers, so no early SDK
		// event is missed.
		VideoCallSDKHelper.getInstance(this).setmOnMyVoipEvents(mOnMyVoipEvents);
		initConfigData();
		// Must follow initConfigData and initImgLoader, because it loads avaterUrl through mLoader
		// and mOptions.
		initResourceRefs();
		initCameraInfo();
		
		// mVideoView is only assigned in initResourceRefs, so the SDK is given the remote surface
		// after that call.
		ECDevice.getECVoIPSetupManager().setVideoView(mVideoView, null);
		
		initOthers();
		
	}
	
	/**
	 * 初始化图片加载器
	 */
	private void initImgLoader() { 
		mLoader = ImageLoader.getInstance();
		// A 50 dp corner radius converted to pixels for the rounded avatar.
		int roundPx = DisplayUtil.dip2px(this, 50);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_icon)
				.showImageForEmptyUri(R.drawable.video_icon)
				.showImageOnFail(R.drawable.video_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(roundPx)).build();
	}

	/**
	 * 初始化配置
	 */
	private void initConfigData() {
		mCallType = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
		// The default of false makes a missing extra mean incoming. For example, an intent without
		// EXTRA_OUTGOING_CALL starts ringing.
		mIncomingCall = !getIntent().getBooleanExtra(EXTRA_OUTGOING_CALL, false);
		avaterUrl = getIntent().getStringExtra("avater");
		if(mIncomingCall) {
			Log.i("taglo", "--------------------来电");
			mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
			mCallNumber = getIntent().getStringExtra("com.ccp.phone.caller");
			vidrateAndRen();
			
		}else {
			Log.i("taglo", "====================呼出");
			mCallName = getIntent().getStringExtra(EXTRA_CALL_NAME);
			mCallNumber = getIntent().getStringExtra(EXTRA_CALL_NUMBER);
			 // Outgoing timeout. If onResponse has not arrived within 10 seconds, a cancel click
			 // is simulated, which hangs up and finishes the screen.
			 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 if(!isResponse) {
						 onClick(mVideoCancle);
					 }
				 }
			}, 10000);
		}
		
		Log.i("taglo", "mCallName:"+mCallName+"   mCallNumber:"+mCallNumber+"   mCallId:"+mCallId);
	}
	
	private void vidrateAndRen() {
		isRealing = true;
        startAlarm();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {1000, 1000, 1000, 1000}; // 通知时间和间隔时间
        // The first value is the delay before starting, then on/off times alternate; repeat index
        // 2 loops the last on/off pair (1 s each) until cancel() is called.
        vibrator.vibrate(pattern, 2);
        Log.i("sdgsd", "vibrate.........");
        // Auto-reject after 50 seconds of ringing. Because isConnect is still false, the simulated
        // stop click rejects the call and finishes the screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 if(isRealing) {
					 onClick(mVideoStop);
				 }
			 }
		}, 50000);
	}

	private void initResourceRefs() {
		mVideoTipsLy = (RelativeLayout) findViewById(R.id.video_call_in_ly);
		mVideoIcon = (ImageView) findViewById(R.id.video_icon);
		view_center_fk = findViewById(R.id.view_center_fk);
		mLoader.displayImage(avaterUrl, mVideoIcon, mOptions);
		mVideoTopTips = (TextView) findViewById(R.id.notice_tips);
		mVideoTopTips.setText(R.string.ec_voip_call_connecting_server);
		mVideoCancle = (Button) findViewById(R.id.video_botton_cancle);
		mVideoBegin = (Button) findViewById(R.id.video_botton_begin);
		mVideoStop = (Button) findViewById(R.id.video_stop);
		// Stop stays disabled until there is something to end: an incoming call (see initOthers)
		// or an answered call.
		mVideoStop.setEnabled(false);
		mVideoCancle.setOnClickListener(this);
		mVideoBegin.setOnClickListener(this);
		mVideoStop.setOnClickListener(this);
		
		mVideoView = (SurfaceView) findViewById(R.id.video_view);
		mLoaclVideoView = (RelativeLayout) findViewById(R.id.localvideo_view);
		mVideoLayout = (FrameLayout) findViewById(R.id.Video_layout);
		mCameraSwitch = findViewById(R.id.camera_switch);
		mCameraSwitch.setOnClickListener(this);
		video_switch = findViewById(R.id.video_switch);
		video_switch.setOnClickListener(this);
		mCallStatus = (TextView) findViewById(R.id.call_status);
		mCallStatus.setVisibility(View.GONE);
		mVideoView.getHolder().setFixedSize(240, 320);
	}

	private void initCameraInfo() {
		cameraInfos = ECDevice.getECVoIPSetupManager().getCameraInfos();
        // When the SDK returns null, numberOfCameras stays 0 and the loop below is skipped.
        if(cameraInfos != null) {
             numberOfCameras = cameraInfos.length;
        }
        for (int i = 0; i < numberOfCameras; i++) {
                Log.i("sdgsg", i+"");
                // Picks the array position of the camera whose SDK index is 1 and computes its
                // capability slot. If several match, the last one wins.
                if (cameraInfos[i].index == 1) {
                    Log.i("sdgsg", i+"===");
                    defaultCameraId = i;
                    comportCapbilityIndex(cameraInfos[i].caps);
                }
        }
	}
	
	private void initOthers() {
		if(!mIncomingCall) {
			// Only outgoing calls are placed here. For an incoming call, mCallId already came from
			// the intent.
			mCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VIDEO, mCallNumber);
		}else{
			// An incoming call shows the answer button instead of cancel. The stop button is
			// enabled below so the user can refuse.
			mVideoCancle.setVisibility(View.GONE);
			mVideoTipsLy.setVisibility(View.VISIBLE);
			mVideoBegin.setVisibility(View.VISIBLE);
		}
		DisplayLocalSurfaceView();
		if(mIncomingCall) {
			mVideoStop.setEnabled(true);
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_switch:
			// Cycles through the cameras. With 2 cameras, the position goes 0→1→0. The button is
			// disabled while selectCamera runs so repeated taps cannot overlap.
			if (numberOfCameras > 1) {
                mCameraSwitch.setEnabled(false);
                cameraCurrentlyLocked = (cameraCurrentlyLocked + 1)%numberOfCameras;
                comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);
                ECDevice.getECVoIPSetupManager().selectCamera(cameraCurrentlyLocked,mCameraCapbilityIndex,15,ECVoIPSetupManager.Rotate.ROTATE_AUTO,false);
                // Position 1 is reported as the front camera and any other position as the back
                // camera.
                if(cameraCurrentlyLocked == 1){
                    defaultCameraId = 1;
                    Toast.makeText(this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
                }else{
                    defaultCameraId = 0;
                    Toast.makeText(this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
                }
                mCameraSwitch.setEnabled(true);
            }
			break;
		case R.id.video_botton_cancle:
		case R.id.video_stop:
			destroyVibrateAndRen();
			// Clears the ringing flag so the pending 50-second timer does nothing.
			isRealing = false;
			doHandUpReleaseCall();
			break;
		case R.id.video_botton_begin:
			destroyVibrateAndRen();
			isRealing = false;
			// Only accepts the call. The video UI switches over later, in onAnswered →
			// initResVideoSuccess.
			VideoCallSDKHelper.mEcVoIPCallManager.acceptCall(mCallId);
			break;
		}
	}
	
	
	
	private void destroyVibrateAndRen() {
		if(vibrator != null) {
    		vibrator.cancel();
    		// Nulling the vibrator makes later calls skip it. This matters because onStop and both
    		// click paths can all reach this method.
    		vibrator = null;
    	}
		// Player exceptions are caught so that hanging up or stopping still continues.
		try {
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void comportCapbilityIndex(CameraCapability[] caps) {
        if(caps != null){
            // Slots are indexed by each capability's own index field, not by list order. An index
            // at or beyond the list length is ignored.
            int[] pixel = new int[caps.length];
            int[] _pixel = new int[caps.length];

            for(CameraCapability cap : caps){
                if(cap.index < pixel.length) {
                    pixel[cap.index] = cap.width*cap.height;
                }
            }
            System.arraycopy(pixel, 0, _pixel, 0, caps.length);
            Arrays.sort(_pixel);
            for (int i = 0; i < caps.length; i++) {
                // Takes the first slot whose area equals 101376. For example, if slot 2 is the
                // only match, mCameraCapbilityIndex becomes 2. If nothing matches, the previous
                // value is kept.
                if (pixel[i] == 101376) {
                    mCameraCapbilityIndex = i;
                    break;
                }
            }
        }
    }
	
	/**
	 * 本地视频界面按需要显示
	 */
	public void DisplayLocalSurfaceView(){
		// The local preview is built only for video calls and only when its container is visible.
		if(mCallType == ECVoIPCallManager.CallType.VIDEO && mLoaclVideoView != null && mLoaclVideoView.getVisibility() == View.VISIBLE){
			// ViERenderer creates the surface the SDK draws the local camera into. setZOrderOnTop
			// keeps it above the remote SurfaceView.
			SurfaceView localView = ViERenderer.CreateLocalRenderer(this);
			localView.setZOrderOnTop(true);
			mLoaclVideoView.removeAllViews();
			mLoaclVideoView.setBackgroundColor(Color.WHITE);
			mLoaclVideoView.addView(localView);
		}
	}
	
	private void initResVideoSuccess(){
		// isConnect changes hang-up handling: doHandUpReleaseCall now releases rather than
		// rejects, and it waits for onReleased instead of finishing at once.
		isConnect = true;
		mVideoLayout.setVisibility(View.VISIBLE);
		mVideoIcon.setVisibility(View.GONE);
		mVideoTopTips.setVisibility(View.GONE);
		mCameraSwitch.setVisibility(View.VISIBLE);	
		mVideoTipsLy.setVisibility(View.VISIBLE);
		mVideoBegin.setVisibility(View.GONE);
		view_center_fk.setVisibility(View.GONE);
		mVideoCancle.setVisibility(View.GONE);
		mVideoStop.setVisibility(View.VISIBLE);
		mVideoStop.setEnabled(true);
		
		/*  启动计时器  */
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		// Setting the base to the current elapsed time makes the timer count from 00:00 at answer
		// time.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
	}
	
	/*
	 * 挂断结束通话UI反映
	 */
	private void finishCalling() {
		Log.i("taglo","finish....000000000");
		try {
			mVideoTopTips.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mVideoTopTips.setText(R.string.ec_voip_calling_finish);
			
			// mChronometer is only assigned in initResVideoSuccess, so it is stopped only on the
			// connected branch.
			if(isConnect) {
				Log.i("taglo","finish....is connect");
				mChronometer.stop();
				mVideoLayout.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.VISIBLE);
		        mLoaclVideoView.removeAllViews();
				mLoaclVideoView.setVisibility(View.GONE);
				mVideoStop.setEnabled(false);
			}else {
				mVideoCancle.setEnabled(false);
				Log.i("taglo","finish....is not connect");
			}
			
			// Runs for every released call, whether or not it was connected.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("taglo","finish....exception");
			Log.i("taglo","finish....exception" + e.getStackTrace() + "  " + e.getMessage() +"  " + e.getCause());
		}finally {
			// Reset even if a view update throws, so a later hang-up is not treated as a connected
			// call.
			isConnect = false;
		}
		
	}
	/*
	 * 呼叫失败结束通话UI反映
	 */
	private void finishCalling(String callId, int reason) {
		Log.i("taglo","failed....");
		try {
			mVideoTopTips.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mLoaclVideoView.removeAllViews();
			mLoaclVideoView.setVisibility(View.GONE);
			// Same split as finishCalling(): the timer and video views exist only if the call was
			// answered.
			if(isConnect) {
				Log.i("taglo","failed....is connect");
				mChronometer.stop();
				mVideoLayout.setVisibility(View.GONE);
				mVideoIcon.setVisibility(View.VISIBLE);
				isConnect = false;
				mVideoStop.setEnabled(false);
			}else {
				Log.i("taglo","failed....is not connect");
				mVideoCancle.setEnabled(false);
			}
			
			isConnect = false;
			Log.i("taglo","failed....3333333333");
			// Maps the SDK reason code through CallFailReason. Unknown codes show the generic
			// failure text.
			mVideoTopTips.setText(CallFailReason.getCallFailReason(reason));
			// Releases the call held in mCallId before the screen finishes.
			VideoCallSDKHelper.mEcVoIPCallManager.releaseCall(mCallId);
			Log.i("taglo","failed....3333334444");
			Log.i("taglo","failed....4444444444");
			finish();
		} catch (Exception e) {
			Log.i("taglo","failed....exception");
			Log.i("taglo","failed....exception" + e.getStackTrace() + "  " + e.getMessage() +"  " + e.getCause());
			e.printStackTrace();
		}
		
	}

	/*
	 * 结束通话
	 */
	protected void doHandUpReleaseCall(){
		/*  调用callid 结束通话 */
		try {
			// With no call handle, no SDK call is made; the screen still finishes below if not
			// connected.
			if(mCallId != null) {
				// reject an incoming call that isn't connected yet, otherwise release the call
				if(mIncomingCall && !isConnect) {
					VideoCallSDKHelper.mEcVoIPCallManager.rejectCall(mCallId, 3);
				}else {
					VideoCallSDKHelper.mEcVoIPCallManager.releaseCall(mCallId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A connected call finishes only when the SDK reports onReleased, which runs
		// finishCalling().
		if(!isConnect)	{
			finish();
		}
	}
	
	
	/**
	 * VoIP 事件监听回调
	 * 
	 */
	private VideoCallSDKHelper.OnMyVoipEvents mOnMyVoipEvents = new VideoCallSDKHelper.OnMyVoipEvents() {
		
		@Override
		public void onReleased() {
			// The SDK callbacks only delegate to the UI methods above. The empty ones need no UI
			// change.
			finishCalling();
		}
		
		@Override
		public void onProcessding() {			
		}
		
		@Override
		public void onAnswered() {
			initResVideoSuccess();
		}
		
		@Override
		public void onAlerting() {			
		}
		
		@Override
		public void onFailed(String callId,int reason) {	
			finishCalling(callId, reason);
		}
		
		@Override
		public void onResponse() {			
			 isResponse = true;
		}
	
	};
	
	
	/**
	 * 登出
	 */
	private void logoutEc(){
		VideoCallSDKHelper.getInstance(getApplicationContext()).logout(getApplicationContext());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // The first back press (repeat count 0) is consumed so the call screen is not left by
            // accident; only held, repeating back events reach default handling.
            if (event.getRepeatCount() == 0) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("taglo","stop....");
		// Posts the ongoing-call notification only when the helper reports an active call, so the
		// user can return to the screen.
		if(VideoCallSDKHelper.getInstance(this).isCalling) {
			Log.i("taglo","stop....lala");
			showCallingNotification(mCallType);
		}
		// Ringing and vibration stop whenever the screen is no longer visible.
		destroyVibrateAndRen();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Acquires the wake lock and disables the keyguard each time the screen returns. onPause
		// undoes this.
		enterIncallMode();
		// Back on the call screen, the ongoing-call notification is no longer needed.
		checkNotification();
		mNotificationManager.cancel(CCP_NOTIFICATOIN_ID_CALLING);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs out of the SDK whenever this screen is destroyed.
		logoutEc();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// The call is over once this screen is gone, so its notification goes too.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(CCP_NOTIFICATOIN_ID_CALLING);
		}
	}
	
	// 来电亮屏、解锁相关

	private  KeyguardManager.KeyguardLock mKeyguardLock = null;
	private  KeyguardManager mKeyguardManager = null;
	
	protected void enterIncallMode() {
		if (!mWakeLock.isHeld()) {
			// With reference counting off, one release() frees the lock however many times
			// acquire() ran.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();
		}
		// A new keyguard lock is created on every resume. releaseWakeLock re-enables it and drops
		// the reference.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
	}

	protected void initProwerManager() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not just keeps it
		// on.
		mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "CALL_ACTIVITY#"
				+ super.getClass().getName());

		// Needed by enterIncallMode, which runs from onResume, so it must be set in onCreate.
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	protected void releaseWakeLock() {
		try {
			if (mWakeLock.isHeld()) {
				// The keyguard is re-enabled only when the wake lock is held, which pairs it with
				// the lock taken in enterIncallMode.
				if (mKeyguardLock != null) {
					mKeyguardLock.reenableKeyguard();
					mKeyguardLock = null;
				}
				mWakeLock.release();
			}
		} catch (Exception e) {

		}
	}
	
	

	private void startAlarm() {
		try {

			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// Plays the device's default ringtone on the ring stream. Any failure is only printed,
			// so vibration still runs.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// Looping continues until destroyVibrateAndRen stops the player; onDestroy releases
			// it.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通知栏提醒
	 * @param callType
	 */
	public void showCallingNotification(ECVoIPCallManager.CallType callType){
		try {
            checkNotification();
			String contentTitle = getString(R.string.ec_voip_is_talking_tip);
			Notification notification = new Notification(R.drawable.ic_launcher, null,  System.currentTimeMillis());
			// FLAG_AUTO_CANCEL removes the notification when it is tapped. onResume also cancels
			// it by ID.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = contentTitle;
			Intent notificationIntent = null;
			if(callType == ECVoIPCallManager.CallType.VIDEO) {
				Log.i("taglo", "callType == ECVoIPCallManager.CallType.VIDEO");
				notificationIntent = new Intent(MyVideoActivity.ACTION_VIDEO_CALL);
			}else {
				Log.i("taglo", "callType != ECVoIPCallManager.CallType.VIDEO");
				notificationIntent = new Intent(MyVideoActivity.ACTION_VIDEO_CALL);
			}
			// NEW_TASK is required when starting an activity from a notification. CLEAR_TOP brings
			// back an existing call screen instead of stacking another.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT reuses any pending intent with the same request code, replacing
			// its extras rather than creating a second one.
			PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, contentTitle, null, contentIntent);
			mNotificationManager.notify(CCP_NOTIFICATOIN_ID_CALLING, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void checkNotification() {
        // Fetches the manager lazily, because it is first needed in onResume or onStop rather than
        // in onCreate.
        if(mNotificationManager == null) {
            mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }
}
