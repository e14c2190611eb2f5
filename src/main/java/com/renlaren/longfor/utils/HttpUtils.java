package com.renlaren.longfor.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * @ClassName: HttpUtils
 * @Description: 网络请求，全应用共用一个AsyncHttpClient
 */
public class HttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(10 * 1000);//超时10秒
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * post请求；系统设置了网络代理（http.proxyHost/http.proxyPort）时经代理发送
	 */
	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface handler) {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
			Log.d("proxy", host + ":" + port);
			client.setProxy(host, Integer.parseInt(port));
		}
		client.post(context, url, params, handler);
	}
}
