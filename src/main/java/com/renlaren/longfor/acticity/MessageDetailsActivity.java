/*
 * Shows one message's title, content and send time, fetched from a remote service. The message is
 * picked by the "relateId" and "id" intent extras, which MessageActivity's onItemClick supplies.
 * onCreate reads both extras before building the views, then runs init, setListener and initValue;
 * initValue starts the request.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailsActivity extends BaseActivity implements
		OnClickListener {
	private TextView xbtnTitleLeft, txTitle, txName, txTime, txContent;
	/**
	 * Both values come straight from the intent extras and are sent as-is; a missing extra gives
	 * null.
	 */
	private String relateId, messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.relateId = getIntent().getStringExtra("relateId");
		this.messageId = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_message_details);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		this.xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		this.txTitle = (TextView) findViewById(R.id.tx_title);
		this.txContent = (TextView) findViewById(R.id.tx_content);
		this.txName = (TextView) findViewById(R.id.tx_name);
		this.txTime = (TextView) findViewById(R.id.tx_time);
	}

	@Override
	protected void setListener() {
		this.xbtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		this.txTitle.setText("消息详情");
		this.xbtnTitleLeft.setVisibility(View.VISIBLE);
		getMessageDetail();
	}

	/**
	 * Posts relateId and messageId. On code "0" it reads the "msg" object: the title goes into
	 * txName and the time gets a label prefix. Otherwise it shows the server's message. All three
	 * fields are read before any setText, so a missing key throws JSONException and leaves every
	 * view unchanged.
	 */
	private void getMessageDetail() {
		String url = "http://203.0.113.10/app/service/getMessageDetail.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("relateId", relateId);
		requestParams.put("messageId", messageId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					String code = response.getString("code");
					if ("0".equals(code)) {
						JSONObject object = response.getJSONObject("msg");
						String content = object.getString("content");
						String createTime = object.getString("createTime");
						String title = object.getString("title");
						txContent.setText(content);
						txName.setText(title);
						txTime.setText("发送时间：" + createTime);
					} else {
						ToastUtils.show(MessageDetailsActivity.this,
								response.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(MessageDetailsActivity.this, "通信失败！");

			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	/**
	 * The title-bar back button is the only registered click source; it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			this.finish();
			break;
		}
	}
}
