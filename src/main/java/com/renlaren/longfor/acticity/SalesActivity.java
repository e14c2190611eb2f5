/*
 * Lists all sales advisers from the server and lets the user bind one to their account. initValue
 * sets up the adapter over sInfos, turns off load-more, removes the footer, then fetches the full
 * list; pull-to-refresh fetches it again. Tapping a row asks for confirmation in a two-button
 * dialog. Confirming posts the stored user id with that adviser's id. On success the shared
 * AppConfig.userInfo is updated and the screen finishes with RESULT_OK for its caller.
 */
package com.renlaren.longfor.acticity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlaren.longfor.AppConfig;
import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.SalesAdapter;
import com.renlaren.longfor.bean.SalesInfo;
import com.renlaren.longfor.utils.CustomDialog;
import com.renlaren.longfor.utils.DateUtils;
import com.renlaren.longfor.utils.DialogUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.renlaren.longfor.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private TextView xbtnTitleLeft;
	private TextView txTitle;
	
	private XListView listSales;
	private List<SalesInfo> sInfos;
	private SalesAdapter sAdapter = null;
	
	/**
	 * Read from the "login" preferences in onCreate and sent unchanged as userId in the binding
	 * request.
	 */
	private String userId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userId = SharedPreferencesUtils.getStringPreferences("login", "login.userid");
		
		setContentView(R.layout.activity_sales);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		listSales = (XListView) findViewById(R.id.list_sales);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
		listSales.setXListViewListener(this);
		listSales.setOnItemClickListener(this);
	}

	@Override
	protected void initValue() {
		
		sInfos = new ArrayList<SalesInfo>();
		
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText("我的顾问");
		
		if(sAdapter == null){
			sAdapter = new SalesAdapter(this, sInfos);
			listSales.setAdapter(sAdapter);
		}
		// The list is fetched whole, so paging is disabled and the footer removed; onLoadMore is
		// left empty to match.
		listSales.setPullLoadEnable(false);
		listSales.setPullRefreshEnable(true);
		listSales.removeFooterView(listSales.getFooterView());
		getAllSalesList();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getAllSalesList(){
		
		String url = "http://203.0.113.10/longfor/service/getAllSalesList.action";
		Log.d("url", url);
		// No parameters are sent; one request returns the whole adviser list.
		RequestParams requestParams = new RequestParams();
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				
				try {
					if("0".equals(response.getString("code"))){
						// Cleared only after a success code, so a rejected refresh keeps the rows
						// already shown.
						sInfos.clear();
						JSONArray jsonArray = response.isNull("salesSet") ? new JSONArray() : response.getJSONArray("salesSet");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject object = jsonArray.getJSONObject(i);
							SalesInfo salesInfo = new SalesInfo();
							salesInfo.code = object.getString("code");
							salesInfo.id = object.getString("id");
							salesInfo.icon = object.getString("icon");
							salesInfo.sex = object.getString("sex");
							salesInfo.introduction = object.getString("introduction");
							salesInfo.mobile = object.getString("mobile");
							salesInfo.salesName = object.getString("salesName");
							sInfos.add(salesInfo);
						}
						// The refresh time changes only when the list was actually replaced.
						listSales.setRefreshTime(DateUtils.getDate());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the indicators stop and any rows parsed before
				// the error are shown.
				sAdapter.notifyDataSetChanged();
				listSales.stopRefresh();
				listSales.stopLoadMore();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Only the refresh indicator is stopped; no message is shown.
				listSales.stopRefresh();
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	/**
	 * salesId is final so the response callback can record it after a successful bind.
	 */
	private void bindingSales(final String salesId){
		
		String url = "http://203.0.113.10/longfor/service/bindingSales.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("salesId", salesId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "绑定中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				
				try {
					if("0".equals(response.getString("code"))){
						// Records the binding in the shared user object without fetching the user
						// again.
						AppConfig.userInfo.salesId = salesId;
						AppConfig.userInfo.bindingSalesState = "0";
						ToastUtils.show(SalesActivity.this, "绑定成功！");
						// RESULT_OK tells a caller that started this screen for a result that the
						// binding succeeded.
						setResult(RESULT_OK);
						finish();
					}else{
						// A non-zero code keeps the screen open with the server's message, so
						// another adviser can be chosen.
						ToastUtils.show(SalesActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(SalesActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	@Override
	public void onRefresh() { getAllSalesList(); }

	@Override
	public void onLoadMore() {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Header offset: position 1 is sInfos index 0. The value is final so the dialog callback
		// can use it.
		final int tag = position - 1;
		
		CustomDialog.Builder ibuilder = DialogUtils.doubleuialert(this, "提示", "确定选择该销售顾问吗？", null);
		ibuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The bind request is sent only after confirmation, and the dialog is dismissed
				// first.
				bindingSales(sInfos.get(tag).id);
			}
		});
		ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog and sends nothing.
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}
}
