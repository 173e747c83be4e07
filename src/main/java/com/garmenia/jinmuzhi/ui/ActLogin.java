/*
 * Signs a user in by phone number and SMS verification code, then opens the main screen or the
 * chat a push notification points to. The phone number and code go to bindphone.action, which
 * returns a password. loginhttpMan then sends that password, DES-encrypted, to login.action; when
 * a name is already saved, initEditext calls loginhttpMan straight away with the stored password.
 * A successful login writes the uid and tokens to the "LoginPref" preferences, rebinds the SQLite
 * service to that uid, fetches the friend list on the thread pool (init) and starts the XMPP login
 * (doxmppLogin), which finishes this screen. The fields mMap, password, toActivity and pushFromId
 * carry state between these steps, and the progress dialog is cancelled on each failure branch
 * shown. UI work from callbacks goes through post, which does nothing once _handler is null or the
 * activity is finishing.
 */
package com.garmenia.jinmuzhi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.and.base.util.ToastUtil;
import com.garmenia.androidxmp.DeviceInfo;
import com.garmenia.androidxmp.XmppConnectionState;
import com.garmenia.androidxmp.XmppData;
import com.garmenia.fundation.AsyncHttpPost;
import com.garmenia.fundation.BaseRequest;
import com.garmenia.fundation.DefaultThreadPool;
import com.garmenia.fundation.RequestResultCallback;
import com.garmenia.fundation.cacheManager.ConfigCacheUtil;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.fundation.synimage.cache.ImageLoader;
import com.garmenia.fundation.utils.RequestParameter;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.actionParser.APgetFriendListParse;
import com.garmenia.jinmuzhi.adapter.ContactsAdapter;
import com.garmenia.jinmuzhi.bean.ChatMessage;
import com.garmenia.jinmuzhi.bean.Group;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.global.UIThreadServer;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.sqlite.ISQLiteDBService;
import com.garmenia.jinmuzhi.sqlite.SQLiteDBService;
import com.garmenia.jinmuzhi.ui.base.IXmppNotify;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;
import com.garmenia.jinmuzhi.ui.groupchat.ActDiscussChat;
import com.garmenia.jinmuzhi.ui.groupchat.ActGroupChat;
import com.garmenia.jinmuzhi.ui.search.db.AreaDBHelper;
import com.garmenia.jinmuzhi.ui.search.db.SearchDBHelper;
import com.garmenia.jinmuzhi.ui.search.entiy.AreaWord;
import com.garmenia.jinmuzhi.ui.search.entiy.Word;
import com.garmenia.jinmuzhi.ui.search.util.InputCheckUtil;
import com.garmenia.jinmuzhi.ui.search.util.LoginVerifycodeUtil;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.DialogUtil;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.utils.SysTermTools;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.jinmuzhi.xmpp.pojo.LocalData;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALConnectionManager;
import com.garmenia.jinmuzhi.xmpp.utils.android.net.ALNetworkChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wst.webview.NoticDetailAcitvity;

public class ActLogin extends Activity implements UIThreadServer,ALNetworkChangedListener,IXmppNotify,View.OnClickListener{
	/**
	 * Backs post/postDelayed; release() nulls it and onResume creates a new one, so posts made
	 * between onStop and onResume are dropped.
	 */
	private Handler _handler;
	protected ImageLoader mImageLoader = new ImageLoader(this);
	/**
	 * Requests listed here are aborted by cancelRequest during release; init deliberately does not
	 * add its request.
	 */
	public List<BaseRequest> requestList = null;
	
	private Button btn_login;//登录
	private EditText et_content;
	private EditText et_yanzheng;//验证码输入框
	private TextView yonghu_xieyi;
	/**
	 * Holds name, uid, token and refresh_token from a successful login.action reply; doxmppLogin
	 * reads uid and token from it, so it must be filled first.
	 */
	private HashMap<String,String> mMap ;
	private Button btn_send;
	private Button btn_outlogin_confirm;//异地登录退出确认登录按钮
	private ImageView iv_delete_pointer;//清空手机号
	private ImageView iv_delete_yanzheng;//删除验证码
	private Dialog dialog;
	private View vOut_login;//异地登录退出dialog.xml
	private Dialog outlogin_dialog;//异地登录退出dialog  变量
	private Button login_btn;//登录按钮
	/**
	 * Copied from the "islogin" intent extra (default true) in doxmppLogin; false makes the
	 * ActHost launch clear the task stack above it.
	 */
	private boolean islogin;
	private PreferenceUtils preferences;//登录信息存储
	private AsyncHttpPost httpPost;
	private AreaDBHelper areaDBHelper;
	private SearchDBHelper dbHelper;
	public ISQLiteDBService sqliteDBService;

	/**
	 * The "type" extra: "gchat" or "chat" routes to a conversation after login, and anything else,
	 * including null, goes to the home screen.
	 */
	private String frompushtype;//推送类型
	private String pushFromId;//来自推送的id
	/**
	 * Holds "group", "discuss", "chat" or "default"; set once in onCreate and read in init's
	 * friend-list callback to choose the screen to open.
	 */
	private String toActivity;//需要跳转的界面
	/**
	 * The "state" extra; within a "gchat" push, "0" selects the discussion screen and any other
	 * value, or null, selects the group screen.
	 */
	private String state;
	//获取验证码需要的参数
	private String phoneNumber;
	/**
	 * Plain password, taken either from preferences (auto-login) or from the bindphone.action
	 * reply; loginhttpMan encrypts it and, after a successful login, saves it again.
	 */
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanxin_login);
		preferences = PreferenceUtils.getInstance(this, "LoginPref");
		dbHelper = new SearchDBHelper(this);
		areaDBHelper = new AreaDBHelper(this);
		_handler = new Handler();
		requestList = new ArrayList<BaseRequest>();
		// setupView and find must run before initEditext, because auto-login there uses et_content
		// and dialog.
		setupView();
		find();
		initEditext();
		//区分推送
		frompushtype = getIntent().getStringExtra("type");
		pushFromId = getIntent().getStringExtra("id");
		state = getIntent().getStringExtra("state");
		if(frompushtype != null && frompushtype.equals("gchat")){//-------------------------------区分群聊和讨论组
			if(state != null && state.equals("0")){
				toActivity = "discuss";//去讨论组
			}else{
				toActivity = "group";//去群组
			}
			// A non-empty phone field here means initEditext found a saved name and already
			// started loginhttpMan, so the progress dialog is shown for that request.
			if(!TextUtils.isEmpty(et_content.getText())) dialog.show();//登陆（已保存的用户 initEditext 已在登录，未保存的用户先用手机号登录）
		}else if(frompushtype != null && frompushtype.equals("chat")){
			toActivity = "chat";//去个人聊天
			if(!TextUtils.isEmpty(et_content.getText())) dialog.show();//启动登陆（已保存的用户 initEditext 已在登录，未保存的用户先用手机号登录）
		}else{
			toActivity = "default";//去首页
		}
	}

	/**
	 * Binds the input fields and buttons and sets this activity as their click listener; it also
	 * assigns dialog again, so the one built in setupView is replaced.
	 */
	private void find() {
	    	dialog = DialogUtil.getCenterProgressDialog(this, R.string.login_prompt, true);
	    	et_content =  (EditText) findViewById(R.id.et_phonenum);
	    	et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
	    	yonghu_xieyi = (TextView) findViewById(R.id.yonghu_xieyi);
	    	yonghu_xieyi.setOnClickListener(this);
			// The watcher refers to iv_delete_pointer, which is assigned further down; this works
			// because text only changes later, in initEditext or by the user.
			et_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear icon shows only while the field has text. For example, a single
					// typed digit makes s.length() equal 1 and shows it.
					if (s.length() > 0) {
						iv_delete_pointer.setVisibility(View.VISIBLE);
					} else {
						iv_delete_pointer.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			et_yanzheng.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {
						iv_delete_yanzheng.setVisibility(View.VISIBLE);
					} else {
						iv_delete_yanzheng.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			iv_delete_pointer = (ImageView) findViewById(R.id.iv_delete_pointer);
			iv_delete_yanzheng = (ImageView) findViewById(R.id.iv_delete_yanzheng);
			iv_delete_pointer.setOnClickListener(this);
			iv_delete_yanzheng.setOnClickListener(this);
			btn_send = (Button) findViewById(R.id.btn_send);
	    	btn_login = (Button) findViewById(R.id.btn_login);
			btn_send.setOnClickListener(this);
	    	btn_login.setOnClickListener(this);
	}

	 /*
	   * 获取验证码
	   */
	  private void getVerificationCode() {
		  Log.i("tag", phoneNumber.trim());
		  new LoginVerifycodeUtil(this).getVerifycode(phoneNumber.trim());
	  }
	  
		  /*
		   * 绑定手机号
		   */
		  private void bangdingshouji() {
			  RequestParams requestParams = new RequestParams();
			  Map<String, String> map_all = NetTools.getmap(this);
			  requestParams.put("phone",et_content.getText().toString());
			  requestParams.put("verifycode",et_yanzheng.getText().toString());
			  requestParams.put("nurse","0");
			  requestParams.put("device",map_all.get("device"));
			  requestParams.put("time",map_all.get("time"));
			  requestParams.put("sign",map_all.get("sign"));
			  HttpRestClient.postHttpHuaShangha(this,
					  "bindphone.action", requestParams,
					  new JsonHttpResponseHandler() {
						  @Override
						  public void onSuccess(JSONObject response) {
							  try {
								  String result = response.getString("result");
								  // Any other result code cancels the dialog; a reply missing
								  // result, data or passwd throws JSONException and only cancels
								  // the dialog, with no toast.
								  if(result.equals("1")){
									  JSONObject data = response.getJSONObject("data");
									  password = data.getString("passwd");
									  // The phone and password are stored before logging in, so
									  // the next launch can auto-login through initEditext even if
									  // this login attempt fails.
									  preferences.put("Login_upwd", password);
									  preferences.put("Login_uname", et_content.getText().toString());
									  System.out.println(">>>start<<<");
									  // The dialog stays up: loginhttpMan or its follow-up steps
									  // cancel it.
									  loginhttpMan();
									  System.out.println(">>>end<<<");
								  }else{
									  dialog.cancel();
									  ToastUtil.toasts(getApplicationContext(), "验证不正确");
								  }

							  } catch (JSONException e) {
								  e.printStackTrace();
								  dialog.cancel();
							  }
							  
						  }
						  @Override
						  public void onFailure(Throwable e, JSONArray errorResponse) {
							  super.onFailure(e, errorResponse);
							  dialog.cancel();
							  ToastUtil.toasts(getApplicationContext(), e.getMessage());
						  }
					  });
			  
		  }
	@SuppressLint("InflateParams")
	private void setupView() {
		 	dialog = DialogUtil.getCenterProgressDialog(this, R.string.login_prompt, true);
	    	vOut_login = LayoutInflater.from(this).inflate(R.layout.dialog_out_login, null);
			btn_outlogin_confirm = (Button) vOut_login.findViewById(R.id.btn_dialog_outlogin_confirm);
			btn_outlogin_confirm.setOnClickListener(this);
			outlogin_dialog = DialogUtil.getCenterDialog(this, vOut_login);
			login_btn = (Button) findViewById(R.id.btn_login);
			login_btn.setOnClickListener(this);
	}
	
	/**
	 * The "beiti" extra set to "beiti" shows the out-login notice on top of this screen. Setting
	 * the text also triggers the phone watcher, so the clear icon appears when a saved name
	 * exists.
	 */
	private void initEditext() {
		String beiti = getIntent().getStringExtra("beiti");
		String name = preferences.getString("Login_uname", "");
		et_content.setText(name);
		// A saved name counts as proof of a saved password; the stored "Login_upwd" is used even
		// when it is empty.
		if(!TextUtils.isEmpty(name)){
			password = preferences.getString("Login_upwd", "");
			loginhttpMan();
		}
		if (beiti != null && beiti.equals("beiti")) {
			dialog();
		}
	}
	
	private void dialog() {
		if (outlogin_dialog != null) {
			outlogin_dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			phoneNumber = et_content.getText().toString();
			// getText().toString() never returns null, so the empty-string test and the format
			// check from InputCheckUtil are what reject input here.
			if (phoneNumber != null && !phoneNumber.equals("") && InputCheckUtil.isPhoneNumberValid(phoneNumber)) {
					getVerificationCode();
					// The button stays disabled until the countdown runnable reaches zero and
					// enables it again.
					btn_send.setEnabled(false);
					// Starts the countdown at once on a fresh main-looper Handler instead of
					// _handler, so release() does not remove it.
					new Handler(Looper.getMainLooper()).post(runnable);
			} else
				ToastUtil.toasts(getApplicationContext(), "请输入正确的手机号");
			break;
		case R.id.iv_delete_pointer:
			et_content.setText("");
			break;
		case R.id.btn_dialog_outlogin_confirm:
			if (outlogin_dialog != null && outlogin_dialog.isShowing()) {
				outlogin_dialog.dismiss();
			}
			break;
		case R.id.iv_delete_yanzheng:
			et_yanzheng.setText("");
			break;
		case R.id.btn_login://登录按钮
			isnullNP();
			break;
		case R.id.yonghu_xieyi:
			Intent intent = new Intent(this,NoticDetailAcitvity.class);
			intent.putExtra("title","金拇指协议");
			intent.putExtra("url",HttpUrls.BaseHtml);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request/result code pair refills the phone field from preferences and starts
		// the bind-and-login flow, which still needs the code field to be filled.
		if (requestCode == 15151 && resultCode == 10007) {
			String phone = preferences.getString("Login_uname", "");
			et_content.setText(phone);
			dialog.show();
			isnullNP();
		}
	}
	
	/**
	 * xmpp登录
	 */
	private void doxmppLogin(){
		// Connection settings for XmppMSGManager: NetTools.BaseImUrl as the host, 5222 as the port
		// (the standard XMPP client port), plus the "ai" and 50 values passed as they stand.
		XmppData data = new XmppData(NetTools.BaseImUrl, "5222", "ai", 50, getApplicationContext());
		data.setUsername(mMap.get("uid"));
		data.setToken(mMap.get("token"));
		DeviceInfo deviceId = new DeviceInfo();
		// The login token is used both as the XMPP token and as the device uuid.
		deviceId.setUuid(mMap.get("token"));
		data.setDevInfo(deviceId);
		XmppMSGManager.getInstence().xmppLogin(getApplicationContext(), data);
		islogin = getIntent().getBooleanExtra("islogin", true);
		Intent intent = new Intent(this, ActHost.class);
		if (islogin == false) {
			intent.putExtra("islogin", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.putExtra("islogin", true);
		}
		startActivity(intent);
		Intent intent1 = new Intent();
		intent1.setAction("offvisitor");
		// Sends the "offvisitor" broadcast after ActHost has been started.
		sendBroadcast(intent1);//登录成功后发送广播
		// finish() calls release(), which nulls _handler, so any UI posts still pending from init
		// are dropped after this.
		finish();
		dialog.cancel();
	}
	/*
	 * 验证是否为空
	 */
	private void isnullNP() {
		// The phone field is checked before the code field. Both must be non-empty; on a failure
		// the dialog is cancelled, because onActivityResult shows it before calling here.
		if (et_content.getText().toString().equals("")) {
			dialog.cancel();
			showToast("请输入用户名");
		} else if (et_yanzheng.getText().toString().equals("")) {
			dialog.cancel();
			showToast("请输入验证码");
		} else {
			// MyApplication's FinishHome is called before the bind request is sent.
			MyApplication.getInstance().FinishHome();
			dialog.show();
			bangdingshouji();
		}
	}
	
	/**
	 * Sends the login request with device details, the JPush registration id as "token", and the
	 * DES-encrypted password. The preference key "versoin" is used exactly as written, with an
	 * empty default.
	 */
	private void loginhttpMan() {
		Map<String, String> m = SysTermTools.getPhoneInfo(this);
		RequestParams requestParams = new RequestParams();
		Map<String, String> map_all = NetTools.getmap(this);
		requestParams.put("username", et_content.getText().toString());
		requestParams.put("version", preferences.getString("versoin",""));
		requestParams.put("token",JPushInterface.getRegistrationID(getApplication()));
		requestParams.put("os","android_user");
		// If encryption throws, the exception is only printed and the request goes out without a
		// passwd parameter.
		try {
			requestParams.put("passwd",DES.encryptDES(password,"YOUR_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}//des加密
		requestParams.put("downfrom","tengxun");
		requestParams.put("sdkversion",m.get("sdkVersion"));
		requestParams.put("model",m.get("model"));
		requestParams.put("nurse","0");
		requestParams.put("device",map_all.get("device"));
		requestParams.put("time",map_all.get("time"));
		requestParams.put("sign",map_all.get("sign"));
		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(this,
				"login.action", requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject res) {
						System.out.println(">>>heheheheheehe<<<");
						try {
							String result = res.getString("result");
							System.out.println(">>>1<<<" + result);
							// Any result other than "1" is treated as a rejection, and its
							// error.msg is shown.
							if (result.equals("1")) {
								System.out.println(">>>2<<<");
								mMap = new HashMap<>();
								// A missing data field is caught here, so the flow continues and
								// null values may be stored for the keys that were not put.
								try {
									JSONObject dataJson = res.getJSONObject("data");
									mMap.put("name", dataJson.getString("name"));
									mMap.put("uid", dataJson.getString("uid"));
									mMap.put("token", dataJson.getString("token"));
									mMap.put("refresh_token", dataJson.getString("refresh_token"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								preferences.put("Login_uname", et_content.getText().toString());
								preferences.put("Login_nickname", mMap.get("name"));
								preferences.put("Login_upwd", password);
								preferences.put("uid", mMap.get("uid"));
								preferences.put("token", mMap.get("token"));
								preferences.put("refresh_token", mMap.get("refresh_token"));
								// The database service is cleared and rebound to the new uid
								// before getInstence, so sqliteDBService holds this user's store
								// before init's callback uses it.
								SQLiteDBService.clear();
								SQLiteDBService.initLoginUserId(mMap.get("uid"));
								sqliteDBService = SQLiteDBService.getInstence();
								// These listener registrations are undone in onDestroy.
								XmppEventNotifyManager.getInstence().registerListener(ActLogin.this);
								ALConnectionManager.AddNetworkChangedListener(ActLogin.this);
								System.out.println(">>>3<<<");
								// init must run before doxmppLogin: it only starts the
								// asynchronous friend-list request, while doxmppLogin finishes
								// this activity.
								init();//获取好友列表
								System.out.println(">>>4<<<");
								doxmppLogin();
								System.out.println(">>>5<<<");
							} else {
								dialog.cancel();
								Toast.makeText(ActLogin.this, res.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT).show();
								//清空保存的登录信息
								preferences.put("Login_uname", "");
								preferences.put("Login_upwd", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}
					@Override
					public void onFailure(Throwable e, JSONArray errorResponse) {
						super.onFailure(e, errorResponse);
						showToast("登录失败"
								+ e.getMessage());
						dialog.cancel();
					}
				});
	}
	
	/*
	 * 获取好友列表并按推送跳转
	 */
	private void init() {
		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		requestparam.add(new RequestParameter("uid", MyApplication.getInstance().getPerferceMap().get("uid")));
		requestparam.add(new RequestParameter("version","0"));
		requestparam.add(new RequestParameter("token", MyApplication.getInstance().getPerferceMap().get("token")));
		requestparam.addAll(NetTools.getRequestBaseParams(this));
		httpPost = new AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_REFRUSH_TIMEOUT, this,
				new APgetFriendListParse(), NetTools.makeUrl("friendlist.action"), requestparam, new RequestResultCallback() {
					
					@Override
					public void onSuccess(Object o) {
						@SuppressWarnings("unchecked")
						ArrayList<UserBean> List = (ArrayList<UserBean>) o;
						// A null or empty list stores nothing, but the adapter is still rebuilt
						// from whatever the database already holds.
						if (List != null && List.size() > 0) {
							for (UserBean item : List) {
								sqliteDBService.saveContacts(item);
							}
						}
						// The adapter is filled from the database and not from the reply, so it
						// holds every saved contact, not just this batch.
						ArrayList<UserBean> ubList = sqliteDBService.getUserBeanList();
						MyApplication.contactsAdapter = new ContactsAdapter(ActLogin.this, ubList);//--------------------通讯录数据处理==================--------------------
						post(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
							}
						});
						//=====================推送跳转判断======================
						if(toActivity.equals("group")){
							// The group is looked up in the local database by the push id. If it
							// is not found, ActHost opens instead; the discuss and chat branches
							// fall back the same way.
							Group group = sqliteDBService.getMyGroupBygroupId(pushFromId);
							if(group != null){
								Intent intent = new Intent(ActLogin.this,ActGroupChat.class);
								Bundle bundle = new Bundle();
								bundle.putString("fromActivity", "ActLogin");
								bundle.putSerializable("toGroup", group);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								Intent intent = new Intent(ActLogin.this,ActHost.class);
								startActivity(intent);
							}

						}else if (toActivity.equals("discuss")){
							Group group = sqliteDBService.getMyGroupBygroupId(pushFromId);
							if(group != null){
								Intent intent = new Intent(ActLogin.this,ActDiscussChat.class);
								Bundle bundle = new Bundle();
								bundle.putString("fromActivity", "ActLogin");
								bundle.putSerializable("toGroup", group);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								Intent intent = new Intent(ActLogin.this,ActHost.class);
								startActivity(intent);
							}
						
						}else if (toActivity.equals("chat")){
							UserBean toUser = sqliteDBService.getUserBeanByUseruId(pushFromId);
							if(toUser != null){
								Intent intent = new Intent(ActLogin.this,ChartActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("fromActivity", "ActLogin");
								bundle.putSerializable("toChatUser", toUser);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								Intent intent = new Intent(ActLogin.this,ActHost.class);
								startActivity(intent);
							}
						}else if(toActivity.equals("default")){
							Intent intent = new Intent(ActLogin.this,ActHost.class);
							startActivity(intent);
						}
					}
					
					@Override
					public void onFail(Exception e) {
						post(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void onError(Object o) {
						post(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
							}
						});
					}
				});

		// Runs on the shared thread pool, so onSuccess may run off the UI thread; that is why
		// dialog.cancel goes through post.
		DefaultThreadPool.getInstance().execute(httpPost);
		// not kept in requestList: doxmppLogin finishes this screen right away, which would abort it
	}
	
	/**
	 * Called from onStop, finish and onDestroy; on a repeated call the handler is already null and
	 * cancelRequest returns early on an empty list.
	 */
	protected void release() {
		if (null != _handler) {
			_handler.removeCallbacksAndMessages(null);
		}
		_handler = null;
		cancelRequest();
		System.gc();
	}

	/**
	 * The toast is dropped when _handler is null or the activity is finishing.
	 */
	protected void showToast(final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActLogin.this, content, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The image cache is cleared and release() runs on every stop, so onResume must recreate
		// _handler.
		mImageLoader.clearCache();
		System.gc();
		release();
	}

	@Override
	public void finish() {
		super.finish();
		release();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in loginhttpMan's success branch.
		XmppEventNotifyManager.getInstence().unRegisterListener(this);
		ALConnectionManager.removeNetworkChangedListener(this);
		release();
	}

	/**
	 * The transition is set right after finish() so that it applies to this exit; passing 0, 0
	 * turns the animation off.
	 */
	protected void goBack(boolean needAnim) {
		finish();
		if (needAnim) {
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	public void goToBack(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
		finish();
	}
	
	@Override
	public void post(final Runnable runnable) {
		// A post made after release() (when _handler is null) is silently ignored.
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again when the runnable runs, because finish() can happen after the
					// post and before it is handled.
					if (!isFinishing()) {
						runnable.run();
					}
				}
			});
		}
	}

	@Override
	public void postDelayed(final Runnable runnable, long timeInMills) {
		if (_handler != null) {
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						runnable.run();
					}
				}
			}, timeInMills);
		}
	}

	protected void displayImage(String url, ImageView imageView) {
		mImageLoader.DisplayImage(url, imageView, false);
	}

	private void cancelRequest() {
		if (null == requestList || requestList.size() <= 0)
			return;
		// Iterates over a copy because the loop removes from requestList; a request whose abort
		// throws UnsupportedOperationException stays in the list.
		for (BaseRequest request : new ArrayList<BaseRequest>(requestList)) {
			if (null != request.getRequest()) {
				try {
					request.getRequest().abort();
					requestList.remove(request);
					Log.d("netlib", "netlib ,onDestroy request to  "
							+ request.getRequest().getURI() + "  is removed");
				} catch (UnsupportedOperationException e) {
				}
			}
		}
	}
	/**
	 * 批量插入新搜索源数据
	 * @param newData 要插入的数据
	 */
	public void insertNewData(List<Word> newData){
		// Passes the words to SearchDBHelper for a batch insert into the search-source table.
		dbHelper.insertSearchWords(newData);
	}
	
	public void insertNewAreaData(List<AreaWord> newData, String belong){
		// Passes the area words to AreaDBHelper together with the belong value.
		areaDBHelper.insertData(newData, belong);
	}

	@Override
	public void onDataConnectionEstablished(ALConnectionManager.ALConnectionType ctype) {
	}

	@Override
	public void onDataConnectionLost() {
	}

	@Override
	public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {		
	}

	@Override
	public void XmppLoginedEvent(LocalData userinfo) {
	}

	@Override
	public void XmppLogoutEvent() {
	}

	@Override
	public void XmppConnectionLostEvent(String errorMessage) {
	}

	@Override
	public void XmppAuthFailedEvent(String errorMessage) {
	}

	@Override
	public void XmppOnConflictEvent() {
	}

	@Override
	public void XmppOnNewMessageArrivedEvent(Message msg, ChatMessage cmsg) {
	}

	@Override
	public void XmppOnMessageReceipt() {
	}

	@Override
	public void XmppOnNewGroupMessageArrivedEvent(GroupMessage gmsg) {
	}

	@Override
	public void XmppOnGroupMessageReceipt() {
	}

	/**
	 * Returning true means this screen is always willing to take XMPP callbacks while it is
	 * registered; each handler in it is empty.
	 */
	@Override
	public boolean XmppIsCallbackEnable() {
		return true;
	}

	@Override
	public String XmppGetItemName() {
		// The name this listener reports to the XMPP event manager.
		return "login";
	}

	@Override
	public void XmppOnCreateGroupReceipt(IQ stanza) {
	}

	/**
	 * The group and friend IQ callbacks from here to the end of the interface are not needed on
	 * the login screen and are left empty.
	 */
	@Override
	public void sendGroupAddMemberBack(IQ mMessage) {

	}

	@Override
	public void sendGroupDeleteMemberBack(IQ mMessage) {

	}

	@Override
	public void sendGroupQuietBack(IQ mMessage) {

	}

	@Override
	public void sendGroupLeveUpBack(IQ mMessage) {

	}

	@Override
	public void sendGroupHarmastInvitedBack(IQ mMessage) {

	}

	@Override
	public void sendGroupInvitedReBackBack(IQ mMessage) {

	}

	@Override
	public void sendGroupRequestAddBack(IQ mMessage) {

	}

	@Override
	public void sendGroupRequestDealWithBack(IQ mMessage) {

	}

	@Override
	public void sendGroupGetOfflinMessageBack(IQ mMessage) {

	}

	@Override
	public void sendGroupMakeFriendBack(IQ mMessage) {

	}

	@Override
	public void sendGroupAgreeFriendBack(IQ mMessage) {

	}

	@Override
	public void sendGroupDeleteFriendBack(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_joinrequest(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_requestprocess(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_invite(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_inviteprocess(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_personalrequest(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_personalrequestagree(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_personalrequestrefuse(IQ mMessage) {

	}

	@Override
	public void ReciverNOTIFY_personalrequestdelete(IQ mMessage) {

	}

	@Override
	public void ReciverGroupChatNotify(IQ mMessage) {

	}

	@Override
	public void getGroupOfflineMessageNumbleBack(IQ mMessage) {

	}

	@Override
	public void getGroupOfflineMessageBack(IQ mMessage) {

	}
	/**
	 * Seconds left on the resend countdown; it is reset to 60 once the countdown ends.
	 */
	private int count = 60;
	//验证码重发倒计时
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Post-decrement shows the value before it drops: the first tick shows 60 and leaves
			// 59, so 60 one-second ticks show 60 down to 1, and the next run sees 0, restores the
			// label and enables the button again.
			if (count <= 0) {
				btn_send.setText("重发验证码");
				btn_send.setEnabled(true);
				count = 60;
			} else {
				btn_send.setText("重发送（" + count-- + "）");
				// Each tick schedules the next one only while the activity is not finishing, which
				// is the only thing that stops this loop early.
				if (!isFinishing()) new Handler(Looper.getMainLooper()).postDelayed(runnable, 1000);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		if (_handler == null) _handler = new Handler();// release in onStop nulled it
		// The JPush pause/resume calls are paired with the activity's own onResume and onPause.
		JPushInterface.onResume(getApplicationContext());
	}
	/** call onPause in each activity **/
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
}
