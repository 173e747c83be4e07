/*
 * Serves as the process-wide application object: onCreate registers a connectivity receiver,
 * publishes itself for getInstance, starts push, file cache and image loading, then builds shared
 * image display options. Login data lives in the LoginPref preferences; login posts it to the
 * server, stores the returned uid and token, then starts the XMPP login, and getShortVcard fetches
 * the user's short card. Many small methods only send fixed-action broadcasts or set read flags in
 * those preferences. It also tracks live activities, plays notification sound and vibration, and
 * posts a status-bar notification while another app is on top.
 */
package com.garmenia.jinmuzhi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseApplication;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageLoadUtil;
import com.garmenia.androidxmp.DeviceInfo;
import com.garmenia.androidxmp.XmppData;
import com.garmenia.fundation.AsyncHttpPost;
import com.garmenia.fundation.DefaultThreadPool;
import com.garmenia.fundation.RequestResultCallback;
import com.garmenia.fundation.cacheManager.ConfigCacheUtil;
import com.garmenia.fundation.utils.RequestParameter;
import com.garmenia.jinmuzhi.actionParser.APLoginParse;
import com.garmenia.jinmuzhi.actionParser.APshortvcard;
import com.garmenia.jinmuzhi.adapter.ContactsAdapter;
import com.garmenia.jinmuzhi.bean.PlazanotifyBean;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.search.util.BitmapLRUCache;
import com.garmenia.jinmuzhi.utils.ConnectionChangeReceiver;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.Dlog;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.utils.SysTermTools;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends BaseApplication {
    /**
     * Shared display options for image loading; null until onCreate builds them, so readers must
     * run after the application has been created.
     */
    public  static DisplayImageOptions options;
    /**
     * Set by init during onCreate; getInstance constructs and stores a new object only while this
     * is still null.
     */
    private static MyApplication instance = null;
    /**
     * Most methods fetch this again from PreferenceUtils before use; isLogined reuses whatever
     * instance is already held.
     */
    private PreferenceUtils preferences;
    /**
     * Cached user: filled lazily by getUserBean from preferences, or replaced through setUserBean
     * and the short-card callback.
     */
    private UserBean userBean;
	/**
	 * Holds the request most recently built by login or getShortVcard; each call overwrites it.
	 */
	private AsyncHttpPost httpPost;
	/**
	 * Taken when the class loads; initImageLoader must still call init on this shared loader
	 * before it can display anything.
	 */
	public static ImageLoader imageloader = ImageLoader.getInstance();// 获取实例
	/**
	 * Result map of the last successful login, replaced on every success.
	 */
	private HashMap<String, String> mMap;
	/**
	 * Scratch copies overwritten on every getPerferceMap call (uid also by isLogined); token can
	 * also be set directly by setToken.
	 */
	private String uname,upwd,uid,token;
	/**
	 * Lng and Lat start at zero and nothing in this class writes them.
	 */
	public double Lng=0;
	public double Lat=0;
//对方上次群聊信息
	public static HashMap<String,String> offlineGroup_map = new HashMap<String, String>();
	/**
	 * Created in the constructor, so it exists before onCreate; handed out by getBitmapLRUCache.
	 */
	private BitmapLRUCache cache;
    /**
     * Activities registered by addActivity; finishing ones are pruned there, and finishAllActivity
     * finishes and clears the rest.
     */
    private List<Activity> activitys = new ArrayList<Activity>();
    public static ContactsAdapter contactsAdapter;
    
    /**
     * Keeps a reference to the receiver registered during onCreate.
     */
    ConnectionChangeReceiver myReceiver;
    
	/**
	 * Creating the cache here means it is present even on an instance that getInstance builds
	 * before onCreate has run.
	 */
	public MyApplication(){
		cache = new BitmapLRUCache();
	}
	
	
    
	
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// The receiver is registered and the singleton published before the push and image
    	// libraries start, so anything they call back can already reach getInstance.
    	registerReceiver();
    	init();
    	// Debug mode is switched on before init, so the push library's start-up is logged too.
    	JPushInterface.setDebugMode(true); 	
		JPushInterface.init(this);     		
		FileCacheUtil.init("DaHai");
		ImageLoadUtil.init(this);
		initImageLoader(getApplicationContext());
		BitmapFactory.Options op = new BitmapFactory.Options();

		// Decodes images at a quarter of their width and height: a 1600x1200 picture becomes
		// 400x300 in memory.
		op.inSampleSize = 4;
		// The logo stands in while loading, for an empty URI and on failure; images are cached in
		// memory and on disk and decoded as RGB_565, two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.logo)   
		.showImageForEmptyUri(R.drawable.logo)  
		.showImageOnFail(R.drawable.logo)       
		.cacheInMemory()
		.cacheOnDisc()
		.decodingOptions(op)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    }
    
    public void addActivity(Activity activity){
    	System.out.println("--------------------:addActivity:"+activity.getClass().getName());
    	// Drops activities that are already finishing before adding, so finished screens do not
    	// pile up; removing through the iterator avoids a ConcurrentModificationException. Adding
    	// the same activity twice stores it twice.
    	for (Iterator<Activity> it = activitys.iterator(); it.hasNext();) {
    		if (it.next().isFinishing()) it.remove();
    	}
    	activitys.add(activity);
    }
    
    /**
	 * 结束所有的Activity. 
	 */
	public void finishAllActivity(){
		try {
			// Entries are finished while iterating and removed only afterwards by clear; if
			// anything throws, it is printed and the clear is skipped, leaving the list as it was.
			for(Activity activity : activitys){
				System.out.println("--------------------:finishAllActivity:"+activity.getClass().getName());
				if(activity != null)
					activity.finish();
			}
			activitys.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册监听网络变化的广播
	 */
	private void registerReceiver() {
		// Fires on every network connectivity change; the receiver handles what happens then.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 初始化单例
	 */
	private void init() {
		instance = this;
	}
	
	/**
	 * 返回MyApplication的单例
	 */
	public static MyApplication getInstance() {
		// Before onCreate has run, this builds and stores a new MyApplication rather than
		// returning null.
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
	  super.onTerminate();
	}
	
	/**
	 * Sets only the in-memory field; the next getPerferceMap call overwrites it with the stored
	 * token.
	 */
	public void setToken(String token){
		this.token = token;
	}
	
	public String getToken(){
		return token;
	}
	
	public UserBean getUserBean(){
		// Built only once from LoginPref (username, avatar, uid) and then cached; later changes to
		// those preferences are not seen until setUserBean replaces it. Missing keys yield empty
		// strings.
		if(null == userBean){
    		preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    		userBean = new UserBean();
    		String username = preferences.getString("username", "");
    		String smallhead = preferences.getString("avatar", "");
    		String uid = preferences.getString("uid", "");
    		userBean.setSmallAvatar(smallhead);
    		userBean.setUid(uid);
    		userBean.setName(username);
		}
		return userBean;
	}
	
	public void setUserBean(UserBean userBean){
		this.userBean = userBean;
	}
	
	
	/**
	 * Rereads the stored credentials on every call and copies them into the fields above; missing
	 * keys give empty strings, never null. Stored keys are renamed in the map, e.g. Login_uname
	 * becomes uname and Login_nickname becomes nickname.
	 */
	public Map<String, String> getPerferceMap(){
		preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
		uname = preferences.getString("Login_uname", "");
		upwd = preferences.getString("Login_upwd", "");
		uid = preferences.getString("uid", "");
		 token = preferences.getString("token", "");
		String nickName = preferences.getString("Login_nickname", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uname", uname);
		map.put("upwd", upwd);
		map.put("uid", uid);	
		map.put("token", token);	
		map.put("nickname", nickName);	
		return  map;
	}
	
	/** 
     * 判断是否登录，如果用户id存在则返回true，否则返回false。 
     * @return 是否登录 
     */  
    public boolean isLogined() {
    	// Logged in means a non-empty stored uid, so a uid of "" or no uid at all counts as logged
    	// out.
    	if(preferences == null )
    		preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
		uid = preferences.getString("uid", "");
		return !TextUtils.isEmpty(uid);
    }
    
    public void loginXmpp(){
    	 	// Connects to the IM host on port 5222 with the stored uid as user name and the stored
    	 	// token as both XMPP token and device id; each getPerferceMap call rereads the
    	 	// preferences.
    	 	XmppData mXmppData = new XmppData(NetTools.BaseImUrl, "5222", "ai", 50,getApplicationContext());
    		mXmppData.setUsername(getInstance().getPerferceMap().get("uid"));
    		mXmppData.setToken(getInstance().getPerferceMap().get("token"));
    		DeviceInfo device = new DeviceInfo();
    		device.setUuid(getInstance().getPerferceMap().get("token"));
    		mXmppData.setDevInfo(device);
    		XmppMSGManager.getInstence().xmppLogin(getApplicationContext(), mXmppData);
    	
    	
  	   // Once the XMPP login has been started, every notification this app has posted is cleared.
  	   NotificationManager nManager;
  	   nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
  	   nManager.cancelAll();
    }
    
    
    /** 
     * 判断网络是否可用。 
     * @return 网络是否可用 
     */  
    public static boolean isNetworkAvailable(Context context) {  
        // Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
        // a null network list gives false.
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (cm == null) {  
        } else {  
            NetworkInfo[] info = cm.getAllNetworkInfo();  
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                        return true;  
                    }  
                }  
            }  
        }  
        return false;  
    }
  

    public void login(){
            // Sends the stored user name and DES-encrypted password plus device details to
            // login.action; the answer arrives later through the callback below.
            preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	    Map<String, String> map = SysTermTools.getPhoneInfo(getApplicationContext());
    		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
    		requestparam.add(new RequestParameter("username",getInstance().getPerferceMap().get("uname")));
    		// If encryption throws, the passwd parameter is left out and the request is still
    		// sent.
    		try {
				requestparam.add(new RequestParameter("passwd", DES.encryptDES(getInstance().getPerferceMap().get("upwd"),"YOUR_KEY")));
			} catch (Exception e) {
				e.printStackTrace();
			}
    		requestparam.add(new RequestParameter("downfrom","tengxun"));
    		requestparam.add(new RequestParameter("os", "android_user"));
    		requestparam.add(new RequestParameter("nurse", "0"));
    		requestparam.add(new RequestParameter("sdkversion",map.get("sdkVersion")));
    		// Reads the key "versoin" exactly as spelled; if it is absent an empty version is
    		// sent.
    		requestparam.add(new RequestParameter("version",preferences.getString("versoin", "")));
    		requestparam.add(new RequestParameter("model",map.get("model")));
    		// This token parameter carries the push registration id, not the stored login token.
    		requestparam.add(new RequestParameter("token",JPushInterface.getRegistrationID(getApplicationContext())));
    		requestparam.addAll(NetTools.getRequestBaseParams(getApplicationContext()));
    		httpPost = new AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT,
    				getApplicationContext(), new APLoginParse(),
    				NetTools.makeUrl("login.action"), requestparam,new RequestResultCallback() {
    					
    					@Override
    					public void onSuccess(Object obj) {
    						Dlog.i("info", "login success");
    						mMap = null;
    						// The parser's result is cast to a HashMap; its uid, token and
    						// refresh_token replace the stored values before the XMPP login
    						// starts.
    						mMap = (HashMap<String, String>) obj;
    						preferences.put("uid", mMap.get("uid"));
    						preferences.put("token", mMap.get("token"));
    						preferences.put("refresh_token", mMap.get("refresh_token"));
    						
    						initAppData();
    					}
    					private void initAppData() {
    						loginXmpp();
						}
    					
    					@Override
    					public void onFail(Exception e) {
    						Dlog.i("info", "login fail=="+e.toString());
    					}  
    					
    					@Override
    					public void onError(Object arg0) {
    						Dlog.i("info", "login onError=="+arg0.toString());
    					} 
    					
    			});
    		// Runs on the thread pool, so login returns before any response; callers cannot expect
    		// a new uid or token on return.
    		DefaultThreadPool.getInstance().execute(httpPost);
    	}
    
    /**
	 * 获取用户短名片：在调用线程上请求，返回请求得到的名片（请勿在主线程调用）
	 */
  
    public UserBean getShortVcard() {
            // Request parameters come from the stored uid and token plus the common base
            // parameters.
            List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
            requestparam.add(new RequestParameter("uid",getPerferceMap().get("uid")));
            requestparam.add(new RequestParameter("token",getPerferceMap().get("token")));
    		requestparam.addAll(NetTools.getRequestBaseParams(getApplicationContext()));
    		httpPost = new AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT,
    				getApplicationContext(), new APshortvcard(),
    				NetTools.makeUrl("shortvcard.action"), requestparam,new RequestResultCallback() {
    					
    					@Override
    					public void onSuccess(Object obj) {
    						Dlog.i("info", "APshortvcard=="+obj);
    						// A null result leaves the cached user untouched.
    						if(obj!=null){
	    						userBean = (UserBean) obj;
	    						Log.e("/** 获取个人简单信息 */", "/** 获取个人简单信息 */>>>>>"+obj.toString());
	    						Log.e("/** 获取个人简单信息 */", "/** 获取个人简单信息 */*/>>>>>"+userBean.getUserId()+"名字"+userBean.getName()+"图片网址》》》》"+userBean.getAvatar());
	    						// Once onCreate has run, getInstance returns this same object, so
	    						// this repeats the assignment above.
	    						MyApplication.getInstance().setUserBean(userBean);
    						}
    					}
    					
    					@Override
    					public void onFail(Exception e) {
    						Dlog.i("info", "APshortvcard=="+e.toString());
    					}  
    					
    					@Override
    					public void onError(Object arg0) {
    						Dlog.i("info", "APshortvcard=="+arg0.toString());
    					} 
    					
    			});
    		// run is called directly rather than submitted to the pool; the return value is the
    		// userBean field read afterwards, so if onSuccess has not replaced it by then, the
    		// earlier cached user (possibly null) comes back.
    		httpPost.run();
    		return userBean;
    }
    
    public void beiti(){
    	// Sends a broadcast with only the action "beiti"; the receivers registered for that action
    	// decide what happens.
    	Intent intent = new Intent();
        intent.setAction("beiti");
        sendBroadcast(intent);
    }
    
    public void updatechat(){
    	Intent intent1 = new Intent();
        intent1.setAction("updatechat");
        sendBroadcast(intent1);
    }
    
    public void updategroupchat(){
    	Intent intent1 = new Intent();
        intent1.setAction("updategroupchat");
        sendBroadcast(intent1);
    }
    
    public void updategroupmember(){
    	Intent intent1 = new Intent();
        // The action is "updatemember", which differs from the method name.
        intent1.setAction("updatemember");
        sendBroadcast(intent1);
    }
    
    public void grouplistflush(){
    	Intent intent1 = new Intent();
        intent1.setAction("grouplistflush");
        sendBroadcast(intent1);
    }
    
    public void beishan(){
    	Intent intent = new Intent();
        intent.setAction("beishan");
        sendBroadcast(intent);
    }
    
    public void isnoread(){
    	Intent intent = new Intent();
    	// Adds the extra isnoread="3"; isnoreadquanzi sends the same action with an added cicle
    	// extra, so receivers can tell the two apart.
    	intent.putExtra("isnoread", "3");
        intent.setAction("isnoread");
        sendBroadcast(intent);
    }
    
    
    public void FinishHome(){
    	Intent intent = new Intent();
        // Broadcasts the action "finish" with no extras.
        intent.setAction("finish");
        sendBroadcast(intent);
    }
    
    public void isnoreadquanzi(){
    	Intent intent = new Intent();
    	intent.putExtra("isnoread", "3");
    	intent.putExtra("cicle", "cicle");
        intent.setAction("isnoread");
        sendBroadcast(intent);
    }
    
//    添加好友未读
    public void isnoreadpreferences(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	// Sets redfriend to "1", the same write as noreadpreferencesfriend.
    	preferences.put("redfriend", "1");
    }
    //    圈子已读
    public void noreadpreferences(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	// Sets redcicle to "0"; noreadpreferencescicle sets it back to "1".
    	preferences.put("redcicle", "0");
    }
//    好友已读
    public void readpreferencesfriend(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	preferences.put("redfriend", "0");
    }
//    好友未读
    public void noreadpreferencesfriend(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	preferences.put("redfriend", "1");
    }
//    圈子未读
    public void noreadpreferencescicle(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	preferences.put("redcicle", "1");
    }
    
    public void isplazanotify(PlazanotifyBean plazanotifyBean,boolean state){
    	preferences = PreferenceUtils.getInstance(this,"LoginPref");
    	// The read state is always stored; avatar and number are saved only when unread, so an
    	// older avatar stays after a read call. With state false, a null bean throws when its
    	// avatar is read.
    	preferences.put("plaza_notify_isread", state);
    	if (!state) {
    		preferences.put("plaza_notify_avatar", plazanotifyBean.getAvatar());
        	preferences.put("plaza_notify_number",plazanotifyBean.getNumber());
		}
    	
    	Intent intent = new Intent();
    	// The bean travels as an intent extra alongside the isRead flag.
    	intent.putExtra("plazanotify", plazanotifyBean);
    	intent.putExtra("isRead", state);
    	intent.setAction("action.reciver.dynamicnotify");
        sendBroadcast(intent);
    }
    
    
    public void lottery(String win, String k, String g){
    	Intent intent = new Intent();
    	// Parameter k goes into the title extra and g into the desc extra.
    	intent.putExtra("win", win);
    	intent.putExtra("title", k);
    	intent.putExtra("desc", g);
    	intent.setAction("lottery");
        sendBroadcast(intent);
    }
    
    public void upcontactslist(){
    	Intent contents = new Intent();
    	contents.setAction("upcontactslist");
    	// Sends through the application context, unlike the other broadcasts, which go through
    	// this object directly.
    	getApplicationContext().sendBroadcast(contents);
    }
    
    //    消息声音
    public void voiceHand(){
    	preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	// Both settings default to true, so with nothing saved a message both rings and vibrates
    	// for 500 ms.
    	boolean on_off = preferences.getBoolean("set_have_voice", true);
	    boolean zhendong = preferences.getBoolean("set_have_vibrate", true);
		if (on_off) {
			// Sound errors are printed and swallowed, so the vibration below still runs.
			try {
				ring();
			} catch (IOException e) {
					e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (zhendong) {
			  playVibator(getApplicationContext(), 500);
		}
    }
    
    public static void playVibator(Context mContext, long timelong) {
        Vibrator vib = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for timelong milliseconds.
        vib.vibrate(timelong);
    }

    
    /**
     * Plays the default notification sound once. If the notification stream volume is zero, the
     * player is released without playing, so silent mode stays silent; otherwise it releases
     * itself on completion. Either way the returned player should not be reused.
     */
    private MediaPlayer ring() throws Exception, IOException {
		// 设置声音文件
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer  mp = new MediaPlayer (); 
		mp.setDataSource(MyApplication.this, alert);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.prepare();
			mp.start();
		} else {
			mp.release();
		}
		return mp;
	}
    NotificationManager manager;
	Notification notification;
    
	/**
	 * When another app's task is on top, posts a status-bar notification in place of any earlier
	 * one; otherwise the app is in front and only sound and vibration play.
	 */
	public void tongzhi(String title,String name){
    	if (getInstance().isApplicationBroughtToBackground(getApplicationContext())) {
    		if (notification==null) {
    			addNotification(title,name);
			}else {
				// notification becomes non-null only in addNotification, which also sets manager,
				// so manager is ready here.
				manager.cancel(R.drawable.logo);
				addNotification(title,name);
			}
    		}else {
    			voiceHand();
			}
    }
    
    
	private void addNotification(String title,String name) {  
        //获取系统的通知管理器  
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
       
        notification = new Notification();  
        notification.icon = R.drawable.logo;  
        notification.tickerText = name;
        preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
    	boolean on_off = preferences.getBoolean("set_have_voice", true);
	    boolean vilbiate = preferences.getBoolean("set_have_vibrate", true);
		if (on_off) {
			// Sound and vibration follow the same two settings as voiceHand, both true by default.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = Notification.STREAM_DEFAULT;
		}
		// Tapping the notification opens ActHost with islogin set to false.
		Intent intent = new Intent(getApplicationContext(), ActHost.class);
		intent.putExtra("islogin", false); 
			// 在新的Task中启动，并清除其上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);   
        // 点击通知让通知自动消失
        notification.flags |=Notification.FLAG_AUTO_CANCEL;  //FLAG_AUTO_CANCEL标记则让通知点击后自动在通知栏取消    		
		//震动
		if (vilbiate) {
			 notification.defaults |= Notification.DEFAULT_VIBRATE;
			 // Pattern values: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
			 long[] vibrate = {0,100,200,300};
			 notification.vibrate = vibrate;
			}
	    // With FLAG_ONE_SHOT the pending intent can be sent only once.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,  
	            PendingIntent.FLAG_ONE_SHOT);  
        notification.setLatestEventInfo(getApplicationContext(), "消息通知", title,  
                pendingIntent);   		
        // The logo's resource id serves as the notification id, so each new message replaces the
        // previous one instead of stacking.
        final int NOTIFCATION_ID =R.drawable.logo;
        //用mNotificationManager的notify方法通知用户生成标题栏消息通知  
        manager.notify(NOTIFCATION_ID, notification);   
       
           }


	/** 
	 * 从登录偏好设置中构造用户信息
	 */
	 public UserBean getUserbean(){
		 // Unlike getUserBean, this builds a fresh, uncached object from LoginPref on every call
		 // and sets the uid through setUserId.
		 UserBean userbean;
		 preferences = PreferenceUtils.getInstance(getApplicationContext(),"LoginPref");
		 userbean = new UserBean();
    		String username = preferences.getString("username", "");
    		String smallhead = preferences.getString("avatar", "");
    		String uid = preferences.getString("uid", "");
    		userbean.setSmallAvatar(smallhead);
    		userbean.setUserId(uid);
    		userbean.setName(username);
    
		return userbean;
	}

 
	 /**
	  * Two-pass decode: the first pass reads only the image size, the second decodes scaled to
	  * roughly fit 480x800. Returns null if the file cannot be decoded.
	  */
	 public Bitmap getSmallBitmap(String filePath) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			//计算缩放比例
			options.inSampleSize = calculateInSampleSize(options, 480, 800);

			//加载Bitmap到内存中
			options.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(filePath, options);
		}
		/**
		 * Example: a 3000-wide, 2000-high image against 480x800 gives heightRatio round(2.5)=3 and
		 * widthRatio round(6.25)=6, so 3 is used. Images within both limits keep 1.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			// 原始图片的宽高
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {
				// 计算出实际宽高和目标宽高的比率
				final int heightRatio = Math.round((float) height / (float) reqHeight);
				final int widthRatio = Math.round((float) width / (float) reqWidth);
				// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			return inSampleSize;
		}
		
		 /**
		  * Reports background only when this package's process has exactly IMPORTANCE_BACKGROUND;
		  * any other level counts as foreground, and if no process matches the result is false.
		  */
		 public boolean isBackground(Context context) {
			 boolean bool = false;
			 ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			 List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			 for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				 if (appProcess.processName.equals(context.getPackageName())) {
					 if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						 Log.i("后台", appProcess.processName);
						 bool = true;
					 } else {
						 Log.i("前台", appProcess.processName);
						 bool = false;
					 }
					 break;
				 } 
			 } 
			 return bool;
			 }
		
		 public BitmapLRUCache getBitmapLRUCache(){
		    	return cache;
		 }
		 
			 /**
			  * Looks only at the top task: true when its top activity belongs to another package,
			  * false when it is ours or no task is returned.
			  */
			 public boolean isApplicationBroughtToBackground(Context context) {
			     ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			     List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			     if (!tasks.isEmpty()) {
			         ComponentName topActivity = tasks.get(0).topActivity;
			        
			         String MyPkgName = context.getPackageName();
			         if (!topActivity.getPackageName().equals(MyPkgName)) {
			             return true;
			         }
			     }
			     return false;
			 }
			 
			 
			 
			 /**
			  * Images are cached on disk in universalimageloader/Cache under the app's own cache
			  * directory, with names derived from an MD5 of the URI, and in a 2 MB memory cache
			  * that evicts by use frequency. Three loader threads run at lowered priority, newest
			  * requests first, with 5 s connect and 30 s read timeouts.
			  */
			 public  static void initImageLoader(Context context) {
				 	File cacheDir = StorageUtils.getOwnCacheDirectory(context, "universalimageloader/Cache");
				 	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			           .memoryCacheExtraOptions(480, 800) // default = device screen dimensions 内存缓存文件的最大长宽
			           .threadPoolSize(3)
			           .threadPriority(Thread.NORM_PRIORITY - 2)
			           .denyCacheImageMultipleSizesInMemory()
			           .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密 
			           .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
			           .memoryCacheSize(2 * 1024 * 1024) 
			           .diskCacheSize(50 * 1024 * 1024) 
			           .tasksProcessingOrder(QueueProcessingType.LIFO) 
			           .diskCache(new UnlimitedDiskCache(cacheDir))
			           .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout(5s), readTimeout(30s)
			           .writeDebugLogs()
			           .build();
			   //Initialize ImageLoader with configuration.
			   ImageLoader.getInstance().init(config);
		  }
    
}
