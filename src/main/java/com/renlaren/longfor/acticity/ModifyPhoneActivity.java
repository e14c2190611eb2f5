/*
 * Lets a signed-in user replace their phone number in three server steps driven by the buttons.
 * The verify-code button requests an SMS code and starts a sixty-second lockout timer. The save
 * button submits the number and code for checking, and a successful check posts message 1 to
 * handler, which calls modifyPhone to submit the change. The user id is read from the "login"
 * preferences in onCreate, and modifyPhone writes the new number back there on success. Each
 * request treats a response "code" of "0" as success and otherwise shows the server's "message".
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Read once in onCreate; if it is empty, modifyPhone returns without a request or a message,
     * so a verified code leads nowhere.
     */
    private String userId = null; // 用户id
    private TextView xbtnTitleLeft; // 标题返回
    private TextView txTitle; // 标题
    private Button btnSure; // 保存

    private LinearLayout lltPhone; // 电话输入框重获焦点获取背景
    private LinearLayout lltVerify;  // 验证码输入框重获焦点获取背景

    private EditText edtPhone; // 电话
    private EditText edtVerify; // 验证码
    private ImageView ibtnEmpty; // 清空
    private Button btnVerify; // 验证码
    private TextView txPhone;  // 亮哦员的电话号码

    /**
     * Locks btnVerify for one minute after a send request; created in initValue and cancelled in
     * onDestroy.
     */
    private TimeCount time;

    /**
     * Set by verifyCode and sendVerifyCode from the input; modifyPhone does not use it and reads
     * the field again into its own local variable.
     */
    private String phone;
    private String yphone = null;  // 原来的电话
    
    /**
     * The field is set up when the activity is constructed, so this handler runs on the main
     * thread. modifyPhone runs from a queued message rather than inside the verify callback.
     * Message 1 is the only value handled; any other what is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    modifyPhone();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = SharedPreferencesUtils
                .getStringPreferences("login", "login.userid");
        setContentView(R.layout.activity_change_phone);
        init();
        setListener();
        // Order matters: init finds the views that setListener and initValue then use, so calling
        // either one first would hit null fields.
        initValue();
    }

    @Override
    protected void init() {
        xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
        txTitle = (TextView) findViewById(R.id.tx_title);
        btnSure = (Button) findViewById(R.id.btn_sure);

        lltPhone = (LinearLayout) findViewById(R.id.llt_phone);
        lltVerify = (LinearLayout) findViewById(R.id.llt_verify);

        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtVerify = (EditText) findViewById(R.id.edt_verify);

        ibtnEmpty = (ImageView) findViewById(R.id.ibtn_empty);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        txPhone = (TextView) findViewById(R.id.tx_phone);
    }

    @Override
    protected void setListener() {
        btnSure.setOnClickListener(this);
        xbtnTitleLeft.setOnClickListener(this);
        edtPhone.setOnFocusChangeListener(this);
        edtVerify.setOnFocusChangeListener(this);
        ibtnEmpty.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
    }

    @Override
    protected void initValue() {
        xbtnTitleLeft.setVisibility(View.VISIBLE);
        xbtnTitleLeft.setText("");
        txTitle.setText("修改手机号码");

        // 60000 ms in total with a tick every 1000 ms, so the verify button shows a whole-second
        // countdown for one minute.
        time = new TimeCount(60000, 1000);
    }

    /**
     * 验证码验证 
     */
    private void verifyCode() {
        // Validates locally before any request: the phone must be non-empty and pass
        // StringUtils.isPhoneNumber, then the code must be non-empty; either failure shows a toast
        // and sends nothing.
        phone = edtPhone.getText().toString();
        String verifyCode = edtVerify.getText().toString();
        
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号！");
            return;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.show(this, "验证码不能为空！");
            return;
        }

        String url = "http://203.0.113.10/longfor/service/verifyCode.action";
        Log.d("url:", url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobilephone", phone);
        requestParams.put("verifyCode", verifyCode);
        
        ResponseHandler responseHandler = new ResponseHandler(this, "验证中") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response:", response.toString());
                try {
                    String code = response.getString("code");
                    // Only code "0" moves on to the change request, which is started through
                    // handler rather than called directly.
                    if ("0".equals(code)) {  // 验证成功
                        ToastUtils.show(ModifyPhoneActivity.this, "验证成功！");
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.show(ModifyPhoneActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtils.show(ModifyPhoneActivity.this, "通信失败！");
            }
        };
        HttpUtils.post(this, url, requestParams, responseHandler);
    }
    
    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        phone = edtPhone.getText().toString();
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号！");
            return;
        }
        
        // The countdown starts before the request is posted, so the button stays locked for the
        // full minute whether the send succeeds or fails.
        time.start();
        String url = "http://203.0.113.10/longfor/service/sendVerCode.action";
        Log.d("url:", url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobilephone", phone);
        Log.d("requestParams:", requestParams.toString());
        
        ResponseHandler responseHandler = new ResponseHandler(this, "发送中") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response:", response.toString());
                try {
                    // Success shows nothing beyond the running countdown; only a non-"0" code
                    // produces a toast with the server's message.
                    if (!"0".equals(response.getString("code"))) {
                        ToastUtils.show(ModifyPhoneActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtils.show(ModifyPhoneActivity.this, "通信失败！");
            }
        };
        HttpUtils.post(this, url, requestParams, responseHandler);
    }

    
    /**
     * 修改手机号码
     */
    private void modifyPhone() {
        // Without a stored user id the method returns silently, after verifyCode has already shown
        // its success toast.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        // Reads the input again at this moment, so the number sent is whatever the field holds
        // now, checked with the same format test as in verifyCode.
        String phone = edtPhone.getText().toString();
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号码！");
            return;
        }

        String url = "http://203.0.113.10/longfor/service/changeUserPhoneNo.action";
        Log.d("url", url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("newPhoneNo", phone);
        Log.d("requestParams", requestParams.toString());

        ResponseHandler responseHandler = new ResponseHandler(this, "修改中") {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response:", response.toString());
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {  // 修改成功,提示重新登录
                        // The saved phone is read from the field again inside the callback, not
                        // taken from the local phone captured when the request was built.
                        SharedPreferencesUtils.setStringPreferences("login", "login.phone", 
                                edtPhone.getText().toString());
                        // RESULT_OK tells the calling activity that the number changed; the toast
                        // then asks the user to sign in again.
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.show(ModifyPhoneActivity.this, "手机号码修改成功，请重新登录！");
                    } else {
                        ToastUtils.show(ModifyPhoneActivity.this, response.getString("message"));
                        // A rejected change also closes the screen but sets no result, so the
                        // caller sees RESULT_CANCELED.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                ToastUtils.show(ModifyPhoneActivity.this, "通信失败！");
            }
        };
        HttpUtils.post(this, url, requestParams, responseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Empties only the phone field; the verify code field is kept.
        case R.id.ibtn_empty:
            edtPhone.setText("");
            break;
        case R.id.btn_sure:  // 保存
            hideKeyBoard();
            verifyCode();
            break;
        case R.id.btn_verify:  //验证码
            hideKeyBoard();
            sendVerifyCode();
            break;
        case R.id.xbtn_title_left: // 返回
            hideKeyBoard();
            finish();
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean state) {
        switch (v.getId()) {
        case R.id.edt_phone:
            if (state) {
                ibtnEmpty.setVisibility(View.VISIBLE);
                lltPhone.setBackgroundResource(R.drawable.bg_input_sel);
            } else {
                ibtnEmpty.setVisibility(View.INVISIBLE);
                lltPhone.setBackgroundResource(R.drawable.bg_input_nor);
            }
            break;
            
        case R.id.edt_verify:
            if (state) {
                lltVerify.setBackgroundResource(R.drawable.bg_input_sel);
            } else {
                lltVerify.setBackgroundResource(R.drawable.bg_input_nor);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch
        // btnVerify after the activity is gone.
        time.cancel();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // After the minute the label changes to the retry text and the button accepts clicks
            // again.
            btnVerify.setText("重新验证");
            btnVerify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            // Each tick keeps the button unclickable and shows the whole seconds left by integer
            // division; for example, 42500 ms gives "42秒".
            btnVerify.setClickable(false);
            btnVerify.setText(millisUntilFinished / 1000 + "秒");
        }
    }  
}
