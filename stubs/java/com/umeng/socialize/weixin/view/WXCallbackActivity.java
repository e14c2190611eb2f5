// Stand-in for the Umeng social SDK's WeChat sign-in/share callback screen: WeChat itself is not
// available, so it only logs what it was started with and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
		finish();
	}

	private void handleIntent(Intent intent) {
		Log.d("WXCallbackActivity", "intent: " + intent + " extras: " + intent.getExtras());
	}
}
