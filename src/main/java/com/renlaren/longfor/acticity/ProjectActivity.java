/*
 * Shows a paged list of projects fetched over HTTP and opens a detail screen for a tapped row.
 * onCreate finds the views, wires the listeners, then initValue builds the empty list and adapter
 * and requests page 1. Pull-to-refresh resets to page 1 and load-more asks for the next page, both
 * through getProjectList. Each response appends parsed rows to projectInfos, which the adapter
 * shows, and stopXList then compares the shown row count with the server's totalCount to decide
 * whether more pages can be pulled. Tapping a row passes that row's raw JSON to
 * ProjectDetailsActivity.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.ProjectAdapter;
import com.renlaren.longfor.bean.ProjectInfo;
import com.renlaren.longfor.utils.DateUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.ToastUtils;
import com.renlaren.longfor.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView xbtnTitleLeft;
	private TextView txTitle;
	
	private XListView listProject;
	/**
	 * Backing list shared with pAdapter. Responses append to it and onRefresh clears it, so the
	 * adapter must be notified after each change.
	 */
	private List<ProjectInfo> projectInfos;
	private ProjectAdapter pAdapter = null;
	/**
	 * 1-based page number sent as pageNumber; the page size is fixed at 10.
	 */
	private int mPageIndex = 1;
	/**
	 * Last total reported by the server. It is kept across requests, so a failed call still limits
	 * load-more by the previous total.
	 */
	private int totalCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		
		listProject = (XListView) findViewById(R.id.list_project);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
		listProject.setOnItemClickListener(this);
		listProject.setXListViewListener(this);
	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		txTitle.setText("项目介绍");
		
		projectInfos = new ArrayList<ProjectInfo>();
		if(pAdapter == null){
			pAdapter = new ProjectAdapter(this, projectInfos);
			listProject.setAdapter(pAdapter);
		}
		
		listProject.setPullLoadEnable(true);
		listProject.setPullRefreshEnable(true);
		
		getProjectList();
	}
	
	private void getProjectList(){
		
		String url = "http://203.0.113.10/longfor/service/getProjectList.action";
		Log.d("url", url);
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("pageNumber", mPageIndex);
		requestParams.put("pageSize", 10);
		Log.d("requestParams", requestParams.toString());
		
		ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					// A code of "0" marks success. Any other code shows the server's message and
					// leaves the list unchanged.
					if("0".equals(response.getString("code"))){
						totalCount = response.getInt("totalCount");
						// org.json's isNull is true for a missing or null key, so either case is
						// treated as an empty page.
						JSONArray jsonArray = response.isNull("projectInfoSet") ? new JSONArray() : response.getJSONArray("projectInfoSet");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject object = jsonArray.getJSONObject(i);
							ProjectInfo projectInfo = new ProjectInfo();
							// The whole object is kept as text so the detail screen can parse it
							// again.
							projectInfo.json = object.toString();
							projectInfo.id = object.getString("id");
							projectInfo.projectAddress = object.getString("projectAddress");
							projectInfo.projectDesc = object.getString("projectDesc");
							projectInfo.projectName = object.getString("projectName");
							projectInfo.projectPic = object.getString("projectPic");
							projectInfo.saleAddress = object.getString("saleAddress");
							projectInfo.saleTelephone = object.getString("saleTelephone");
							projectInfo.projectType = object.getString("projectType");
							projectInfo.state = object.getString("state");
							projectInfos.add(projectInfo);
						}
					}else ToastUtils.show(ProjectActivity.this, response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so rows added before the failing key still appear
				// and the pull indicators always stop.
				pAdapter.notifyDataSetChanged();
				stopXList(totalCount);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(ProjectActivity.this, "通信失败！");
				pAdapter.notifyDataSetChanged();
				stopXList(totalCount);
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}
	
	@Override
	public void onRefresh() {
		// Resets the page and clears the rows before the request. The emptied list is only shown
		// when the response calls notifyDataSetChanged.
		mPageIndex = 1;
		projectInfos.clear();
		getProjectList();
	}

	@Override
	public void onLoadMore() {
		mPageIndex++;
		getProjectList();
	}
	
	public void stopXList(long itemTotal){
		if(listProject != null){
			
			listProject.stopRefresh();
			listProject.stopLoadMore();
			if(listProject.getAdapter() != null){
				// the adapter count includes the list's header and footer views
				int count = listProject.getAdapter().getCount() - 2;
				// The no-data footer appears only when the server reports zero and no rows are
				// shown.
				if(itemTotal == 0L && count == 0) listProject.getFooterView().setNoData();
				else listProject.getFooterView().setHaveData();
				// For example, with totalCount 25: after page 1 count is 10 < 25, so load-more
				// stays on; after page 3 count is 25, so it is turned off.
				if(count < itemTotal) listProject.setPullLoadEnable(true);
				else listProject.setPullLoadEnable(false);
			}
			listProject.setRefreshTime(DateUtils.getDate());
		}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts 1 because position 0 is the list header, so a tap at position 1 maps to
		// projectInfos index 0.
		StartingActivty(ProjectDetailsActivity.class, "json", projectInfos.get(position - 1).json);
	}

}
