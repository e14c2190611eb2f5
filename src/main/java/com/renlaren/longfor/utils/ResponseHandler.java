/*
 * Wraps a JSON request in a full-screen blocking dialog that onStart shows and onFinish dismisses.
 * Cancelling that dialog cancels every request on the handler's context through HttpUtils. From
 * then on, the success and failure callbacks return early and onFinish leaves the dialog alone.
 * Subclasses override the callbacks for their own results.
 */
package com.renlaren.longfor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** 
 * 统一处理json数据
 *
 */
public class ResponseHandler extends JsonHttpResponseHandler {
	
	public Dialog progressDialog = null;
	public Context context;			
	public String content;
	/**
	 * Set when the dialog is cancelled, so onFinish skips the dismissal; reset when onStart shows a
	 * new dialog.
	 */
	private boolean isCancel = false;
	public  ResponseHandler(Context context, String cnt) {
		this.context = context;
		content = cnt;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("onStart()", "--------------------onStart()-----------------");
		// A dialog is built only when none is held, so a second onStart on a reused handler does
		// not stack dialogs.
		if(progressDialog == null){			
			isCancel = false;
			progressDialog = DialogUtils.mainDialog(context, content);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				// mainDialog turns off back-key cancelling, so this runs only when cancel() is
				// called on the dialog.
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					progressDialog = null;
					// The true flag lets the requests be interrupted mid-flight.
					HttpUtils.getClient().cancelRequests(context, true);
				}
			});
			progressDialog.show();
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if(isCancel){
			return;
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if(isCancel){
			return;
		}
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		// After a cancel the dialog is already closed and the field is null, so nothing is
		// dismissed here.
		if (!isCancel) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			Log.d("onFinish()", "--------------------onFinish()-----------------");
		}
	}
	
	

}
