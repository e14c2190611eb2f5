/*
 * Lets a user set a password for a phone number received from the previous screen and registers
 * the pair over HTTP. register validates the two password fields and posts them. On a success code
 * it saves the phone and password in the "login" preferences before closing. Without a phone it
 * sends the user back to VerifyActivity instead. Focus changes on each password field toggle its
 * clear button and input background, and each clear button empties its field.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

	private Button btnRegister;
	private TextView xbtnTitleLeft;
	private TextView txTitle;
	private LinearLayout lltPass, lltSurePass;
	private EditText edtPass, edtSurePass;
	private ImageView ibtnEmpty, ibtnEmpty02;
	
	/**
	 * Kept in a field rather than a local so the response callback can still read the confirmed
	 * password when saving it.
	 */
	private String surepass;
	/**
	 * Null when the screen was opened without a "phone" extra; register then returns to
	 * verification.
	 */
	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		phone = getIntent().getStringExtra("phone");
		
		setContentView(R.layout.activity_register);
		
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		lltPass = (LinearLayout) findViewById(R.id.llt_pass);
		lltSurePass = (LinearLayout) findViewById(R.id.llt_sure_pass);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtSurePass = (EditText) findViewById(R.id.edt_sure_pass);
		ibtnEmpty = (ImageView) findViewById(R.id.ibtn_empty);
		ibtnEmpty02 = (ImageView) findViewById(R.id.ibtn_empty02);
	}

	@Override
	protected void setListener() {
		btnRegister.setOnClickListener(this);
		xbtnTitleLeft.setOnClickListener(this);
		edtPass.setOnFocusChangeListener(this);
		edtSurePass.setOnFocusChangeListener(this);
		ibtnEmpty.setOnClickListener(this);
		ibtnEmpty02.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText("注册");
	}
	
	private void register(){
		if(phone == null){
			StartingActivty(VerifyActivity.class);
			finish();
		}else{
			String pass = edtPass.getText().toString() ;
			surepass = edtSurePass.getText().toString();
			
			// The checks run in order: both fields filled, both at least 6 characters, then equal.
			// Each failure shows a message and stops before any request; for example "12345" fails
			// the length check even when both fields match.
			if(StringUtils.isEmpty(pass) || StringUtils.isEmpty(surepass)){ ToastUtils.show(this, "密码不能为空！"); return; }
			if(pass.length() < 6 || surepass.length() < 6){
				ToastUtils.show(this, "密码不能少于6位！");
				return;
			}
			if(!pass.equals(surepass)){ 
				ToastUtils.show(this, "两次密码不一致，请重新输入！"); 
				// Only a mismatch clears both fields, so the user must type both again.
				edtPass.setText("");
				edtSurePass.setText("");
				return;
			}
			
			String url = "http://203.0.113.10/longfor/service/userRegister.action";
			Log.d("url", url);
			
			RequestParams requestParams = new RequestParams();
			requestParams.put("mobilephone", phone);
			// Sends the confirmed password, which equals pass after the check above.
			requestParams.put("pwd", surepass);
			
			ResponseHandler responseHandler = new ResponseHandler(RegisterActivity.this, "注册中") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.d("response:", response.toString());
					try {
						// "0" is success, and the phone and password are stored for later login.
						// Both branches finish, so a rejected registration also closes the screen
						// after showing the server's message.
						if("0".equals(response.getString("code"))){
							ToastUtils.show(RegisterActivity.this, "恭喜你注册成功！");
							SharedPreferencesUtils.setStringPreferences("login", "login.phone", phone);
							SharedPreferencesUtils.setStringPreferences("login", "login.pass", surepass);
							finish();
						}else{
							ToastUtils.show(RegisterActivity.this, response.getString("message"));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A network failure only shows a message and leaves the screen open for
					// another try.
					ToastUtils.show(RegisterActivity.this, "网络不给力哦，请检查网络！");
				}
			};
			HttpUtils.post(this, url, requestParams, responseHandler);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_register:
			hideKeyBoard();
			register();
			break;
		case R.id.ibtn_empty:
			edtPass.setText("");
			break;
		case R.id.ibtn_empty02:
			edtSurePass.setText("");
			break;
		case R.id.xbtn_title_left:
			hideKeyBoard();
			// Back opens VerifyActivity explicitly before finishing, rather than only closing this
			// screen.
			StartingActivty(VerifyActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean state) {
		switch (v.getId()) {
		case R.id.edt_pass:
			// state is true when the field gains focus, so a clear button is visible only while
			// its own field is focused.
			if(state){
				ibtnEmpty.setVisibility(View.VISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_sel);
			}else{
				ibtnEmpty.setVisibility(View.INVISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		case R.id.edt_sure_pass:
			if(state){
				ibtnEmpty02.setVisibility(View.VISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_sel);
			}else{
				ibtnEmpty02.setVisibility(View.INVISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;

		default:
			break;
		}
	}

}
