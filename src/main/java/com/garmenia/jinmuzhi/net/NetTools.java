/*
 * Builds server URLs from the HttpUrls base and produces the device, time and sign values that
 * requests carry, in three shapes: a RequestParameter list, a string map and a BasicNameValuePair
 * list. time is the current Unix time in seconds, and sign is the DES encryption of "time,Device".
 * getBasicNameValuePair reuses getmap, so all three shapes agree on key names.
 */
package com.garmenia.jinmuzhi.net;

import android.content.Context;

import com.garmenia.fundation.http.HttpUrls;
import com.garmenia.fundation.utils.RequestParameter;
import com.garmenia.jinmuzhi.utils.DES;
import com.garmenia.jinmuzhi.utils.SysTermTools;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetTools {

	private static final String BaseUrl = HttpUrls.BaseUrl;

	public static final String BaseMediaUrl = HttpUrls.BaseMediaUrl;

	public static final  String BaseImUrl = HttpUrls.BaseImUrl;

	public static String makeUrl(String path) {


		// Plain concatenation with no separator added, so path must fit the slash convention of
		// BaseUrl.
		String url = BaseUrl + path;

		return url;
	}
	public static List<RequestParameter> getRequestBaseParams(Context context){
		Map<String, String> map = SysTermTools.getPhoneInfo(context);

		// Milliseconds divided by 1000 truncates, so 1700000000999 ms gives "1700000000".
		String time = String.valueOf(System.currentTimeMillis()/1000);

		List<RequestParameter> requestparam = new ArrayList<RequestParameter>();
		// The phone info map uses the key "Device" with a capital D, while the outgoing name is
		// lowercase.
		requestparam.add(new RequestParameter( "device", map.get("Device")));
		requestparam.add(new RequestParameter("time", ""+time));
		try {
			// If encryption throws, the sign entry is skipped and the list holds only device and
			// time.
			requestparam.add(new RequestParameter("sign", DES.encryptDES(time+","+map.get("Device"), "CHANGEME")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return requestparam;

	}

	public static Map<String,String> getmap(Context context){
		Map<String, String> map = SysTermTools.getPhoneInfo(context);

		Map<String,String> map_all=new HashMap<String, String>();
		String time = String.valueOf(System.currentTimeMillis()/1000);
		map_all.put("device", map.get("Device"));
		map_all.put("time", time);
		try {
			// On an encryption failure the map has no "sign" key, so callers reading it get null.
			map_all.put("sign", DES.encryptDES(time+","+map.get("Device"), "CHANGEME"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return map_all;

	}

	public static List<BasicNameValuePair> getBasicNameValuePair(Context context){
		Map<String, String> map_all = getmap(context);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("device", map_all.get("device")));
		pairs.add(new BasicNameValuePair("time", map_all.get("time")));
		pairs.add(new BasicNameValuePair("sign", map_all.get("sign")));
		return pairs;
	}

}
