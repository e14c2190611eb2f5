/*
 * Wraps the Frontia push SDK. initPush starts push at launch unless the saved message.ispush flag
 * is false; the flag defaults to true when it was never saved. openPush initializes the SDK with
 * the app key and starts it, closePush stops it, and showPush opens the message list when a
 * notification is tapped.
 */
package com.renlaren.longfor.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.Frontia;
import com.renlaren.longfor.acticity.MessageActivity;

/**
 * @ClassName: PushUtils
 * @Description: 推送的开启、关闭和消息展示
 */
public class PushUtils {

	private static final String API_KEY = "PUSH_API_KEY";//推送平台的应用key（占位）

	/**
	 * 启动应用时开启推送，用户在设置里关闭了推送则不开启
	 */
	public static void initPush(Context context) {
		if (SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush", true)) {
			openPush(context);
		}
	}

	/**
	 * 开启推送
	 */
	public static void openPush(Context context) {
		Log.d("push", "openPush");
		// The application context is passed, so no activity is handed to the SDK.
		Frontia.init(context.getApplicationContext(), API_KEY);
		Frontia.getPush().start();
	}

	/**
	 * 关闭推送
	 */
	public static void closePush(Context context) {
		Log.d("push", "closePush");
		// Unlike openPush, this does not call Frontia.init first.
		Frontia.getPush().stop();
	}

	/**
	 * 点击通知后打开消息列表
	 */
	public static void showPush(Context context, String message) {
		Log.d("push", "showPush:" + message);
		Intent intent = new Intent(context, MessageActivity.class);
		// NEW_TASK lets this start an activity from a context that is not an activity; the message
		// argument is only logged.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
