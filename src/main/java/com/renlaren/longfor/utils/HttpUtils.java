/*
 * Holds the one AsyncHttpClient that every request goes through. A static initializer sets a
 * 10-second timeout and, when both proxy system properties are set, routes requests through that
 * proxy. The anonymous subclass gives each request its own BasicHttpContext wrapped around the
 * shared one. post simply forwards to the client with the caller's context.
 */
package com.renlaren.longfor.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @ClassName: HttpUtils
 * @Description: 网络请求，全应用共用一个AsyncHttpClient
 */
public class HttpUtils {

	// 每个请求用自己的HttpContext：共用一个时，同时发出的请求会取到对方已释放的连接
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext with a parent reads missing attributes from the shared context
			// but stores its own writes, so attributes set during one request do not reach the
			// others.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// setTimeout takes milliseconds, so 10 * 1000 is ten seconds.
		client.setTimeout(10 * 1000);//超时10秒
		// 系统设置了网络代理（http.proxyHost/http.proxyPort）时经代理发送
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
			Log.d("proxy", host + ":" + port);
			// A port that is not numeric makes parseInt throw NumberFormatException while the
			// class is being initialized.
			client.setProxy(host, Integer.parseInt(port));
		}
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * post请求
	 */
	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface handler) {
		// The library records the context with the request, which is what allows requests to be
		// cancelled per context.
		client.post(context, url, params, handler);
	}
}
