package com.renlaren.longfor.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.renlaren.longfor.AppConfig;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.PushUtils;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives push bind, message and notification callbacks and keeps the bind results in the
 * "message" preferences.
 */
public class PushMessageListener extends FrontiaPushMessageReceiver {
	public static final String TAG = PushMessageListener.class
			.getSimpleName();
	/**
	 * Refreshed from the login preferences on each onBind and sent by uploadUserIdChannelld. It
	 * stays null until the first onBind.
	 */
	private String rowId = null;

	/**
	 * 绑定请求的结果通过onBind返回。保存user id和channel id，
	 * 已登录且尚未上传时上传到应用server。
	 * 
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		rowId = SharedPreferencesUtils.getStringPreferences("login","login.userid");
		Log.i("------------------------------", "userId:" + userId+"\nchannelId:"+channelId+"\nerrorCode:"+errorCode);
		
		// The ids are kept, and message.ispush becomes true, only on a successful bind; ispush
		// becomes false only on a successful unbind.
		if(errorCode == 0){
			SharedPreferencesUtils.setStringPreferences("message", "message.userid",userId);
			SharedPreferencesUtils.setStringPreferences("message", "message.channelid",channelId);
			SharedPreferencesUtils.setBooleanPreferences("message", "message.ispush",true);	
		}
		
		// Upload only after a successful bind and when a user is logged in. AppConfig.isupload limits
		// this to one successful upload, and a failed upload is retried on the next bind.
		if(errorCode == 0 && !StringUtils.isEmpty(rowId) && !AppConfig.isupload){
			uploadUserIdChannelld(userId,channelId);
		}
	}
	
	/**                 
	 * 上传
	 * @param userId
	 * @param channelId
	 */
	public void uploadUserIdChannelld(String userId,String channelId){
		String url = "http://203.0.113.10/longfor/service/uploadUserIdChannelId.action";
		Log.d("url:", url);
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("rowId", rowId);
		requestParams.put("userId", userId);
		requestParams.put("channelId", channelId);
		requestParams.put("deviceType", 3);
		
		Log.d("requestParams", requestParams.toString());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.d("uploadUserIdChannelld-response:", response.toString());
							// Set only when the server took the ids, so a failed upload leaves the flag
							// false and the next onBind tries again.
							if("0".equals(response.optString("code"))){
								AppConfig.isupload = true;
							}
						}
					};

		HttpUtils.post(LongHuApp.getInstance(), url, requestParams, handler);

	}
		

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Log.e("", "message|" + message);
		Log.e("", "customContentString|" + customContentString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Shown on every click. customContentString does not affect what is shown.
		PushUtils.showPush(LongHuApp.getInstance(), "");
		if (!TextUtils.isEmpty(customContentString)) {
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功。
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.i("------------------------------", "errorCode:" + errorCode);
		// A failed unbind leaves message.ispush unchanged.
		if(errorCode == 0){
			SharedPreferencesUtils.setBooleanPreferences("message", "message.ispush",false);	
		}
	}

}
