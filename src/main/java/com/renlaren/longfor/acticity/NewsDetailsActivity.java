/*
 * Detail screen with two modes chosen by the intent. When there is an adUrl extra, that page loads
 * in the WebView and the text views are hidden. Otherwise the id extra is posted to getInfoDetail,
 * and the returned title, date and content fill the text views. The title extra is shown straight
 * away, so the heading is not empty while the request runs.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * 动态详情（资讯详情，或广告链接）
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView xbtnTitleLeft, txTitle;
	private TextView txName, txTime, txContent;
	private WebView webview;

	private String adUrl = null;
	private String id = null;
	private String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// adUrl alone decides the mode in initValue; id and title are used only when adUrl is
		// null.
		adUrl = getIntent().getStringExtra("adUrl");
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_news_details);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		txName = (TextView) findViewById(R.id.tx_name);
		txTime = (TextView) findViewById(R.id.tx_time);
		txContent = (TextView) findViewById(R.id.tx_content);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText("动态详情");

		// An empty but non-null adUrl still picks the WebView branch.
		if (adUrl != null) {// 广告链接
			txName.setVisibility(View.GONE);
			txTime.setVisibility(View.GONE);
			txContent.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
			// handing it to an outside browser.
			webview.setWebViewClient(new WebViewClient());
			Log.d("url", adUrl);
			webview.loadUrl(adUrl);
		} else {// 资讯详情
			webview.setVisibility(View.GONE);
			// This text comes from the list and is replaced by infoTitle when the request
			// succeeds.
			txName.setText(title);
			getInfoDetail();
		}
	}

	/**
	 * 获取资讯详情
	 */
	private void getInfoDetail() {
		String url = "http://203.0.113.10/longfor/service/getInfoDetail.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", id);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					// On code "0", info must carry infoTitle, publicDate and infoContent. A
					// missing key throws JSONException after any earlier fields have already been
					// set.
					if ("0".equals(response.getString("code"))) {
						JSONObject object = response.getJSONObject("info");
						txName.setText(object.getString("infoTitle"));
						txTime.setText(object.getString("publicDate"));
						txContent.setText(object.getString("infoContent"));
					} else {
						ToastUtils.show(NewsDetailsActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The screen stays open, showing only the title passed in.
				ToastUtils.show(NewsDetailsActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			finish();
			break;
		}
	}
}
