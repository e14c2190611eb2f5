/*
 * Builds the app's dialogs and returns each one unshown, so the caller decides when to show it.
 * One is a plain non-cancelable progress dialog, one a full-screen message dialog, and one a
 * CustomDialog builder for the caller to finish.
 */
package com.renlaren.longfor.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlaren.longfor.R;

public class DialogUtils {
	
	public static ProgressDialog loadDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("设备连接中...");
		dialog.setCancelable(false);
		return dialog;
	}
	
	public static Dialog mainDialog(Context context, String str){
		// The window is stretched to the full screen with a transparent background, so only
		// main_dialog's own content is visible.
		Dialog dialog = new Dialog(context, R.style.progress_dialog);
		dialog.setContentView(R.layout.main_dialog);
		dialog.setCancelable(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); 
		params.width = WindowManager.LayoutParams.MATCH_PARENT; 
		params.height = WindowManager.LayoutParams.MATCH_PARENT; 
		dialog.getWindow().setAttributes(params); 
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The main_dialog layout must hold a TextView with id tx_msg, because the text is set on
		// it without a check.
		TextView msg = (TextView) dialog.findViewById(R.id.tx_msg);
		msg.setText(str);
		return dialog;
	}
	
	public static CustomDialog.Builder doubleuialert(Context context,String title, String buttonCnt,String content) {
		// The builder is returned unbuilt, so the caller can add buttons before creating the
		// dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(buttonCnt,content);
		return builder;
	}
	

}
