/*
 * Lets the user confirm a phone number with a texted code for one of three flows chosen by the
 * intent extra "type" ("1" register, "2" change phone number, "3" forgotten password).
 * sendVerifyCode posts the number and starts a 60-second countdown on the code button. verifyCode
 * posts the number and the typed code, and on a "0" reply starts the next screen for the flow with
 * the number as an extra, then closes this one. The type and phone fields are shared between the
 * setup code and the response handlers.
 */
package com.renlaren.longfor.acticity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.StringUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证（注册、修改手机号码、忘记密码）
 * 
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView xbtnTitleLeft;
	private TextView txTitle;
	private Button btnSure;
	private TextView xbtnLogin;
	private LinearLayout lltPhone;
	private LinearLayout lltVerify;
	private EditText edtPhone;
	private EditText edtVerify;
	private Button btnVerify;
	private ImageView ibtnEmpty;
	private LinearLayout llt_login;

	private TimeCount time;
	private String type;

	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setup and used later by the verify response. If the extra is absent, no
		// title is set and a successful verification starts no next screen but still finishes.
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_verify);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		btnSure = (Button) findViewById(R.id.btn_sure);
		xbtnLogin = (TextView) findViewById(R.id.xbtn_login);
		lltPhone = (LinearLayout) findViewById(R.id.llt_phone);
		lltVerify = (LinearLayout) findViewById(R.id.llt_verify);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtVerify = (EditText) findViewById(R.id.edt_verify);
		btnVerify = (Button) findViewById(R.id.btn_verify);
		ibtnEmpty = (ImageView) findViewById(R.id.ibtn_empty);
		llt_login = (LinearLayout) findViewById(R.id.llt_login);
	}

	@Override
	protected void setListener() {
		btnSure.setOnClickListener(this);
		xbtnLogin.setOnClickListener(this);
		xbtnTitleLeft.setOnClickListener(this);
		btnVerify.setOnClickListener(this);
		ibtnEmpty.setOnClickListener(this);
		edtPhone.setOnFocusChangeListener(this);
		edtVerify.setOnFocusChangeListener(this);
	}

	@Override
	protected void initValue() {
		xbtnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");

		if ("1".equals(type)) {
			txTitle.setText("注册");
		} else if ("2".equals(type)) {
			txTitle.setText("修改手机号码");

			// For type "2" the number comes from the stored login preferences, and the field
			// cannot take focus so it cannot be retyped. The login link row is hidden.
			edtPhone.setFocusable(false);
			edtPhone.setText(SharedPreferencesUtils.getStringPreferences("login", "login.phone"));

			llt_login.setVisibility(View.GONE);
		} else if ("3".equals(type)) {
			txTitle.setText("忘记密码");
		}

		// 60000 ms total with 1000 ms ticks, so the button counts down from about "60秒" to "1秒"
		// before onFinish re-enables it.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {

		// Kept in the field rather than a local variable because verifyCode's response handler
		// reads phone when the reply arrives.
		phone = edtPhone.getText().toString();

		// The empty check runs first, so isPhoneNumber only sees non-empty text. The countdown
		// starts only after both checks pass, before the request is sent.
		if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
			ToastUtils.show(this, "请输入正确的手机号！");
			return;
		}

		// 启动验证码计数器
		time.start();

		String url = "http://203.0.113.10/longfor/service/sendVerCode.action";
		Log.d("url:", url);

		RequestParams requestParams = new RequestParams();
		requestParams.put("mobilephone", phone);// 手机号
		Log.d("requestParams:", requestParams.toString());

		ResponseHandler responseHandler = new ResponseHandler(this, "发送中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());

				try {
					// Code "0" means sent; success shows nothing, and any other code shows the
					// server's message. A reply missing "code" or "message" only prints the
					// JSONException.
					if (!"0".equals(response.getString("code"))) {
						ToastUtils.show(VerifyActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(VerifyActivity.this, "通信失败！");
			}
		};

		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	/**
	 * 验证验证码
	 */
	private void verifyCode() {
		phone = edtPhone.getText().toString();
		String verifyCode = edtVerify.getText().toString();

		// The phone is checked as in sendVerifyCode; the code is only checked for being non-empty,
		// and its format is left to the server.
		if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
			ToastUtils.show(this, "请输入正确的手机号！");
			return;
		} else if (StringUtils.isEmpty(verifyCode)) {
			ToastUtils.show(this, "验证码不能为空！");
			return;
		}

		String url = "http://203.0.113.10/longfor/service/verifyCode.action";
		Log.d("url:", url);

		RequestParams requestParams = new RequestParams();
		requestParams.put("mobilephone", phone);// 手机号
		requestParams.put("verifyCode", verifyCode);// 验证码
		ResponseHandler responseHandler = new ResponseHandler(VerifyActivity.this, "验证中") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d("response:", response.toString());

						try {

							// On "0" the next screen depends on type, and the number goes with it
							// under the key "phone". finish() then removes this screen so Back
							// does not return to it.
							if ("0".equals(response.getString("code"))) {
								ToastUtils.show(VerifyActivity.this, "验证成功！");
								if ("1".equals(type)) {
									StartingActivty(RegisterActivity.class, "phone", phone);
								} else if ("2".equals(type)) {
									StartingActivty(ModifyPhoneActivity.class, "phone", phone);
								} else if ("3".equals(type)) {
									StartingActivty(ForgetPassActivity.class, "phone", phone);
								}
								finish();
							} else {
								ToastUtils.show(VerifyActivity.this, response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						ToastUtils.show(VerifyActivity.this, "通信失败！");
					}
				};

		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer change the button after the activity is
		// gone.
		time.cancel();
	}

	/**
	 * @description 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerify.setText("重新验证");
			btnVerify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerify.setClickable(false);
			// Integer division truncates, e.g. 42900 ms left shows "42秒".
			btnVerify.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clears the number; the clear icon is only visible while the phone field has focus.
			case R.id.ibtn_empty:
				edtPhone.setText("");
				break;
			case R.id.btn_sure:// 确定
				hideKeyBoard();
				verifyCode();
				break;
			case R.id.btn_verify:// 获取验证码
				hideKeyBoard();
				sendVerifyCode();
				break;
			// The back arrow and the login link both just close this screen, falling through to
			// one branch.
			case R.id.xbtn_title_left:
			case R.id.xbtn_login:// 切换登录
				hideKeyBoard();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean state) {
		// Focus swaps each input row between its selected and normal background. Only the phone
		// row also shows or hides the clear icon.
		switch (v.getId()) {
			case R.id.edt_phone:
				if (state) {// 获取焦点
					ibtnEmpty.setVisibility(View.VISIBLE);
					lltPhone.setBackgroundResource(R.drawable.bg_input_sel);
				} else {// 失去焦点
					ibtnEmpty.setVisibility(View.INVISIBLE);
					lltPhone.setBackgroundResource(R.drawable.bg_input_nor);
				}
				break;
			case R.id.edt_verify:
				if (state) {// 获取焦点
					lltVerify.setBackgroundResource(R.drawable.bg_input_sel);
				} else {// 失去焦点
					lltVerify.setBackgroundResource(R.drawable.bg_input_nor);
				}
				break;
		}
	}
}
