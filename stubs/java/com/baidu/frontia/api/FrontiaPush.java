// Stand-in for the Baidu Frontia push service: no push cloud is reachable, so start() and stop()
// answer at once by broadcasting the bind/unbind result to the app's push receiver, with a user id
// and channel id made once for this install.
package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class FrontiaPush {
	static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String PREFS = "frontia_push";
	private final Context context;
	private final String apiKey;
	private final Random random = new Random();

	public FrontiaPush(Context context, String apiKey) {
		this.context = context;
		this.apiKey = apiKey;
	}

	public void start() {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		String channelId = sp.getString("channelId", null);
		if (userId == null || channelId == null) {
			userId = digits(18);
			channelId = digits(19);
			sp.edit().putString("userId", userId).putString("channelId", channelId).commit();
		}
		Intent intent = newIntent("onBind");
		intent.putExtra("appid", apiKey);
		intent.putExtra("userId", userId);
		intent.putExtra("channelId", channelId);
		send(intent);
	}

	public void stop() {
		send(newIntent("onUnbind"));
	}

	private Intent newIntent(String method) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("errorCode", 0);
		intent.putExtra("requestId", digits(10));
		return intent;
	}

	private void send(Intent intent) {
		Log.d("FrontiaPush", intent.getStringExtra("method") + " " + intent.getExtras());
		context.sendBroadcast(intent);
	}

	/** A random number of the given length (no leading zero). */
	private String digits(int length) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
