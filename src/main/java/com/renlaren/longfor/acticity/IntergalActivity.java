/*
 * Shows the user's point balance and a paged list of redeemable products, and lets the user redeem
 * one. initValue creates the products list and its adapter, reads the user id from the "login"
 * preferences, then requests the score and the first page. getProductList appends each page to the
 * same list, and stopXList uses the server's totalCount to decide whether more pages can be
 * pulled. Pull-to-refresh resets to page 1 and clears the list, and pull-to-load moves to the next
 * page. A redeem click is checked against the cached score, confirmed in a dialog, then posted by
 * redeem.
 */
package com.renlaren.longfor.acticity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.IntegralAdapter;
import com.renlaren.longfor.bean.Product;
import com.renlaren.longfor.utils.CustomDialog;
import com.renlaren.longfor.utils.DateUtils;
import com.renlaren.longfor.utils.DialogUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.renlaren.longfor.xlistview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntergalActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView xbtnTitleLeft,txTitle,txIntegral;
	private TextView xbtnJdetails;
	private XListView listIntegral;
	private CustomDialog.Builder ibuilder;

	/**
	 * Built once over the products list, so products must be changed in place, never replaced, for
	 * the adapter to see new rows.
	 */
	private IntegralAdapter iAdapter=null;
	private String userId=null;
	private List<Product> products;
	
	/**
	 * One-based page number sent as pageNumber; reset by onRefresh and advanced by onLoadMore.
	 */
	private int mPageIndex=1;
	/**
	 * Server-reported product total, compared in stopXList; it keeps its last value when a request
	 * fails.
	 */
	private int totalCount=0;
	/**
	 * Latest balance, 0 until getUserScore succeeds, so an earlier redeem click on any product
	 * costing points is refused locally; also passed to the details screen.
	 */
	private int score=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft=(TextView) this.findViewById(R.id.xbtn_title_left);
		txTitle=(TextView) this.findViewById(R.id.tx_title);
		listIntegral=(XListView) this.findViewById(R.id.list_integral);
		txIntegral=(TextView) this.findViewById(R.id.tx_integral);
		xbtnJdetails=(TextView) this.findViewById(R.id.btn_J_details);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
		xbtnJdetails.setOnClickListener(this);
		listIntegral.setXListViewListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		txTitle.setText("积分礼品");
		
		products=new ArrayList<Product>();
		// The null check binds the adapter only once, even if initValue runs again.
		if(iAdapter==null){
			iAdapter=new IntegralAdapter(this, products);
			listIntegral.setAdapter(iAdapter);
		}
		// Sent as-is in the score and redeem requests, even when no id has been stored.
		userId=SharedPreferencesUtils.getStringPreferences("login", "login.userid");
		
		listIntegral.setPullRefreshEnable(true);
		listIntegral.setPullLoadEnable(true);
		
		// The two requests are independent and their replies may arrive in either order.
		getUserScore();
		getProductList();
		
	}

	
	/**
	 * 获取用户积分
	 */
	private void getUserScore(){
		String url="http://203.0.113.10/longfor/service/getUserScore.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if("0".equals(response.getString("code"))){
						// A missing or non-integer score throws JSONException, which is only
						// printed, leaving the previous balance shown.
						score=response.getInt("score");
						txIntegral.setText(score+"分");
					}else{
						ToastUtils.show(IntergalActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(IntergalActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	
	/**
	 * 获取积分商城列表
	 */
	private void getProductList(){
		String url="http://203.0.113.10/longfor/service/getProductList.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		// Pages hold 20 items, so the count loaded after page n is at most 20·n.
		requestParams.put("pageNumber", mPageIndex);
		requestParams.put("pageSize", 20);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this,"加载中"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if("0".equals(response.getString("code"))){
						totalCount=response.getInt("totalCount");
						// A null or absent productSet counts as an empty page, while totalCount is
						// still updated.
						if(!response.isNull("productSet")){
							JSONArray jsonArray=response.getJSONArray("productSet");
							for (int i = 0; i < jsonArray.length(); i++) {
								// A product missing any field throws out of the loop; products
								// already added from that page stay in the list.
								JSONObject object=jsonArray.getJSONObject(i);
								Product product=new Product();
								product.id=object.getString("id");
								product.productCode=object.getString("productCode");
								product.productDesc=object.getString("productDesc");
								product.productName=object.getString("productName");
								product.productPic=object.getString("productPic");
								product.score=object.getInt("score");
								product.stockAmount=object.getInt("stockAmount");
								
								products.add(product);
							}
						}
					}else{
						ToastUtils.show(IntergalActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is notified and stopXList runs after both the success and error-code
				// paths, so the pull indicators always stop.
				iAdapter.notifyDataSetChanged();
				stopXList(totalCount);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(IntergalActivity.this, "通信失败！");
				// On failure the old totalCount is reused, so the load-more state follows the last
				// good reply.
				iAdapter.notifyDataSetChanged();
				stopXList(totalCount);
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	
	/**
	 * 兑换礼品
	 */
	private void redeem(String productId){
		String url="http://203.0.113.10/longfor/service/redeem.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("productId", productId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this,"兑换中"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if("0".equals(response.getString("code"))){
						ToastUtils.show(IntergalActivity.this, "礼品兑换成功");
					}else{
						ToastUtils.show(IntergalActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(IntergalActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	
	/**
	 * Stops both pull indicators, then sets the footer and load-more state by comparing the loaded
	 * row count with total, and stamps the refresh time.
	 */
	public void stopXList(long total) {
		if(listIntegral!=null){
			listIntegral.stopRefresh();
			listIntegral.stopLoadMore();
			if(listIntegral.getAdapter()!=null){
				// Two is subtracted from the adapter count before comparing; for example, a count
				// of 22 gives 20 loaded products, and with total 45 loading stays enabled, while
				// at 45 loaded it is turned off.
				int length=listIntegral.getAdapter().getCount()-2;
				// The no-data footer appears only when both the server total and the loaded count
				// are zero.
				if(total==0&&length==0){
					listIntegral.getFooterView().setNoData();
				}else{
					listIntegral.getFooterView().setHaveData();
				}
				if(length<total){
					listIntegral.setPullLoadEnable(true);
				}else{
					listIntegral.setPullLoadEnable(false);
				}
			}
			// The time is stamped even after a failed request, since every handler path calls
			// stopXList.
			listIntegral.setRefreshTime(DateUtils.getDate());
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.xbtn_title_left:
			finish();
			break;
		case R.id.btn_J_details:
			Intent intent=new Intent();
			intent.setClass(IntergalActivity.this, IntergalDetailsActivity.class);
			intent.putExtra("score", score);
			startActivity(intent);
			
			break;
		case R.id.btn_dh:
			// The clicked view's tag is cast to Integer as the row index into products; it is
			// final so the dialog listener can capture it.
			final int position=(Integer)v.getTag();
			// The check uses the cached score, so it is refused locally whenever the product costs
			// more than the last loaded balance.
			if(products.get(position).score>score){
				ToastUtils.show(this, "你当前的积分不足！");
			}else{
				ibuilder=DialogUtils.doubleuialert(this, "确认兑换？", "名称："+products.get(position).productName, "积分："+products.get(position).score);
				ibuilder.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Redeeming does not reload the score or the list here; the success path
						// only shows a toast.
						redeem(products.get(position).id);
						dialog.dismiss();
					}
				});
				ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ibuilder.create().show();
			}
			
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		// The list is cleared before the request, so it stays empty until the first page arrives.
		mPageIndex=1;
		products.clear();
		getProductList();
	}

	@Override
	public void onLoadMore() {
		// The index is advanced before the request, and a failed load leaves it advanced.
		mPageIndex++;
		getProductList();
	}

}
