// Stand-in for the Baidu Frontia push receiver base class: turns each broadcast of the push
// service (see FrontiaPush) into the callback named by its "method" extra.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("errorCode", 0);
		String requestId = intent.getStringExtra("requestId");
		if ("onBind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("appid"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"), requestId);
		} else if ("onUnbind".equals(method)) {
			onUnbind(context, errorCode, requestId);
		} else if ("onMessage".equals(method)) {
			onMessage(context, intent.getStringExtra("message"),
					intent.getStringExtra("customContentString"));
		} else if ("onNotificationClicked".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), intent.getStringExtra("customContentString"));
		} else if ("onSetTags".equals(method)) {
			onSetTags(context, errorCode, intent.getStringArrayListExtra("sucessTags"),
					intent.getStringArrayListExtra("failTags"), requestId);
		} else if ("onDelTags".equals(method)) {
			onDelTags(context, errorCode, intent.getStringArrayListExtra("sucessTags"),
					intent.getStringArrayListExtra("failTags"), requestId);
		} else if ("onListTags".equals(method)) {
			onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
		} else {
			Log.d("FrontiaPushMessageReceiver", "unknown method: " + method);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags,
			String requestId);
}
