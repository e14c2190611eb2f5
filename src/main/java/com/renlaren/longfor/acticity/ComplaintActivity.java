/*
 * Text submission screen for complaints, and through FeedBackActivity for feedback. A subclass
 * constructor overwrites the protected title, service and success fields. onCreate resolves userId
 * and salesId before building the view. The send button hides the keyboard, then posts userId,
 * salesId and the trimmed content to the endpoint named by service. A response code of "0" shows
 * the success text and closes the screen; any other code shows the server's message.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * 投诉销售顾问（意见反馈 FeedBackActivity 共用此页面）
 */
public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

	private TextView xbtnTitleLeft, txTitle;
	private EditText edtContent;
	private Button btnSend;

	private String userId = null;
	private String salesId = null;
	/** 标题、提交的服务、成功提示 */
	protected String title = "投诉", service = "complaint", success = "投诉成功！";

	/**
	 * By the time this runs, any subclass constructor has already overwritten title, service and
	 * success, so initValue and complaint() see the subclass values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hasExtra is checked rather than the value, so an explicit userId extra wins over the
		// saved login id; with neither present, SharedPreferencesUtils returns its "" default.
		userId = getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId")
				: SharedPreferencesUtils.getStringPreferences("login", "login.userid");
		// salesId is null when the intent carries no salesId extra.
		salesId = getIntent().getStringExtra("salesId");
		setContentView(R.layout.activity_complaint);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		edtContent = (EditText) findViewById(R.id.edt_content);
		btnSend = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText(title);
	}

	/**
	 * 提交投诉或反馈
	 */
	private void complaint() {
		// The text is trimmed first, so input made only of spaces counts as empty and no request
		// is sent.
		String content = edtContent.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			ToastUtils.show(this, "内容不能为空！");
			return;
		}

		// The path comes from service: "complaint" ends in complaint.action and "feedback" ends in
		// feedback.action.
		String url = "http://203.0.113.10/longfor/service/" + service + ".action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("salesId", salesId);
		requestParams.put("content", content);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "提交中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The base handler runs first, then the JSON body is inspected.
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					// If the code or message key is missing, a JSONException is thrown and only
					// printed, so the user sees nothing.
					if ("0".equals(response.getString("code"))) {
						ToastUtils.show(ComplaintActivity.this, success);
						finish();
					} else {
						ToastUtils.show(ComplaintActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Any transport or HTTP failure shows one generic message and leaves the screen
				// open, so the content can be sent again.
				ToastUtils.show(ComplaintActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			hideKeyBoard();
			finish();
			break;
		case R.id.btn_send:
			hideKeyBoard();
			complaint();
			break;
		}
	}
}
