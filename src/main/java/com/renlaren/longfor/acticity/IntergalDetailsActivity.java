/*
 * Lists the user's point history for the user id stored in the "login" preferences. The "score"
 * extra is handed to the adapter when it is built. getUserScoreDetails fetches all entries in a
 * single request, and each successful reply replaces the list contents in place. The adapter,
 * built once over that list, is then notified. Only pull-to-refresh is active; load-more is
 * disabled and its footer removed, so onLoadMore is never needed.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.IntergalDetailsAdapter;
import com.renlaren.longfor.bean.ScoreDetail;
import com.renlaren.longfor.utils.DateUtils;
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

public class IntergalDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView xbtnTitleLeft,txTitle;
	private XListView listIntergalDetails;
	
	private IntergalDetailsAdapter idAdapter=null;
	private String userId=null;
	private List<ScoreDetail> scoreDetails;
	/**
	 * Zero when the extra is missing; it is passed to the adapter only at construction.
	 */
	private int score;//总积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initValue runs, because the adapter is built there with this value.
		score=getIntent().getIntExtra("score", 0);
		setContentView(R.layout.activity_integral_details);
		
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft=(TextView) this.findViewById(R.id.xbtn_title_left);
		txTitle=(TextView) this.findViewById(R.id.tx_title);
		listIntergalDetails=(XListView) this.findViewById(R.id.list_integral_details);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
		listIntergalDetails.setXListViewListener(this);
	}

	@Override
	protected void initValue() {
		// Created before the adapter, which keeps this same list object.
		scoreDetails=new ArrayList<ScoreDetail>();
		
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText("积分明细");
		
		if(idAdapter==null){
			idAdapter=new IntergalDetailsAdapter(this, scoreDetails, score);
			listIntergalDetails.setAdapter(idAdapter);
		}
		userId=SharedPreferencesUtils.getStringPreferences("login", "login.userid");
		
		listIntergalDetails.setPullLoadEnable(false);
		listIntergalDetails.setPullRefreshEnable(true);
		// With the footer removed and load-more off, no paging state is tracked, unlike the
		// product list.
		listIntergalDetails.removeFooterView(listIntergalDetails.getFooterView());//移除加载更多
		
		getUserScoreDetails();
		
	}
	
	/**
	 * 获取用户积分明细
	 */
	private void getUserScoreDetails(){
		String url="http://203.0.113.10/longfor/service/getUserScoreDetails.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this,"加载中"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if("0".equals(response.getString("code"))){
						
						// Cleared only on a "0" code, so a failed refresh keeps the entries
						// already shown.
						scoreDetails.clear();
						JSONArray jsonArray=response.getJSONArray("scoreDetailSet");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object=jsonArray.getJSONObject(i);
							ScoreDetail scoreDetail=new ScoreDetail();
							scoreDetail.remarks=object.getString("remarks");
							scoreDetail.score=object.getInt("score");
							scoreDetail.scoreTime=object.getString("scoreTime");
							scoreDetail.scoreType=object.getString("scoreType");
							scoreDetails.add(scoreDetail);
						}
						// Notified once after the loop, so the list redraws with the whole history
						// at once.
						idAdapter.notifyDataSetChanged();
						/**停止刷新事件**/
						listIntergalDetails.stopRefresh();
						listIntergalDetails.stopLoadMore();
						listIntergalDetails.setRefreshTime(DateUtils.getDate());
					}else{
						ToastUtils.show(IntergalDetailsActivity.this,  response.getString("message"));
						// An error code stops only the refresh indicator; load-more is never
						// active on this screen.
						listIntergalDetails.stopRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(IntergalDetailsActivity.this, "通信失败！");
				listIntergalDetails.stopRefresh();
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.xbtn_title_left:
			finish();
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		// Each refresh re-fetches the full history rather than a page.
		getUserScoreDetails();
	}

	@Override
	public void onLoadMore() {
	}

}
