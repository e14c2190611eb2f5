/*
 * Startup screen that fetches app configuration into preferences and, if the stored login flag is
 * set, logs in again with the saved phone and password. After at least 3 seconds it opens the main
 * screen if that login succeeded, otherwise the login screen. Message 1 on the handler is the only
 * navigation trigger. isLogin makes the handler drop the delayed message while the login request
 * is out, and loginFinish sends a fresh one if needed. isNull carries the login result.
 */
package com.renlaren.longfor.acticity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import com.renlaren.longfor.R;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.StringUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends Activity {

	public Button btnWelcome;

	/**
	 * 是否有历史账号密码
	 */
	private boolean state;
	private String phone;
	private String pass;
	private boolean isNull = true;
	/**
	 * 自动登录请求是否未返回
	 */
	private boolean isLogin = false;

	/**
	 * Example: if the login reply takes 5 s, the 3 s message is dropped and loginFinish navigates
	 * at 5 s. If the reply takes 1 s, the delayed message is still pending, so navigation happens
	 * at 3 s. isNull starts true, so without a login the user goes to LoginActivity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (isLogin) {// 登录返回后再跳转
					break;
				}
				if (!isNull) {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				} else {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				}

				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = SharedPreferencesUtils.getBooleanPreferences("login", "login.state");
		setContentView(R.layout.activity_welcome);
		// 友盟自动更新
		UmengUpdateAgent.update(LongHuApp.getInstance());
		getAppConfig();

		if (state) {
			login();
		}
		// Posted after login(), so isLogin is already true when a login request is out.
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	private void login() {
		phone = SharedPreferencesUtils.getStringPreferences("login", "login.phone");
		pass = SharedPreferencesUtils.getStringPreferences("login", "login.pass");

		// With missing credentials no request is made and isLogin stays false, so the 3 s message
		// leads to the login screen.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pass)) {
			isNull = true;
			return;
		}

		String url = "http://203.0.113.10/longfor/service/userLogin.action";
		Log.d("url:", url);

		RequestParams requestParams = new RequestParams();
		requestParams.put("mobilephone", phone);// 手机号
		requestParams.put("pwd", pass);// 密码

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						// Saves the credentials again, along with the returned userId and the
						// login flag, so the next launch can log in automatically.
						SharedPreferencesUtils.setStringPreferences("login", "login.phone", phone);
						SharedPreferencesUtils.setStringPreferences("login", "login.pass", pass);
						SharedPreferencesUtils.setStringPreferences("login", "login.userid",
								response.getString("userId"));
						SharedPreferencesUtils.setBooleanPreferences("login", "login.state", true);
						isNull = false;
					} else {
						isNull = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loginFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				isNull = true;
				loginFinish();
			}

			// 回复不是json时也按登录失败处理，欢迎页不再等待
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A non-JSON reply is treated as a failed login, so the splash screen stops
				// waiting.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A success with a plain-text body is also treated as a failure.
				onFailure(statusCode, headers, null, (JSONObject) null);
			}
		};

		// Set before the post so the delayed message cannot navigate before the reply.
		isLogin = true;
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	/**
	 * 登录返回：欢迎页已显示够3秒时立即跳转
	 */
	private void loginFinish() {
		isLogin = false;
		// hasMessages keeps navigation from happening twice while the 3 s message is still
		// pending. isFinishing skips navigation once the screen is closing.
		if (!isFinishing() && !handler.hasMessages(1)) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending navigation message so no screen is started after destruction.
		handler.removeMessages(1);
	}

	/**
	 * 获取应用配置（默认电话、公司名称）
	 */
	private void getAppConfig() {
		String url = "http://203.0.113.10/longfor/service/getAppConfig.action";
		Log.d("url", url);

		RequestParams requestParams = new RequestParams();
		Log.d("requestParams", requestParams.toString());

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d("response:", response.toString());
						try {
							// The config only fills the "AppConfig" preferences. Errors here show
							// a toast and never affect navigation.
							if ("0".equals(response.getString("code"))) {

								String tel = response.getJSONObject("appConfig").getString("defaultTelephone");
								String company = response.getJSONObject("appConfig").getString("companyName");
								SharedPreferencesUtils.setStringPreferences("AppConfig",
										"AppConfig.defaultTelephone", tel);
								SharedPreferencesUtils.setStringPreferences("AppConfig",
										"AppConfig.companyName", company);
							} else {
								ToastUtils.show(WelcomeActivity.this, response.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						ToastUtils.show(WelcomeActivity.this, "通信失败！");
					}
				};

		HttpUtils.post(this, url, requestParams, responseHandler);
	}
}
