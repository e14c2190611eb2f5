/*
 * Shows a short toast for the given text, doing nothing when no context is passed.
 */
package com.renlaren.longfor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @ClassName: ToastUtils
 * @Description: 短提示
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		// fragment已离开界面时getActivity()为null，不提示
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
