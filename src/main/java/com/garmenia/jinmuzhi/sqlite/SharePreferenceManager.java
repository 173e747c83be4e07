package com.garmenia.jinmuzhi.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmenia.jinmuzhi.MyApplication;

import java.util.Set;

public class SharePreferenceManager {

	private SharedPreferences shareprefer;
	private String name = "huashang_sp";
	private int mode = Context.MODE_PRIVATE;
	private static SharePreferenceManager instence;
	
	private SharePreferenceManager(){
		shareprefer = MyApplication.getInstance().getSharedPreferences(name, mode);
	}
	
	public static SharePreferenceManager getInstence(){
		if(instence == null){
			instence = new SharePreferenceManager();
		}
		return instence;
	}
	
	/**
	 * 保存String
	 * @param valueName
	 * @param value
	 * @return
	 */
	public boolean saveStringValue(String valueName,String value){
		return shareprefer.edit().putString(valueName, value).commit();
	}
	
	/**
	 * 获取String
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public String getStringValue(String valueName,String isNullvalue){
		return shareprefer.getString(valueName, isNullvalue);
	}
	
	/**
	 * 保存int
	 * @param value
	 * @return
	 */
	public boolean saveIntValue(String valueName,int value){
		return shareprefer.edit().putInt(valueName, value).commit();
	}
	
	/**
	 * 获取int
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public int getIntValue(String valueName,int isNullvalue){
		return shareprefer.getInt(valueName, isNullvalue);
	}
	
	/**
	 * 保存boolean
	 * @param value
	 * @return
	 */
	public boolean saveBooleanValue(String valueName,boolean value){
		return shareprefer.edit().putBoolean(valueName, value).commit();
	}
	
	/**
	 * 获取boolean
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public boolean getBooleanValue(String valueName,boolean isNullvalue){
		return shareprefer.getBoolean(valueName, isNullvalue);
	}
	
	/**
	 * 保存long
	 * @param valueName
	 * @param value
	 * @return
	 */
	public boolean saveLongValue(String valueName,long value){
		return shareprefer.edit().putLong(valueName, value).commit();
	}
	
	/**
	 * 获取long
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public long getLongValue(String valueName,long isNullvalue){
		return shareprefer.getLong(valueName, isNullvalue);
	}
	
	/**
	 * 保存float
	 * @param valueName
	 * @param value
	 * @return
	 */
	public boolean saveFloatValue(String valueName,float value){
		return shareprefer.edit().putFloat(valueName, value).commit();
	}
	
	/**
	 * 获取float
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public float getFloatValue(String valueName,float isNullvalue){
		return shareprefer.getFloat(valueName, isNullvalue);
	}
	
	/**
	 * 保存string集合
	 * @param valueName
	 * @param value
	 * @return
	 */
	public boolean saveSetValue(String valueName,Set<String> value){
		return shareprefer.edit().putStringSet(valueName, value).commit();
	}
	
	/**
	 * 获取string集合
	 * @param valueName
	 * @param isNullvalue
	 * @return
	 */
	public Set<String> getSetValue(String valueName,Set<String> isNullvalue){
		return shareprefer.getStringSet(valueName, isNullvalue);
	}
	
	/**
	 * 删除某一条值
	 * @param valueName
	 */
	public void removeValue(String valueName){
		shareprefer.edit().remove(valueName).commit();
	}
	
	/**
	 * 清空shareprefernce文件
	 */
	public void cleanSharePreference(){
		shareprefer.edit().clear().commit();
	}
	
	/**
	 * 注册一个当前的shareprfernce文件的key改变时调用事件
	 * @param listener
	 */
	public void registerOnSharePreferenceChangerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		shareprefer.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * 取消注册一个shareprefernce文件key改变时调用者。
	 * @param listener
	 */
	public void unregisterOnSharePreferenceChangerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		shareprefer.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	
}
