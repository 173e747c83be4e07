/*
 * Each getInstance call makes a new wrapper around the private SharedPreferences file of that
 * name, with nothing cached here. Every put opens its own editor and applies it, so writes are
 * saved in the background and a series of puts commits separately.
 */
package com.garmenia.jinmuzhi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of one name.
 */
public class PreferenceUtils {

	private final SharedPreferences preferences;

	private PreferenceUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context, String name) {
		return new PreferenceUtils(context, name);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
