/*
 * Resets the password for the phone number passed in the launching intent's "phone" extra. The
 * screen reuses the registration layout, relabelling its title and button. onCreate runs init,
 * setListener and initValue in that order, because the listeners and texts need the views that
 * init looks up. Clicking the button validates the two password fields and posts the confirmed
 * value to the reset service. A reply with code "0" stores the new password in the "login"
 * preferences and closes the screen. Focus changes swap each input's background and show or hide
 * its clear icon.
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

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView xbtnTitleLeft,txTitle;
	private Button btnRegister;
	private EditText edtPass,edtSurePass;
	private LinearLayout lltPass,lltSurePass;
	private ImageView ibtnEmpty,ibtnEmpty02;
	
	/**
	 * Null when the activity was started without the "phone" extra; resetPwd then goes to
	 * VerifyActivity instead of posting.
	 */
	private String phone=null;
	/**
	 * Kept as a field rather than a local so the asynchronous success callback saves exactly the
	 * value that was sent.
	 */
	private String surepass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views are built; getStringExtra yields null when the extra is absent.
		phone=getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_register);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft=(TextView) this.findViewById(R.id.xbtn_title_left);
		txTitle=(TextView) this.findViewById(R.id.tx_title);
		
		btnRegister=(Button) this.findViewById(R.id.btn_register);
		
		lltPass=(LinearLayout) this.findViewById(R.id.llt_pass);
		lltSurePass=(LinearLayout) this.findViewById(R.id.llt_sure_pass);
		
		edtPass=(EditText) this.findViewById(R.id.edt_pass);
		edtSurePass=(EditText) this.findViewById(R.id.edt_sure_pass);
		
		ibtnEmpty=(ImageView) this.findViewById(R.id.ibtn_empty);
		ibtnEmpty02=(ImageView) this.findViewById(R.id.ibtn_empty02);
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
		
		// The title's left button is made visible with an empty label, so it acts only as a back
		// control here.
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		
		txTitle.setText("忘记密码");
		btnRegister.setText("重置");
		
	}


	/**
	 * 重置密码
	 */
	private void resetPwd(){
		// Without a phone number the request has no account to name, so the user is sent to
		// verification and this screen ends.
		if(phone==null){
			StartingActivty(VerifyActivity.class);
			finish();
		}else{
			String pass=edtPass.getText().toString();
			surepass=edtSurePass.getText().toString();
			// Checks run in order: empty, then shorter than 6, then mismatch, and the first
			// failing one shows its toast; for example "12345" and "123456" stop at the length
			// check.
			if(StringUtils.isEmpty(pass) || StringUtils.isEmpty(surepass)){
				ToastUtils.show(ForgetPassActivity.this, "密码不能为空！");
			}else if(pass.length()<6 || surepass.length()<6){
				ToastUtils.show(ForgetPassActivity.this, "密码不能少于6位！");
			}else if(!pass.equals(surepass)){
				ToastUtils.show(ForgetPassActivity.this, "两次密码不一致，请重新输入！");
				// Only a mismatch clears both fields; empty or short input is left in place for
				// editing.
				edtPass.setText("");
				edtSurePass.setText("");
			}else{
				String url="http://203.0.113.10/longfor/service/resetPwd.action";
				Log.d("url", url);
				RequestParams requestParams = new RequestParams();
				// At this point pass equals surepass, so the value sent as newPwd is the one both
				// fields agree on.
				requestParams.put("mobilephone", phone);
				requestParams.put("newPwd", surepass);
				ResponseHandler responseHandler = new ResponseHandler(ForgetPassActivity.this,"重置中"){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d("response:", response.toString());
						try {
							 // The code is compared as the string "0"; any other code shows the
							 // server's message, and a missing key throws JSONException, which is
							 // only printed and leaves the screen open.
							 if("0".equals(response.getString("code"))){
								// Saved under "login.pass" so the stored login password follows
								// the reset.
								SharedPreferencesUtils.setStringPreferences("login", "login.pass", surepass);
								ForgetPassActivity.this.finish();
								ToastUtils.show(ForgetPassActivity.this, "重置成功！");
							 }else{
								ToastUtils.show(ForgetPassActivity.this, response.getString("message"));
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Any request failure shows a generic toast and keeps the screen open, so
						// the user can retry.
						ToastUtils.show(ForgetPassActivity.this, "通信失败！");
					}
				};
				
				HttpUtils.post(ForgetPassActivity.this, url, requestParams, responseHandler);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.xbtn_title_left:
			// The keyboard is hidden before the screen is replaced by PassVerifyActivity and
			// finished.
			hideKeyBoard();
			StartingActivty(PassVerifyActivity.class);
			finish();
			break;
		case R.id.btn_register:
			// Hiding the keyboard first lets the validation toast or progress display appear
			// unobstructed.
			hideKeyBoard();
			resetPwd();
			break;
		case R.id.ibtn_empty:
			edtPass.setText("");
			break;
		case R.id.ibtn_empty02:
			edtSurePass.setText("");
			break;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		switch(v.getId()){
		case R.id.edt_pass:
			// The focused field gets the selected background and its clear icon; losing focus
			// reverts both, so only the active field shows a clear button.
			if(hasFocus){
				ibtnEmpty.setVisibility(View.VISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_sel);
			}else{
				ibtnEmpty.setVisibility(View.INVISIBLE);
				lltPass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		case R.id.edt_sure_pass:
			if(hasFocus){
				ibtnEmpty02.setVisibility(View.VISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_sel);
			}else{
				ibtnEmpty02.setVisibility(View.INVISIBLE);
				lltSurePass.setBackgroundResource(R.drawable.bg_input_nor);
			}
			break;
		}
		
	}

}
