/*
 * Hosts the four tab fragments and loads the signed-in user's data into the shared AppConfig
 * state. onCreate reads the user id and the push ids from preferences and resets
 * AppConfig.evaluation's lists and sales info. It then builds the fragment adapter and views, and
 * initValue sends requests for the company phone (only when none is stored), the user record and
 * the evaluation items. A successful user lookup posts message 1 to the handler, which chains
 * getSalesById and, when needed, uploadUserIdChannelld. The phone button and the fourth tab both
 * depend on whether a sales consultant is bound; getSalesById and onActivityResult record this in
 * isBinding.
 */
package com.renlaren.longfor.acticity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renlaren.longfor.AppConfig;
import com.renlaren.longfor.BaseFragmentActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.MainFragmentAdapter;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.bean.EvaluationInfo;
import com.renlaren.longfor.bean.EvaluationItem;
import com.renlaren.longfor.bean.SalesInfo;
import com.renlaren.longfor.fragment.ConsultantFragment;
import com.renlaren.longfor.fragment.HouseFragment;
import com.renlaren.longfor.fragment.IndexFragment;
import com.renlaren.longfor.fragment.SettingFragment;
import com.renlaren.longfor.utils.CustomDialog;
import com.renlaren.longfor.utils.DialogUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.PushUtils;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.StringUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private MainFragmentAdapter adapter;
	IndexFragment iFragment;
	HouseFragment hFragment;
	ConsultantFragment cfFragment;
	SettingFragment sFragment;
	private Button btnPhone;
	private CustomDialog.Builder ibuilder;
	/**
	 * Static reference to the live instance: set in onCreate and cleared in onDestroy only if it
	 * still points to this instance, so a newer instance's value survives an older one's
	 * destruction.
	 */
	public static Context context;
	/**
	 * Taken from "login.userid" and sent as the user identifier to getUser and getSalesById.
	 */
	private String userId = null;
	/**
	 * Set only when the phone button starts a sales lookup, so that lookup's callbacks reopen the
	 * call dialog or report failure. Lookups started by the handler leave it false.
	 */
	private boolean isShow = false;
	/**
	 * Push identifiers from the "message" preferences; they differ from userId above only by
	 * letter case and are used only for the upload.
	 */
	private String userid = null, channelId = null;
	/**
	 * Last tab that actually showed content; a refused switch to the fourth tab reverts to it.
	 */
	private int seleteRadio = R.id.maintab_01;
	/**
	 * Gates the fourth tab. It becomes true when loaded salesInfo has a non-empty code, or when
	 * SalesActivity returns RESULT_OK for request 100.
	 */
	private boolean isBinding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SharedPreferencesUtils.getStringPreferences("login",
				"login.userid");
		userid = SharedPreferencesUtils.getStringPreferences("message",
				"message.userid");
		channelId = SharedPreferencesUtils.getStringPreferences("message",
				"message.channelid");
		// getEvaluationItemList and getSalesById call clear and addAll on these lists, and call
		// reads salesInfo.code, so they are created before initValue sends any request.
		AppConfig.evaluation.evaluationInfos = new ArrayList<EvaluationInfo>();
		AppConfig.evaluation.evaluationItems = new ArrayList<EvaluationItem>();
		AppConfig.evaluation.salesInfo = new SalesInfo();
		setContentView(R.layout.activity_main);
		context = this;
		PushUtils.initPush(this);
		// initData must run before setListener, because onCheckedChanged uses the adapter that
		// initData builds.
		initData();
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		radioGroup = (RadioGroup) findViewById(R.id.main_tab);
		btnPhone = (Button) findViewById(R.id.btn_phone);
	}

	@Override
	protected void setListener() {
		radioGroup.setOnCheckedChangeListener(this);
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});
	}

	/**
	 * ACTION_CALL dials the number directly instead of opening the dialer, which Android allows
	 * only with the CALL_PHONE permission.
	 */
	public void callphone(String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	/**
	 * A user counts as bound when bindingSalesState is "0" and salesId is non-empty. If the
	 * consultant's data is already loaded (non-empty code), the dialog shows at once. Otherwise a
	 * fetch starts, and its callback calls this method again. Unbound users are offered the
	 * company name and phone stored under "AppConfig".
	 */
	private void call() {
		// 如果该用户关联业务员
		if ("0".equals(AppConfig.userInfo.bindingSalesState)
				&& !StringUtils.isEmpty(AppConfig.userInfo.salesId)) {
			if (!StringUtils.isEmpty(AppConfig.evaluation.salesInfo.code)) {
				ibuilder = DialogUtils.doubleuialert(this, "拨打销售顾问电话？",
						"名称：" + AppConfig.evaluation.salesInfo.salesName,
						"电话：" + AppConfig.evaluation.salesInfo.mobile);
				ibuilder.setPositiveButton("拨打",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								callphone(AppConfig.evaluation.salesInfo.mobile);
							}
						});
				ibuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				ibuilder.create().show();
			} else {
				// isShow must be set before the request, because the success and failure callbacks
				// use it to decide whether to re-enter call or show a toast.
				isShow = true;
				getSalesById();
			}
		}
		// 如果不关联业务员，拨打公司电话
		else {
			final String name = SharedPreferencesUtils
					.getStringPreferences("AppConfig",
							"AppConfig.companyName");
			final String tel = SharedPreferencesUtils
					.getStringPreferences("AppConfig",
							"AppConfig.defaultTelephone");
			ibuilder = DialogUtils.doubleuialert(this, "拨打销售公司电话？", "名称：" + name,
					"电话：" + tel);
			ibuilder.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							callphone(tel);
						}
					});
			ibuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			ibuilder.create().show();
		}
	}

	@Override
	protected void initValue() {
		// The company config is requested only while the stored default telephone is the empty
		// string. Once getAppConfig saves a number, later launches skip the request.
		if ("".equals(SharedPreferencesUtils.getStringPreferences(
				"AppConfig", "AppConfig.defaultTelephone"))) {
			getAppConfig();
		}
		// These requests are independent, and their callbacks may arrive in any order.
		getUserInfo();
		getEvaluationItemList();
	}

	/**
	 * The list order fixes the index passed to onRadioBtnChecked: 0 index, 1 house, 2 consultant,
	 * 3 settings.
	 */
	private void initData() {
		iFragment = new IndexFragment();
		hFragment = new HouseFragment();
		cfFragment = new ConsultantFragment();
		sFragment = new SettingFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(iFragment);
		fragments.add(hFragment);
		fragments.add(cfFragment);
		fragments.add(sFragment);
		adapter = new MainFragmentAdapter(MainActivity.this, R.id.tab_content,
				fragments);
	}

	// 获取公司的默认联系电话
	private void getAppConfig() {
		// Only defaultTelephone is saved. Failures are ignored, so the stored value stays empty
		// and initValue asks again on the next launch.
		final String url = "http://203.0.113.10/longfor/service/getAppConfig.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						String tel = response.getJSONObject("appConfig")
								.getString("defaultTelephone");
						SharedPreferencesUtils.setStringPreferences(
								"AppConfig", "AppConfig.defaultTelephone",
								tel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		};
		HttpUtils.post(MainActivity.this, url, requestParams, responseHandler);
	}

	/**
	 * @Title: uploadUserIdChannelld
	 * @Description: 将userId和channelId传到服务器进行绑定
	 */
	public void uploadUserIdChannelld() {
		// Sends AppConfig.userInfo.id as rowId, so it only has a value after getUserInfo has
		// parsed it; the handler's message 1 gives that order. deviceType is sent as the literal
		// 3.
		String url = "http://203.0.113.10/longfor/service/uploadUserIdChannelId.action";
		Log.d("url:", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("rowId", AppConfig.userInfo.id);
		requestParams.put("userId", userid);
		requestParams.put("channelId", channelId);
		requestParams.put("deviceType", 3);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("uploadUserIdChannelld-response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						// Setting the flag stops the handler from uploading again on later user
						// lookups.
						AppConfig.isupload = true;
					} else {
						ToastUtils.show(MainActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		HttpUtils.post(LongHuApp.getInstance(), url, requestParams,
				responseHandler);
	}

	// 登录成功后，查询用户信息
	private void getUserInfo() {
		String url = "http://203.0.113.10/longfor/service/getUser.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						// Fields are copied one by one. A missing key throws JSONException part
						// way through: the fields set before it stay set, and message 1 is never
						// posted, so no sales lookup or upload follows.
						if (!response.isNull("userInfo")) {
							JSONObject object = response
									.getJSONObject("userInfo");
							AppConfig.userInfo.bindingSalesState = object
									.getString("bindingSalesState");
							AppConfig.userInfo.buyIntention = object
									.getString("buyIntention");
							AppConfig.userInfo.id = object.getString("id");
							AppConfig.userInfo.interestedHouse = object
									.getString("interestedHouse");
							AppConfig.userInfo.mobilephone = object
									.getString("mobilephone");
							AppConfig.userInfo.registerTime = object
									.getString("registerTime");
							AppConfig.userInfo.salesId = object
									.getString("salesId");
							AppConfig.userInfo.state = object.getString("state");
							AppConfig.userInfo.userName = object
									.getString("userName");
							AppConfig.userInfo.visitTime = object
									.getString("visitTime");
							// Hands off to the handler, which starts the sales lookup and possibly
							// the push upload.
							handler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		};
		HttpUtils.post(MainActivity.this, url, requestParams, responseHandler);
	}

	// 获取评分细节
	private void getEvaluationItemList() {
		String url = "http://203.0.113.10/longfor/service/getEvaluationItemList.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						if (!response.isNull("evaluationItemSet")) {
							JSONArray jsonArray = response
									.getJSONArray("evaluationItemSet");
							// Parsing into a local list first means the shared list is replaced
							// only after the whole array parses. An exception mid-array leaves the
							// old contents in place.
							List<EvaluationItem> evaluationItems = new ArrayList<EvaluationItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								EvaluationItem evaluationItem = new EvaluationItem();
								evaluationItem.evaluationItemCode = object
										.getString("evaluationItemCode");
								evaluationItem.evaluationItemName = object
										.getString("evaluationItemName");
								evaluationItem.id = object.getString("id");
								evaluationItems.add(evaluationItem);
							}
							AppConfig.evaluation.evaluationItems.clear();
							AppConfig.evaluation.evaluationItems
									.addAll(evaluationItems);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		};
		HttpUtils.post(MainActivity.this, url, requestParams, responseHandler);
	}

	// 获取对应业务员信息
	private void getSalesById() {
		String url = "http://203.0.113.10/longfor/service/getSalesById.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("salesId", AppConfig.userInfo.salesId);
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						// evaluationFlag is read with getInt. If it is absent, the exception skips
						// both the sales info and the evaluations below.
						AppConfig.evaluation.evaluationFlag = response
								.getInt("evaluationFlag");
						if (!response.isNull("salesInfo")) {
							JSONObject object = response
									.getJSONObject("salesInfo");
							SalesInfo salesInfo = new SalesInfo();
							salesInfo.code = object.getString("code");
							salesInfo.id = object.getString("id");
							salesInfo.icon = object.getString("icon");
							salesInfo.introduction = object
									.getString("introduction");
							salesInfo.mobile = object.getString("mobile");
							salesInfo.salesName = object.getString("salesName");
							// isBinding follows whether the new code is non-empty. When the
							// response has no salesInfo, both AppConfig.evaluation.salesInfo and
							// isBinding keep their previous values.
							AppConfig.evaluation.salesInfo = salesInfo;
							if (AppConfig.evaluation.salesInfo != null
									&& !StringUtils
											.isEmpty(AppConfig.evaluation.salesInfo.code)) {
								isBinding = true;
							} else {
								isBinding = false;
							}
						}
						if (!response.isNull("evaluationInfoSet")) {
							JSONArray array = response
									.getJSONArray("evaluationInfoSet");
							List<EvaluationInfo> evaluationInfos = new ArrayList<EvaluationInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								EvaluationInfo evaluationInfo = new EvaluationInfo();
								evaluationInfo.evaluationItemId = object
										.getString("evaluationItemId");
								evaluationInfo.evaluationScore = object
										.getInt("evaluationScore");
								evaluationInfo.evaluationTime = object
										.getString("evaluationTime");
								evaluationInfo.salesId = object
										.getString("salesId");
								evaluationInfos.add(evaluationInfo);
							}
							// Uses the same parse-then-replace pattern as the evaluation items, so
							// a failed parse keeps the previous scores.
							AppConfig.evaluation.evaluationInfos.clear();
							AppConfig.evaluation.evaluationInfos
									.addAll(evaluationInfos);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 点击拨打时只取一次：工号仍为空时不再重取
				if (isShow) {
					// This runs after the try even when parsing failed, so every success callback
					// clears isShow. call is re-entered only when the code is non-empty, so it
					// cannot start another fetch: it either shows the consultant dialog or, if the
					// user is no longer bound, the company one.
					isShow = false;
					if (!StringUtils.isEmpty(AppConfig.evaluation.salesInfo.code)) {
						call();
					}
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Only lookups started from the phone button report a failure; the background
				// lookup fails silently.
				if (isShow) {
					isShow = false;
					ToastUtils.show(MainActivity.this, "通信失败！");
				}
			}
		};
		HttpUtils.post(MainActivity.this, url, requestParams, responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from the fourth tab while unbound. RESULT_OK marks the user as bound
		// and selects that tab, which re-enters onCheckedChanged with isBinding now true.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				isBinding = true;
				radioGroup.check(R.id.maintab_04);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.maintab_01:
			adapter.onRadioBtnChecked(0);
			seleteRadio = R.id.maintab_01;
			break;
		case R.id.maintab_02:
			adapter.onRadioBtnChecked(1);
			seleteRadio = R.id.maintab_02;
			break;
		case R.id.maintab_04:
			// While unbound, the selection first reverts to seleteRadio, and that re-entry
			// redisplays the previous fragment before SalesActivity opens. For example, from tab
			// 2, tapping tab 4 re-checks maintab_02 (adapter index 1) and then starts
			// SalesActivity. seleteRadio is never set to the fourth tab, so later reverts go to
			// the last other tab.
			if (!isBinding) {
				radioGroup.check(seleteRadio);
				startActivityForResult(new Intent(this, SalesActivity.class),
						100);
			} else {
				radioGroup.check(R.id.maintab_04);
				adapter.onRadioBtnChecked(2);
			}
			break;
		case R.id.maintab_05:
			adapter.onRadioBtnChecked(3);
			seleteRadio = R.id.maintab_05;
			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler attaches to the looper of the thread that creates the activity, so
	 * getSalesById and the upload start from that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getSalesById();
				// The push ids are uploaded only when both are non-empty and no upload has yet
				// succeeded, as recorded in AppConfig.isupload.
				if (!StringUtils.isEmpty(channelId)
						&& !StringUtils.isEmpty(userid)
						&& !AppConfig.isupload) {
					uploadUserIdChannelld();
				}
				break;
			default:
				break;
			}
		};
	};
	private long exitTime = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context == this) {
			context = null;
		}
	}

	private void exit() {
		// A back press more than 2000 ms after the last recorded one shows the toast and records
		// the time; one within 2000 ms ends the process. For example, presses at 0 and 1500 ms
		// exit, while presses at 0 and 2500 ms only show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handled by exit; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
