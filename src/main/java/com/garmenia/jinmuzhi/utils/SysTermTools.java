package com.garmenia.jinmuzhi.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SysTermTools {

	/**
	 * "Device": ANDROID_ID, or an id made once and kept in the preferences when there is none;
	 * "sdkVersion" and "model" of the phone.
	 */
	public static Map<String, String> getPhoneInfo(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(device)) {
			PreferenceUtils preferences = PreferenceUtils.getInstance(context, "DevicePref");
			device = preferences.getString("device", "");
			if (TextUtils.isEmpty(device)) {
				device = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				preferences.put("device", device);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Device", device);
		map.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
		map.put("model", Build.MODEL);
		return map;
	}
}
