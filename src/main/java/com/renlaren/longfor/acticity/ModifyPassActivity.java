/*
 * Lets the logged-in user change their password. onCreate reads the stored user id and password
 * from the "login" preferences, then sets up the views. Each of the three fields shows its clear
 * button and a highlighted background only while focused. The confirm button hides the keyboard
 * and runs modifyPass, which checks the input locally before posting. On success it stores the new
 * password, returns RESULT_OK and closes the screen.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class ModifyPassActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener {
	private TextView xbtnTitleLeft;
	private ImageView ibtnEmpty, ibtnEmpty02, ibtnEmpty03;
	private EditText edtPass, edtSurePass, edtNewPass;
	private Button btnSure;
	private TextView txTitle;
	/**
	 * pass and surepass are fields so that the anonymous response handler can still read surepass
	 * after modifyPass has returned.
	 */
	private String pass, surepass, userId = null, ypass = null;
	private LinearLayout lltPass, lltSurePass, lltNewPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SharedPreferencesUtils.getStringPreferences(
				"login", "login.userid");
		ypass = SharedPreferencesUtils.getStringPreferences(
				"login", "login.pass");
		setContentView(R.layout.activity_change_pass);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		this.xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		this.txTitle = (TextView) findViewById(R.id.tx_title);
		this.btnSure = (Button) findViewById(R.id.btn_sure);
		this.lltPass = (LinearLayout) findViewById(R.id.llt_pass);
		this.lltSurePass = (LinearLayout) findViewById(R.id.llt_sure_pass);
		this.lltNewPass = (LinearLayout) findViewById(R.id.llt_new_pass);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtNewPass = (EditText) findViewById(R.id.edt_new_pass);
		edtSurePass = (EditText) findViewById(R.id.edt_sure_pass);
		this.ibtnEmpty = (ImageView) findViewById(R.id.ibtn_empty);
		this.ibtnEmpty02 = (ImageView) findViewById(R.id.ibtn_empty02);
		this.ibtnEmpty03 = (ImageView) findViewById(R.id.ibtn_empty03);
	}

	@Override
	protected void setListener() {
		btnSure.setOnClickListener(this);
		xbtnTitleLeft.setOnClickListener(this);
		edtPass.setOnFocusChangeListener(this);
		edtNewPass.setOnFocusChangeListener(this);
		edtSurePass.setOnFocusChangeListener(this);
		ibtnEmpty.setOnClickListener(this);
		ibtnEmpty02.setOnClickListener(this);
		ibtnEmpty03.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		// Keeps the back button visible but clears its text.
		xbtnTitleLeft.setText("");
		txTitle.setText("修改密码");
	}

	/**
	 * Does nothing, not even a toast, when no user id is stored. Checks run in order: an empty new
	 * or confirm field, then any field under 6 characters, then a mismatch. Only if all pass is
	 * the request sent. An empty current password is caught by the length check. Example: current
	 * "abc123", new "abcdef", confirm "abcdeg" passes the length check, fails the match, and both
	 * new fields are cleared.
	 */
	private void modifyPass() {
		if (!StringUtils.isEmpty(userId)) {
			pass = edtPass.getText().toString();
			String newpass = edtNewPass.getText().toString();
			surepass = edtSurePass.getText().toString();

			if (StringUtils.isEmpty(newpass) || StringUtils.isEmpty(surepass)) {
				ToastUtils.show(this, "密码不能为空！");
			} else {
				if (pass.length() < 6 || surepass.length() < 6
						|| newpass.length() < 6) {
					ToastUtils.show(this, "密码不能少于6位！");
				} else {
					if (!newpass.equals(surepass)) {
						ToastUtils.show(this, "两次密码不一致，请重新输入！");
						edtNewPass.setText("");
						edtSurePass.setText("");
					} else {
						String url = "http://203.0.113.10/app/service/modifyPwd.action";
						Log.d("url", url);
						RequestParams requestParams = new RequestParams();
						requestParams.put("userId", userId);
						requestParams.put("pwd", pass);
						// surepass equals newpass at this point, because of the mismatch check
						// above.
						requestParams.put("newPwd", surepass);
						ResponseHandler responseHandler = new ResponseHandler(
								this, "修改中") {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.d("response:", response.toString());
								try {
									String code = response.getString("code");
									if ("0".equals(code)) {
										// Saving the new password keeps the stored "login.pass" in
										// step with the server.
										SharedPreferencesUtils
												.setStringPreferences(
														"login",
														"login.pass",
														surepass);
										// The result is set before finish so that a caller that
										// started this screen for a result receives RESULT_OK.
										setResult(RESULT_OK);
										ModifyPassActivity.this.finish();
										ToastUtils
												.show(ModifyPassActivity.this,
														"用户修改密码成功！");
									} else {
										ToastUtils.show(
												ModifyPassActivity.this,
												response.getString("message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								ToastUtils.show(ModifyPassActivity.this, "通信失败！");

							}
						};
						HttpUtils.post(this, url, requestParams,
								responseHandler);
					}
				}
			}
		}
	}

	/**
	 * Each clear button empties only its own field; the confirm button hides the keyboard before
	 * validating.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_empty:
			edtPass.setText("");
			break;
		case R.id.ibtn_empty02:
			edtNewPass.setText("");
			break;
		case R.id.ibtn_empty03:
			edtSurePass.setText("");
			break;
		case R.id.btn_sure:
			hideKeyBoard();
			modifyPass();
			break;
		case R.id.xbtn_title_left:
			hideKeyBoard();
			this.finish();
			break;
		}
	}

	/**
	 * Gaining focus shows that field's clear button and the selected background. Losing focus
	 * makes the button INVISIBLE, which keeps its layout space, and restores the normal
	 * background.
	 */
	@Override
	public void onFocusChange(View v, boolean state) {
		switch (v.getId()) {
		case R.id.edt_pass:
			if (state) {
				ibtnEmpty.setVisibility(View.VISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_sel);
			} else {
				ibtnEmpty.setVisibility(View.INVISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		case R.id.edt_new_pass:
			if (state) {
				ibtnEmpty02.setVisibility(View.VISIBLE);
				lltNewPass.setBackgroundResource(R.drawable.bg_input_sel);
			} else {
				ibtnEmpty02.setVisibility(View.INVISIBLE);
				lltNewPass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		case R.id.edt_sure_pass:
			if (state) {
				ibtnEmpty03.setVisibility(View.VISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_sel);
			} else {
				ibtnEmpty03.setVisibility(View.INVISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		}
	}

}
