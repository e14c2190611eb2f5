/*
 * Thin helpers over private SharedPreferences files whose name is given on each call, opened
 * through the LongHuApp instance. Reads return a default when the key was never saved. Writes use
 * commit, which stores the value synchronously on the calling thread.
 */
package com.renlaren.longfor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaren.longfor.app.LongHuApp;

/**
 * @ClassName: SharedPreferencesUtils
 * @Description: 本地保存的配置（登录信息、推送开关等）
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPreferences(String name) {
		return LongHuApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串，没有保存过时返回""
	 */
	public static String getStringPreferences(String name, String key) {
		return getPreferences(name).getString(key, "");
	}

	public static void setStringPreferences(String name, String key, String value) {
		// commit blocks until the value is written, so calling this on the UI thread waits for the
		// disk write.
		getPreferences(name).edit().putString(key, value).commit();
	}

	/**
	 * 读取布尔值，没有保存过时返回false
	 */
	public static boolean getBooleanPreferences(String name, String key) {
		return getBooleanPreferences(name, key, false);
	}

	/**
	 * Lets the caller choose the default; for example, the push switch is read with true, so push
	 * stays on until it is turned off.
	 */
	public static boolean getBooleanPreferences(String name, String key, boolean defValue) {
		return getPreferences(name).getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(String name, String key, boolean value) {
		getPreferences(name).edit().putBoolean(key, value).commit();
	}
}
