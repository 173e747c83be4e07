/*
 * Hosts the main screen: a bottom bar of three tabs that switch three fragments, plus startup work
 * started from onCreate. onCreate sets the database user, registers two receivers, builds the tabs
 * through textViewInit and reads uid and token from the LoginPref preferences. It then starts
 * BackgroundService, fires the profile request, whose success chains into the friend-list request,
 * and starts a location request that stops after the first fix or after 10 seconds. Tab state
 * lives in currentTabIndex and index, which point into the parallel fragments, mTabs and
 * bottomTextViews lists. onDestroy unregisters the receivers and stops any location request still
 * running.
 */
package com.garmenia.jinmuzhi.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.and.base.util.Logger;
import com.garmenia.fundation.AsyncHttpPost;
import com.garmenia.fundation.DefaultThreadPool;
import com.garmenia.fundation.RequestResultCallback;
import com.garmenia.fundation.cacheManager.ConfigCacheUtil;
import com.garmenia.fundation.utils.RequestParameter;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.actionParser.APgetFriendListParse;
import com.garmenia.jinmuzhi.actionParser.APshortvcard;
import com.garmenia.jinmuzhi.adapter.ContactsAdapter;
import com.garmenia.jinmuzhi.bean.ChatMessage;
import com.garmenia.jinmuzhi.bean.SimpleMessage;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.base.BaseFragment;
import com.garmenia.jinmuzhi.ui.base.BaseFragmentActivity;
import com.garmenia.jinmuzhi.ui.personal.son_page.MineFragment;
import com.garmenia.jinmuzhi.ui.plaza.ActivityFragment;
import com.garmenia.jinmuzhi.ui.seek_person.ActByNearPersonFragment;
import com.garmenia.jinmuzhi.ui.videocall.VideoCallSDKHelper;
import com.garmenia.jinmuzhi.utils.Dlog;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.service.BackgroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActHost extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Public static and assigned in onCreate, so it refers to the most recently created host until
	 * that host is destroyed.
	 */
	public static ActHost instance = null;
	private String TAG = ActHost.class.getSimpleName();
	MyReceiver receiver;
	HomeFishReceiver homereceiver;
	String allStr = "";//全部消息
	private ArrayList<SimpleMessage> smsgList;// 消息列表
	ArrayList<HashMap<String, String>> callRecords;
	/**
	 * Index of the tab now shown; it starts at 0, matching the tab textViewInit marks selected.
	 */
	private int currentTabIndex;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mkeyTime;
	/**
	 * Add order fixes the tab indexes: 0 ActByNearPersonFragment, 1 ActivityFragment, 2
	 * MineFragment. onClick and the GotoTab methods index into this list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<TextView> bottomTextViews = new ArrayList<TextView>();
	private FragmentManager fragManager;
	/**
	 * Sum of getNotReadNumble over the stored messages, rebuilt by refurashList.
	 */
	int flag = 0;//未读消息总数
	public RelativeLayout view_navbottom_discover_rl;
	public RelativeLayout view_navbottom_mine;//我
	public RelativeLayout view_navbottom_plaza_rl;//广场
	private ImageView iv_discover;//发现
	private ImageView iv_mine;//我
	private ImageView iv_plaza;//广场
	private TextView tv_discover;//发现
	private TextView tv_mine;//我
	private TextView tv_plaza;//广场
	//底部导航图标
	private ImageView[] mTabs;
	/**
	 * Tab chosen by the last click; the switch default leaves it as it was.
	 */
	private int index;
	private PreferenceUtils preferences;
	private String uid,token;
	private AsyncHttpPost httpPost;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The login user id is set before the shared instance is fetched and before textViewInit
		// reads messages through it.
		SQLiteDBService.initLoginUserId(MyApplication.getInstance().getPerferceMap().get("uid"));
		sqliteDBService = SQLiteDBService.getInstence();
		setContentView(R.layout.act_mainhost);
		
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("isnoread");
		filter.addAction("action.reciver.dynamicnotify");
		registerReceiver(receiver, filter);
		homereceiver = new HomeFishReceiver();
		// The action is given both to the constructor and to addAction; the duplicate leaves the
		// filter matching only finish.
		IntentFilter homefilter = new IntentFilter("finish");
		homefilter.addAction("finish");
		registerReceiver(homereceiver, homefilter);
		textViewInit();
		instance = this;
		preferences = PreferenceUtils.getInstance(ActHost.this, "LoginPref");
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		post(new Runnable() {
			public void run() {

				Intent intent = new Intent(ActHost.this, BackgroundService.class);
				startService(intent);

			}
		});
		// Both this request and initCCP need the uid and token read just above, so they must stay
		// after those reads.
		getUserBean();
		VideoCallSDKHelper.getInstance(ActHost.this).initCCP(uid, false);
		
		//定位
		dingwei();

	}

	//广场跳转到妈妈圈
	public void GotoTabMaMa(){
		// performClick runs onClick at once, which selects tab 1 before its pager method is
		// called; ActivityFragment was already added in textViewInit.
		System.out.println("----------------------------onclick12");
			view_navbottom_discover_rl.performClick();
			((ActivityFragment) fragments.get(1)).goToMaMaPager();
	}
	//广场跳转到热门
	public void GotoTabOne(){
		System.out.println("----------------------------onclick22");
			view_navbottom_discover_rl.performClick();
			((ActivityFragment) fragments.get(1)).goToOnePager();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.view_navbottom_plaza_rl:
			index = 0;
			break;
		case R.id.view_navbottom_discover_rl:
			index = 1;
			break;
		case R.id.view_navbottom_mine_rl:
			index = 2;
			break;

		default:
			break;
		}
		
		// Fragments are swapped only when the tab changes. A fragment that is not yet in the
		// container, such as tab 2 on its first selection, is added; after that it is only shown.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments.get(currentTabIndex));
			if (!fragments.get(index).isAdded()) {  
                trx.add(R.id.realtabcontent, fragments.get(index));  
            }
			trx.show(fragments.get(index)).commit();
		}
		
		// The old tab is deselected before the new one is selected, so when both indexes are equal
		// the tab ends up selected.
		mTabs[currentTabIndex].setSelected(false);
		bottomTextViews.get(currentTabIndex).setSelected(false);
		//把当前tab设为选中状态
		mTabs[index].setSelected(true);
		bottomTextViews.get(index).setSelected(true);
		
		currentTabIndex = index;
		
	}
	public void homeBtnClick(View v){}
	/**
	 * TextView初始化
	 */
	public void textViewInit() {
		// This add order sets the indexes that onClick maps the three bottom views to.
		fragments.add(new ActByNearPersonFragment());//附近的人
		fragments.add(new ActivityFragment());//发现
		fragments.add(new MineFragment());//我的
		tv_discover = (TextView) findViewById(R.id.view_navbottom_discover_tv);
		tv_mine = (TextView) findViewById(R.id.view_navbottom_mine_tv);
		tv_plaza = (TextView) findViewById(R.id.view_navbottom_plaza_tv);

		bottomTextViews.add(tv_plaza);
		bottomTextViews.add(tv_discover);
		bottomTextViews.add(tv_mine);
		iv_discover = (ImageView) findViewById(R.id.view_navbottom_discover_iv);
		iv_mine = (ImageView) findViewById(R.id.view_navbottom_mine_iv);
		iv_plaza = (ImageView) findViewById(R.id.view_navbottom_plaza_iv);
		// Icon order matches bottomTextViews: plaza, discover, mine.
		mTabs = new ImageView[3];
		mTabs[0] = iv_plaza;
		mTabs[1] = iv_discover;
		mTabs[2] = iv_mine;
		view_navbottom_discover_rl = (RelativeLayout) findViewById(R.id.view_navbottom_discover_rl);
		view_navbottom_mine = (RelativeLayout) findViewById(R.id.view_navbottom_mine_rl);
		view_navbottom_plaza_rl = (RelativeLayout) findViewById(R.id.view_navbottom_plaza_rl);
		
		view_navbottom_plaza_rl.setOnClickListener(this);
		view_navbottom_discover_rl.setOnClickListener(this);
		view_navbottom_mine.setOnClickListener(this);
		
		// Only fragments 0 and 1 are committed here, both under the tag homeFragment; fragment 2
		// waits for its first tab click.
		fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();  
		transaction.add(R.id.realtabcontent, fragments.get(1),"homeFragment");
		transaction.add(R.id.realtabcontent, fragments.get(0),"homeFragment");
		transaction.commit();  
		//默认选中第一个标签
		bottomTextViews.get(0).setSelected(true);
		mTabs[0].setSelected(true);
		refurashList();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit the app. For example, a first press at t=5000 ms
		// sets mkeyTime and shows the toast. A second press at 6500 gives 1500, which is not over
		// 2000, so the app stops BackgroundService, finishes and ends the process. A second press
		// at 7500 gives 2500 and only restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(ActHost.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				try {
					
					System.out.println("zhuxiano>>>>>>>>>>>>>>>>>>>>>");
					Intent intent = new Intent(ActHost.this,
							BackgroundService.class);
					stopService(intent);
					ActHost.this.finish();
					System.exit(0);
					
				} catch (Exception e) {
					// If the exit throws, the activity still finishes.
					ActHost.this.finish();
				}
			}
			// Returning true consumes every back press, so the default back handling never
			// finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends the activity and the process without stopping BackgroundService, unlike the back-key
	 * exit.
	 */
	public void fini() {
		ActHost.this.finish();
		System.exit(0);
	}

	@Override
	public int getFragContainerId() {
		// The tab fragments go into R.id.realtabcontent through this class's own transactions, so
		// these base hooks return 0 and null.
		return 0;
	}

	@Override
	public String getDefaultFragmentTag() {
		return "ActHost";
	}

	@Override
	public BaseFragment getDefaultFragment() {
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 刷新列表
	 */
	private void refurashList() {
		// The total restarts at 0 on each call. A null list from the database counts as empty, so
		// the total stays 0; for example, unread counts of 2 and 3 give flag 5.
		flag = 0;
		smsgList = sqliteDBService.getSMessageList();
		if (smsgList == null) {
			smsgList = new ArrayList<SimpleMessage>();
		}
		int count = smsgList.size();
		for (int i = 0; i < count; i++) {
			int notReadNumber = smsgList.get(i).getNotReadNumble();
			flag = flag + notReadNumber;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("ActHost", "" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public void XmppOnNewGroupMessageArrivedEvent(GroupMessage gmsg) {
		super.XmppOnNewGroupMessageArrivedEvent(gmsg);
	}

	@Override
	public void XmppOnNewMessageArrivedEvent(
			com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.Message msg,
			ChatMessage cmsg) {

	}


	@Override
	public void ReciverNOTIFY_personalrequestagree(IQ iq) {
		// Builds a contact from the notify payload, using its uid for the jid (uid plus @ai),
		// userId and uid, then saves it to the database.
		UserBean user = new UserBean();
		user.setJid(iq.getNotify().getUid() + "@ai");
		user.setUserId(iq.getNotify().getUid());
		user.setUid(iq.getNotify().getUid());
		user.setName(iq.getNotify().getName());
		user.setSmallAvatar(iq.getNotify().getAvatar());
		user.setIsfriend(user.getIsfriend());
		sqliteDBService.saveContacts(user);
		
	}

	@Override
	public boolean XmppIsCallbackEnable() {
		return true;
	}
	
	/**
	 * 登录之后这个地方响应一次
	 */
	private void getUserBean() {
		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		requestparam.add(new RequestParameter("uid", uid));
		requestparam.add(new RequestParameter("token", token));
		requestparam.addAll(NetTools.getRequestBaseParams(this));
		// On success the callback stores the name and avatar in preferences and sets the app's
		// UserBean. It asks for the offline group message count after 200 ms and then calls init,
		// so the friend list is fetched only after the profile succeeds. Failure and error are
		// only logged.
		httpPost = new AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT, this, new APshortvcard(), NetTools.makeUrl("shortvcard.action"), requestparam, new RequestResultCallback() {
			@Override
			public void onSuccess(Object result) {
				Dlog.i("info", "APshortvcard==" + result);
				// A null result skips everything, including the friend-list request.
				if (result != null) {
					UserBean userBean = (UserBean) result;
					preferences.put("username", userBean.getName());
					preferences.put("avatar", userBean.getSmallAvatar());
					MyApplication.getInstance().setUserBean(userBean);
					
					post(new Runnable() {
						public void run() {
							
							Log.i("dhcvsdbvyhb", "---1111111122222222222");
						
						}

					});
					
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							XmppMSGManager.getInstence().getGroupMessageOfflineNumble(new IQ());
							
						}
					}, 200);
					 init();
				}
			}
			
			@Override
			public void onFail(Exception e) {
				Dlog.i("info", "APshortvcard==" + e.toString());
				
				
			}
			
			@Override
			public void onError(Object result) {
				Dlog.i("info", "APshortvcard==" + result.toString());
			}
		});	
		DefaultThreadPool.getInstance().execute(httpPost);
		requestList.add(httpPost);
	}

	private void init() {
		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		requestparam.add(new RequestParameter("uid", uid));
		requestparam.add(new RequestParameter("version", "0"));
		requestparam.add(new RequestParameter("token", token));
		requestparam.addAll(NetTools.getRequestBaseParams(this));
		// Reassigns httpPost, so after this call the field refers to the friend-list request
		// rather than the profile request.
		httpPost = new AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT, this, new APgetFriendListParse(), NetTools.makeUrl("friendlist.action"), requestparam, new RequestResultCallback() {
			@Override
			public void onSuccess(Object result) {
				
				ArrayList<UserBean> List = (ArrayList<UserBean>) result;
				// Every stored contact is deleted before saving, so a null or empty result leaves
				// no contacts. The adapter is then rebuilt from what the database holds.
				sqliteDBService.deleteAllUserBean();
				if (List != null && List.size() > 0) {
					for (UserBean item : List) {
						sqliteDBService.saveContacts(item);
					}
				}
				ArrayList<UserBean> ubList = sqliteDBService.getUserBeanList();
				MyApplication.getInstance().contactsAdapter = new ContactsAdapter(ActHost.this,ubList);
				post(new Runnable() {
					public void run() {

					}
				});
				
			}
			
			@Override
			public void onFail(Exception e) {
				post(new Runnable() {
					public void run() {

					}
				});
			}
			
			@Override
			public void onError(Object result) {
				post(new Runnable() {
					public void run() {

					}
				});
			}
		});	
		DefaultThreadPool.getInstance().execute(httpPost);
		requestList.add(httpPost);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}	

	@Override
	protected void onDestroy() {
		// Any exception is swallowed, and the steps after the throwing call are skipped.
		try {
			super.onDestroy();
			// Cleared only when it still refers to this host, so destroying an older host does not
			// wipe a newer host's reference.
			if (instance == this) {
				instance = null;
			}
			unregisterReceiver(receiver);
			// Once a fix has arrived, onLocationChanged has already called stopLocation, which
			// tolerates a second call.
			if (isLocationSuccess) {
				stopLocation();
			}
			// Last, as it throws when a finish broadcast already unregistered this receiver.
			unregisterReceiver(homereceiver);
		}catch (Exception e) {
			
		}
	}
	
	private MyAMapLocationListener  myAMapLocationListener = new MyAMapLocationListener();
	private LocationManagerProxy aMapLocManager;
	private boolean  isLocationSuccess;
	
	/**
	 * Message 1112 is the 10-second timeout posted by dingwei; a fix removes it before it fires.
	 */
	Handler myHandler= new Handler(){
		@SuppressLint("HandlerLeak") public void handleMessage(Message msg){
			switch (msg.what) {
			case 1112 :
				
				 stopLocation();
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * 定位，10秒后若仍未定位成功则停止
	 */
	private void dingwei(){
		// Asks the lbs provider for updates at a 10 000 ms interval and a 10 m minimum distance,
		// and arms the timeout for the same 10 s.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates(
                "lbs", 10*1000, 10, myAMapLocationListener);
		myHandler.sendEmptyMessageDelayed(1112, 10*1000);
	}
	class MyAMapLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		/**
		 * Only this overload acts; the four methods that take the platform Location type are
		 * empty.
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				Log.i("dhcvsdbvyhb", "===========================");
				Double Lat = location.getLatitude();
				Double Lng = location.getLongitude();
				location.getExtras();
				
				// The first fix stores the coordinates in MyApplication, cancels the timeout and
				// stops updates, so later fixes are never used.
				isLocationSuccess = true;
				
                MyApplication.getInstance().Lat = Lat;
                MyApplication.getInstance().Lng = Lng;
                Log.i("tag_lo", Lng + "    " + Lat);
                
				myHandler.removeMessages(1112);
				stopLocation();

			}
			
			
			
		}
		
	}
	
	
	public void stopLocation(){
		// The null guard and the reset below make a repeated call do nothing.
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(myAMapLocationListener);
        	aMapLocManager.destory();
		}
		aMapLocManager = null;
		
        
	}
	
	/**
	 * Logs each action. No branch of the isnoread or dynamicnotify handling changes any state, and
	 * the friendgone value returns early.
	 */
	private class MyReceiver extends BroadcastReceiver { // 广播

		@Override
		public void onReceive(Context context, Intent intent) {
			 Logger.i(TAG, intent.getAction());

			if (intent.getAction().equals("isnoread")) {

				if (intent.getStringExtra("isnoread").equals("0")) {

				}else if(intent.getStringExtra("isnoread").equals("1")){
					
				}else if(intent.getStringExtra("isnoread").equals("friendgone")){
					return;
				}else if(intent.getStringExtra("isnoread").equals("3")){
				}else{
				}
			}else if (intent.getAction().equals("action.reciver.dynamicnotify")) {
				
			}
		}
	}
	private class HomeFishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i(TAG, intent.getAction());
			// Unregisters itself before acting, so only the first broadcast this instance receives
			// is handled. Without one, onDestroy unregisters it.
			context.unregisterReceiver(this);
            // The filter matches only finish, so this check passes for every broadcast delivered
            // here.
            if (intent.getAction().equals("finish")) {
                finish();
            }
		}
		
	}
}
