/*
 * Shows the login form, fills in the saved phone and password according to two "remember"
 * checkboxes, and posts the credentials to the login service. onCreate runs init, setListener and
 * initValue in that order, because the listeners and the filled-in values both need the views that
 * init looks up. A click on the login button checks the input in login(). When the server answers
 * code "0", it stores phone, password, user id and a logged-in flag in the "login" preferences and
 * then opens MainActivity. Toggling either checkbox writes its flag at once, and initValue reads
 * it back on the next launch.
 */
package com.renlaren.longfor.acticity;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * @ClassName: LoginActivity
 * @Description: 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Button btnLogin;
	/**
	 * Filled at submit time; the response callback reads these fields later, so the values saved
	 * on success are the ones that were sent.
	 */
	private String phone, pass;
	private EditText edtPhone, edtPass;
	private TextView xbtnForget, xbtnRegister;
	private CheckBox checkName, checkPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		btnLogin = (Button) findViewById(R.id.btn_login);
		xbtnForget = (TextView) findViewById(R.id.xbtn_forget);
		xbtnRegister = (TextView) findViewById(R.id.xbtn_register);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		checkName = (CheckBox) findViewById(R.id.check_name);
		checkPass = (CheckBox) findViewById(R.id.check_pass);
	}

	@Override
	protected void setListener() {
		btnLogin.setOnClickListener(this);
		xbtnForget.setOnClickListener(this);
		xbtnRegister.setOnClickListener(this);
		checkName.setOnCheckedChangeListener(this);
		checkPass.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initValue() {
		xbtnForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xbtnRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 判断用户名和密码是否记住
		checkName.setChecked(SharedPreferencesUtils.getBooleanPreferences(
				"login", "login.phone.isremember", true));
		// The phone flag passes an explicit default of true, while the password flag relies on the
		// helper's own default. Since setListener already ran, any state change here fires
		// onCheckedChanged, which writes the same flag back.
		checkPass.setChecked(SharedPreferencesUtils.getBooleanPreferences(
				"login", "login.pass.isremember"));
		// Only fields whose box is checked are filled in; an unchecked box leaves the field as the
		// layout defines it.
		if (checkName.isChecked()) {
			edtPhone.setText(SharedPreferencesUtils.getStringPreferences(
					"login", "login.phone"));
		}
		if (checkPass.isChecked()) {
			edtPass.setText(SharedPreferencesUtils.getStringPreferences(
					"login", "login.pass"));
		}
	}

	private void login() {
		phone = edtPhone.getText().toString();
		pass = edtPass.getText().toString();
		// The checks run in order and stop at the first failure: empty or invalid phone, then
		// empty password, then a password under 6 characters. For example, a valid phone with a
		// 5-character password shows the length toast and sends nothing.
		if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
			ToastUtils.show(LoginActivity.this, "请输入正确的手机号！");
		} else if (StringUtils.isEmpty(pass)) {
			ToastUtils.show(LoginActivity.this, "密码不能为空！");
		} else if (pass.length() < 6) {
			ToastUtils.show(LoginActivity.this, "密码不能少于6位！");
		} else {
			String url = "http://203.0.113.10/longfor/service/userLogin.action";
			Log.d("url:", url);
			RequestParams requestParams = new RequestParams();
			requestParams.put("mobilephone", phone);
			requestParams.put("pwd", pass);
			ResponseHandler responseHandler = new ResponseHandler(
					LoginActivity.this, "登陆中") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.d("response:", response.toString());
					try {
						// Only a "code" of "0" counts as success; any other code shows the
						// server's "message". A missing key throws JSONException, which is only
						// printed, so the user then sees no toast.
						if ("0".equals(response.getString("code"))) {
							ToastUtils.show(LoginActivity.this, "登陆成功！");
							SharedPreferencesUtils.setStringPreferences(
									"login", "login.phone", phone);
							SharedPreferencesUtils.setStringPreferences(
									"login", "login.pass", pass);
							SharedPreferencesUtils.setStringPreferences(
									"login", "login.userid",
									response.getString("userId"));
							SharedPreferencesUtils.setBooleanPreferences(
									"login", "login.state", true);
							// Calling finish after starting MainActivity takes the login screen
							// off the back stack.
							StartingActivty(MainActivity.class);
							finish();
						} else {
							ToastUtils.show(LoginActivity.this,
									response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Every failure callback shows the same network toast, whatever the status
					// code.
					ToastUtils
							.show(LoginActivity.this, "网络不给力哦，请检查网络！");
				}
			};
			HttpUtils.post(LoginActivity.this, url, requestParams,
					responseHandler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			hideKeyBoard();
			login();
			break;
		case R.id.xbtn_forget:
			StartingActivty(PassVerifyActivity.class);
			break;
		case R.id.xbtn_register:
			// Register opens VerifyActivity with the extra "type" set to "1"; forgot-password
			// opens PassVerifyActivity with no extras.
			StartingActivty(VerifyActivity.class, "type", "1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox stores its flag as soon as it changes, whether or not a login later
		// succeeds.
		switch (buttonView.getId()) {
		case R.id.check_name:
			SharedPreferencesUtils.setBooleanPreferences("login",
					"login.phone.isremember", isChecked);
			break;
		case R.id.check_pass:
			SharedPreferencesUtils.setBooleanPreferences("login",
					"login.pass.isremember", isChecked);
			break;
		default:
			break;
		}
	}
}
