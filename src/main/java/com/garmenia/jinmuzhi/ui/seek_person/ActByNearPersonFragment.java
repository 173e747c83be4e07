/*
 * Builds a home-screen fragment with four category tiles, a centre image, a hot-topic list and an
 * advert pager, and fills the last three over the network. getHotTalk and getCenterImage use the
 * asynchronous HttpRestClient. The adverts are fetched by netAdvRunnable on a plain thread, and
 * the parsed reply is posted back to the main looper. The ja field is shared by the list click
 * handler and HotTalkAdapter, and the pager adapter and page listener both work from imgViewList
 * and dotList. The image-loader options must exist before any reply arrives, and on each load the
 * image views must be built before the dots.
 */
package com.garmenia.jinmuzhi.ui.seek_person;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garmenia.fundation.http.HttpRestClient;
import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.fundation.http.JsonHttpResponseHandler;
import com.garmenia.fundation.http.RequestParams;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.ActHost;
import com.garmenia.jinmuzhi.ui.base.BaseFragment;
import com.garmenia.jinmuzhi.net.NetTools;
import com.garmenia.jinmuzhi.ui.order.ShouyeAdvItem;
import com.garmenia.jinmuzhi.ui.yuesao.SeleZhengZhuangActivity;
import com.garmenia.jinmuzhi.ui.yuesao.ShouyeWebActivity;
import com.garmenia.jinmuzhi.ui.yuesao.WebActivity;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util.Utils;
import com.garmenia.views.MyImageView;
import com.garmenia.views.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ActByNearPersonFragment
		extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener
{
	
	GridView mGridView;
	/**
	 * Opened in onCreate on the "LoginPref" store; getHotTalk reads the uid from it, so onCreate
	 * must run before onCreateView.
	 */
	private PreferenceUtils preferences;
	/**
	 * Holds seven filter extras, each starting as an empty string; onActivityResult replaces the
	 * whole object.
	 */
	Intent intent;
	private LinearLayout more_talk;
	private ListView hot_talk;
	private ImageView center_image;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Hot-topic array from the last successful hotPaperList reply, null until then; list positions
	 * index straight into it.
	 */
	private org.json.JSONArray ja;
	private FrameLayout frame;
	private LinearLayout dotListLayout;
	private ImageView iv_default;
	/**
	 * Index of the dot now drawn as focused, starting at 0 to match page 0.
	 */
	private int oldPosition;
	/**
	 * Rounded-corner options used only for hot-topic thumbnails.
	 */
	private DisplayImageOptions mOptions1;
	int i = 1;
	@Override
	public boolean XmppIsCallbackEnable()
	{
		return false;
	}
	
	@Override
	public String XmppGetItemName()
	{
		return "ActNearbyPerson";
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
				preferences= PreferenceUtils.getInstance(getActivity(), "LoginPref");
				preferences.getString("uid", "");
				preferences.getString("token", "");
				// Every filter key is present as "" before any result comes back, so a reader of
				// this intent gets an empty string rather than null.
				intent=new Intent();
				intent.putExtra("age", "");
				intent.putExtra("shengao", "");
				intent.putExtra("xingzuo", "");
				intent.putExtra("job", "");
				intent.putExtra("zodiac", "");
				intent.putExtra("name", "");
				intent.putExtra("sex", "");
			}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		TitleBarView titlt = (TitleBarView)view.findViewById(R.id.header);	
		// Must come before getHotTalk, getCenterImage and initPager, because their callbacks call
		// mLoader with mOptions or mOptions1.
		initImgLoader();
		initImgLoader1();
		titlt.getCenterTitle().setText("金拇指");
		hot_talk=(ListView) view.findViewById(R.id.hot_talk);
		hot_talk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// The row position is also the index into ja, because HotTalkAdapter.getCount
					// returns ja.length(). The URL is trimmed and stripped of backslashes, so
					// "a\/b " becomes "a/b".
					String url = ja.getJSONObject(position).getString("url");
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("title", "火热话题");
					intent.putExtra("url", url.trim().replace("\\", ""));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			
		});
		center_image=(MyImageView) view.findViewById(R.id.center_image);
		center_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must be an ActHost, or this cast throws ClassCastException.
				ActHost actHost = (ActHost)getActivity();
				actHost.GotoTabMaMa();
				System.out.println("----------------------------onclick11");
			}
		});
		more_talk =(LinearLayout) view.findViewById(R.id.more_talk);
		more_talk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActHost actHost = (ActHost)getActivity();
				actHost.GotoTabOne();
				System.out.println("----------------------------onclick21");
			}
		});
		frame=(FrameLayout) view.findViewById(R.id.frame);
		dotListLayout = (LinearLayout) view.findViewById(R.id.layout_dots);
		iv_default = (ImageView) view.findViewById(R.id.iv_default);
		// This view is both the advert placeholder and the retry button handled in onClick.
		iv_default.setOnClickListener(this);
				advPager = (ViewPager) view.findViewById(R.id.ad_pager);
				// Starts the advert thread, so advPager must already be assigned here.
				initPager();
		view.findViewById(R.id.main_1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The four tiles open the same activity and differ only in the meizi_type extra.
			Intent intent =new Intent(getActivity(), SeleZhengZhuangActivity.class);
			intent.putExtra("meizi_type", "催乳师");
			startActivity(intent);
			}
		});
		view.findViewById(R.id.main_2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(), SeleZhengZhuangActivity.class);
				intent.putExtra("meizi_type", "小儿推拿");
				startActivity(intent);
			}
		});
		view.findViewById(R.id.main_3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(), SeleZhengZhuangActivity.class);
				intent.putExtra("meizi_type", "产后康复");
				startActivity(intent);
			}
		});
		view.findViewById(R.id.main_4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(), SeleZhengZhuangActivity.class);
				intent.putExtra("meizi_type", "母婴保健师");
				startActivity(intent);
			}
		});
		// Both requests start on every onCreateView, so each view recreation fetches again.
		getHotTalk();
		getCenterImage();
		return view;
	}
		
	private void initPager() {
		// Runs on a new thread because DefaultHttpClient.execute blocks until the reply or a
		// timeout.
		new Thread(netAdvRunnable).start();
	}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Only request code 1 with result code 12 and non-null data replaces the filter
				// intent; any other result leaves it unchanged.
				if (requestCode == 1 && resultCode == 12 && data != null) {
					intent=data;
				}
			}	
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_default:
					// Clicks stay off while a retry is in flight so that a second tap cannot start
					// a parallel request; only the failure path in netAdvRunnable turns them back
					// on.
					iv_default.setClickable(false);
					iv_default.setImageResource(R.drawable.default_adv_pic);
					new Thread(netAdvRunnable).start();
					break;
		
				default:
					break;
				}
			}
			private void getCenterImage() {
				RequestParams requestParams = new RequestParams();
				// Copies the device, time and sign entries from NetTools.getmap into the request;
				// the same three appear in getHotTalk.
				Map<String, String> map_all = NetTools.getmap(getActivity());
				requestParams.put("device",map_all.get("device"));
				requestParams.put("time",map_all.get("time"));
				requestParams.put("sign",map_all.get("sign"));
		
			System.out.println(">>>hahahahaha<<<");
			HttpRestClient.postHttpHuaShangha(getActivity(),
					"qryFirstImage.action", requestParams,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(org.json.JSONObject response) {
					System.out.println(">>>heheheheheehe<<<");
					try {
						String result = response.getString("result");
						System.out.println(">>>1<<<" + result);
						// Only a result of "1" counts as success; any other value prints
						// error.msg, and a missing key throws JSONException into the catch.
						if (result.equals("1")) {
							System.out.println(">>>2<<<"+ response.toString());
							// Here data.list is read as one image URL string, not an array. It is
							// cleaned of backslashes like the topic URLs, and mOptions shows
							// default_adv_pic while loading or on failure.
							mLoader.displayImage(response.getJSONObject("data").getString("list").trim().replace("\\", ""), center_image,
									mOptions);
							System.out.println("请求成功！");
						} else {
						System.out.println(response.getJSONObject(
						"error").getString("msg"));
						}
						} catch (JSONException e1) {
						e1.printStackTrace();
						}
				}
		
				@Override
				public void onFailure(Throwable e,
				org.json.JSONArray errorout) {
			super.onFailure(e, errorout);
			System.out.println("获取失败" + e.getMessage());
		}
		
		});
		}
		private void getHotTalk(){
			RequestParams requestParams = new RequestParams();
			Map<String, String> map_all = NetTools.getmap(getActivity());
			// Sends an empty uid when none is stored. The page is fixed at 1, so only the first
			// page of topics is ever fetched.
			requestParams.put("uid", preferences.getString("uid", ""));
			requestParams.put("page", "1");
			requestParams.put("device",map_all.get("device"));
			requestParams.put("time",map_all.get("time"));
			requestParams.put("sign",map_all.get("sign"));
		
		System.out.println(">>>hahahahaha<<<");
		HttpRestClient.postHttpHuaShangha(getActivity(),
		"hotPaperList.action", requestParams,
		new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(org.json.JSONObject response) {
			System.out.println(">>>heheheheheehe<<<");
			// the screen was left before the answer came
			if (getActivity() == null) {
				return;
			}
			try {
				String result = response.getString("result");
				System.out.println(">>>1<<<" + result);
				if (result.equals("1")) {
					System.out.println(">>>2<<<"+ response.toString());	
					// Replaces ja wholesale before the new adapter is set, so getCount never sees
					// null.
					ja = response.getJSONObject(
					"data").getJSONArray("list");
						HotTalkAdapter hotAdapter = new  HotTalkAdapter(getActivity());
						hot_talk.setAdapter(hotAdapter);
						// Fixes the list's height to the sum of its rows, so every topic shows at
						// full length.
						setListViewHeightBasedOnChildren(hot_talk);
						System.out.println("请求成功！");
					}
					else {
					System.out.println(response.getJSONObject(
					"error").getString("msg"));
					}
				} catch (JSONException e1) {
				e1.printStackTrace();
				}
				}

				@Override
				public void onFailure(Throwable e,
				org.json.JSONArray errorout) {
				super.onFailure(e, errorout);
				System.out.println("获取失败" + e.getMessage());
				}
				});
		}		
			/** 
			 * 动态设置ListView的高度 
			 * @param listView 
			 */  
			public static void setListViewHeightBasedOnChildren(ListView listView) {   
			    if (listView == null) {  
			        return;  
			    }  
			    // 获取ListView对应的Adapter 
			    ListAdapter listAdapter = listView.getAdapter();   
			    if (listAdapter == null) {  
			        return;  
			    }  
			  
			    int totalHeight = 0;   
			    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
			        // Passing null as the recycled view makes getView inflate a fresh row each
			        // time.
			        View listItem = listAdapter.getView(i, null, listView);   
			        // A spec of 0 is UNSPECIFIED in both directions, so each row reports its
			        // natural height.
			        listItem.measure(0, 0); // 计算子项View 的宽高   
			        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
			    }  
			  
			    ViewGroup.LayoutParams params = listView.getLayoutParams();  
			    // For three rows of 100 px with a 2 px divider: 300 + 2 × 2 = 304. Math.max keeps
			    // an empty list at 0 instead of subtracting one divider.
			    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
			    // listView.getDividerHeight()获取子项间分隔符占用的高度  
			    // params.height最后得到整个ListView完整显示需要的高度 
			    listView.setLayoutParams(params);  
			}
	
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
		
			}

			@Override
			public void onPageSelected(int position) {
				// Assumes one dot per page; initDotList guarantees this because both lists come
				// from imgViewList.
				dotList.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dotList.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
			}
	
			private void initDotList() {
				dotList = new ArrayList<View>();
				// Sizes and margins are in pixels, so each dot takes a 15 px square plus 10 px on
				// each side, a 35 px slot.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						15, 15);
				params.setMargins(10, 0, 10, 0);
				for (int i = 0; i < imgViewList.size(); i++) {
					View dotView = new View(getActivity());
					dotView.setLayoutParams(params);
					dotView.setBackgroundResource(R.drawable.dot_normal);
					dotList.add(dotView);
					dotListLayout.addView(dotList.get(i));
				}
				// The first dot starts focused to match the pager's initial page 0, which is also
				// why oldPosition starts at 0. Adverts that all lack a picture give no dot.
				if (!dotList.isEmpty()) {
					dotList.get(0).setBackgroundResource(R.drawable.dot_focused);
				}
			}
	
			private void initImgViewList() {
				// Adverts with a null picture get no view, so imgViewList, and with it the pager
				// and the dots, can be shorter than advertiseList.
				for (final ShouyeAdvItem advertise : advertiseList) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (advertise.getPicture() != null) {
						System.out.println("------------------------------------------------" + advertise.getPicture().trim());
						mLoader.displayImage(advertise.getPicture().trim().replace("\\", ""), imageView,
								mOptions);
						imageView.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ShouyeWebActivity.class);
								// The whole advert item travels as an extra, so ShouyeAdvItem must
								// be Serializable or Parcelable.
								intent.putExtra("advertise", advertise);
								startActivity(intent);
							}
						});
						imgViewList.add(imageView);
					}
				}
				// Swaps the placeholder out for the frame that holds the pager and dots.
				iv_default.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
			}
	
			private List<View> dotList;
			private ViewPager advPager;
			/**
			 * Pages of the advert pager, indexed by page position in MyPagerAdapter.
			 */
			private List<ImageView> imgViewList = new ArrayList<ImageView>();
			private List<ShouyeAdvItem> advertiseList = new ArrayList<ShouyeAdvItem>();
	
			/**
			 * Shared by initPager and the retry click, so both go through the same request and UI
			 * path.
			 */
			Runnable netAdvRunnable = new Runnable() {
	
				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(HttpUrls.BaseUrl
								+ "advertise.action");
						HttpParams httpParameters = new BasicHttpParams();
						// Connect and read limits of 5000 ms each; a timeout throws into the
						// catch, which shows the retry picture.
						int timeoutConnection = 5000;
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);
						int timeoutSocket = 5000;
						HttpConnectionParams
								.setSoTimeout(httpParameters, timeoutSocket);
						// The common signed parameters from NetTools, plus the advert type.
						List<BasicNameValuePair> list = NetTools.getBasicNameValuePair(getActivity());
						list.add(new BasicNameValuePair("type", "首页"));
						httpRequest.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
						DefaultHttpClient httpClient = new DefaultHttpClient(
								httpParameters);
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Any other status code falls through with no change to the UI.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							final String strResult = EntityUtils.toString(httpResponse.getEntity(),
									"UTF-8");
							Log.i("tagAdv", strResult);
							// The HTTP call runs on a worker thread, but views may only be touched
							// on the main thread, so the parsed result is posted to the main
							// looper. A body that does not parse lands in the catch below.
							final com.alibaba.fastjson.JSONObject jo = JSON.parseObject(strResult);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
	
								@Override
								public void run() {
									// the screen was left before the answer came
									if (getActivity() == null) {
										return;
									}
									String result = jo.getString("result");
									// The result string is trimmed before the check, so " 1" also
									// counts as success. A missing data or advertise field leaves
									// the screen unchanged.
									if (null != result && "1".equals(result.trim())) {
										com.alibaba.fastjson.JSONObject data = jo.getJSONObject("data");
										com.alibaba.fastjson.JSONArray ja = null == data ? null : data.getJSONArray("advertise");
										if (null != ja) {
											// Hidden as soon as an advert array arrives, even an
											// empty one; the frame is only shown once
											// initImgViewList runs for a non-empty array.
											iv_default.setVisibility(View.INVISIBLE);
											if (ja.size() > 0) {
												// Cleared so that a retry rebuilds the lists instead
												// of appending to them.
												advertiseList.clear();
												imgViewList.clear();
												for (int i = 0; i < ja.size(); i++) {
													// Each element is turned back into a string and
													// mapped onto ShouyeAdvItem by fastjson.
													String str = ja.getString(i);
													ShouyeAdvItem s = JSON.parseObject(
															str, ShouyeAdvItem.class);
													advertiseList.add(s);
												}
												// The order matters. Image views must exist before
												// dots are counted from them, and both must exist
												// before the adapter and listener can index into
												// them.
												initImgViewList();
												initDotList();
												advPager.setAdapter(new MyPagerAdapter());
												advPager.setOnPageChangeListener(ActByNearPersonFragment.this);
											}
										}
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Waits 600 ms on the main looper, then shows the failure picture and
						// makes the placeholder clickable for a retry.
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
	
									@Override
									public void run() {
										iv_default
												.setImageResource(R.drawable.fk_adv_pic);
										iv_default.setClickable(true);
									}
								}, 600);
					}
				}
			};
	
			/**
			 * Each page is a prebuilt image view. instantiateItem returns the view itself as the
			 * page key, which is why isViewFromObject only compares identity.
			 */
			class MyPagerAdapter extends PagerAdapter {
	
				@Override
				public int getCount() {
					return imgViewList.size();
				}
	
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
	
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					// Removes the view stored at this position, the same one instantiateItem
					// added.
					container.removeView(imgViewList.get(position));
				}
	
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(imgViewList.get(position));
					return imgViewList.get(position);
				}
			}
	
			private void initImgLoader() {
				mLoader = ImageLoader.getInstance();
				BitmapFactory.Options op = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, so an 800×400
				// image becomes 200×100. RGB_565 then uses 2 bytes per pixel.
				op.inSampleSize = 4;
				mOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_adv_pic)
						.showImageForEmptyUri(R.drawable.default_adv_pic)
						.showImageOnFail(R.drawable.default_adv_pic).cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
						.decodingOptions(op).build();
			}
			
			private void initImgLoader1() {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 4;
				mOptions1 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_adv_pic)
						.showImageForEmptyUri(R.drawable.default_adv_pic)
						.showImageOnFail(R.drawable.default_adv_pic).cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
						.decodingOptions(op)
						.displayer(new RoundedBitmapDisplayer(Utils.dip2px(getActivity(), 30))).build();
			}
		/**
		 * Reads the fragment's ja field directly, so its count and rows follow whatever array ja
		 * holds when the list asks for them.
		 */
		class HotTalkAdapter extends BaseAdapter {
			private Context context;
		 	public HotTalkAdapter(Context context) {
		 		this.context = context;
		 	}

		 @Override
		 public int getCount() {
			 System.out.println("----------------------------"+ja.length());
		 return ja.length();
		 }

		 @Override
		 public Object getItem(int position) {
			 // Returns null when the lookup throws JSONException.
			 Object obj = null;
			 try {
				 obj= ja.get(position);
				 } catch (JSONException e) {
				e.printStackTrace();
				} 
				 return obj;
				 }

		 @Override
		 public long getItemId(int position) {
		 return position;
		 }

		 @SuppressLint("InflateParams") @Override
		 public View getView(int position, View view, ViewGroup parent) {
		 ViewHolder holder = null;
		 // A row is inflated only when no recycled view is offered, and its child views are cached
		 // in the tag so later binds skip findViewById.
		 if (view == null) {
			 view = LayoutInflater.from(context).inflate(R.layout.hot_talk_item,null);
			 holder = new ViewHolder();
			 holder.image = (ImageView) view.findViewById(R.id.image);
			 holder.title = (TextView) view.findViewById(R.id.title);
		 	 holder.content = (TextView) view.findViewById(R.id.content);
			 holder.time = (TextView) view.findViewById(R.id.time);
			 view.setTag(holder);
		 } else {
			 holder = (ViewHolder)view.getTag();
		 }  
		 try {
			 // A single catch covers all four fields, so a missing key stops the rest of this
			 // row's binding.
			 mLoader.displayImage(ja.getJSONObject(position).getString("picture").trim().replace("\\", ""),
					 holder.image, mOptions1);
			 holder.title.setText(ja.getJSONObject(position).getString("title"));
			 // An empty secondtitle falls back to the title, so the content line is never left
			 // blank by an empty string.
			 if(ja.getJSONObject(position).getString("secondtitle").equals("")){
				 holder.content.setText(ja.getJSONObject(position).getString("title"));
			 }else{
				 holder.content.setText(ja.getJSONObject(position).getString("secondtitle")); 
			 }		 
			 holder.time.setText("发布时间："+ja.getJSONObject(position).getString("datetime"));
			 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return view;
		 }

		 /**
		  * Caches one row's child views, stored as the row's tag.
		  */
		 class ViewHolder {
			 public ImageView image;
			 public TextView title;
			 public TextView content;
			 public TextView time;
		 }
	 }
}
