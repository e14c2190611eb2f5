// Stand-in for the Baidu Frontia SDK's entry point: keeps the application context and API key
// given to init() and hands out the push service built from them.
package com.baidu.frontia;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPush;

public class Frontia {
	private static FrontiaPush push;

	/**
	 * Returns false (and keeps nothing) when there is no context or key.
	 */
	public static boolean init(Context context, String apiKey) {
		if (context == null || TextUtils.isEmpty(apiKey)) {
			return false;
		}
		push = new FrontiaPush(context.getApplicationContext(), apiKey);
		return true;
	}

	/**
	 * Null until init() has succeeded.
	 */
	public static FrontiaPush getPush() {
		return push;
	}
}
