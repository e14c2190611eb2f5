/*
 * Reads the app's versionName from PackageManager through the LongHuApp instance and falls back to
 * an empty string if the package lookup throws.
 */
package com.renlaren.longfor.utils;

import android.content.pm.PackageManager;
import android.util.Log;

import com.renlaren.longfor.app.LongHuApp;

/**
 * @ClassName: PackageUtils
 * @Description: 应用版本信息
 */
public class PackageUtils {

	/**
	 * 当前版本名，取不到时返回""
	 */
	public static String getVersionName() {
		LongHuApp app = LongHuApp.getInstance();
		try {
			// Flags of 0 are enough because only versionName is read.
			String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			Log.d("versionName", "" + versionName);
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
