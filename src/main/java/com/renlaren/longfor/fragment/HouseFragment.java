package com.renlaren.longfor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.LoanAdapter;
import com.renlaren.longfor.bean.HouseInfo;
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

public class HouseFragment extends Fragment implements XListView.IXListViewListener {
	private View mView;
	private TextView txTitle;
	private XListView nlistLoan;
	private ImageView ivNone;
	private LoanAdapter lAdapter = null;
	private List<HouseInfo> houseInfos;
	private String userId = null;
	private boolean isfrist = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_house, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setListener();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		txTitle = (TextView) mView.findViewById(R.id.tx_title);
		nlistLoan = (XListView) mView.findViewById(R.id.nlist_loan);
		ivNone = (ImageView) mView.findViewById(R.id.iv_none);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		nlistLoan.setXListViewListener(this);
	}

	/**
	 * 初始化值
	 */
	private void initValue() {
		txTitle.setText("我的房屋");
		userId = SharedPreferencesUtils.getStringPreferences("login",
				"login.userid");
		houseInfos = new ArrayList<HouseInfo>();
		if (lAdapter == null) {
			lAdapter = new LoanAdapter(getActivity(),houseInfos);
			nlistLoan.setAdapter(lAdapter);
		}
		nlistLoan.setPullLoadEnable(false);
		nlistLoan.setPullRefreshEnable(true);
		nlistLoan.removeFooterView(nlistLoan.getFooterView());
		getMyHouse();
	}

	/**
	 * 获取我的房源信息
	 */
	private void getMyHouse() {
		String url = "http://203.0.113.10/longfor/service/getMyHouse.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(getActivity(),
				"加载中") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						houseInfos.clear();
						if (!response.isNull("houseInfoSet")) {
							JSONArray jsonArray = response.getJSONArray("houseInfoSet");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									HouseInfo houseInfo = new HouseInfo();
									JSONObject object = jsonArray.getJSONObject(i);
									houseInfo.buyTime = object.getString("buyTime");
									houseInfo.deliverTime = object.getString("deliverTime");
									houseInfo.houseName = object.getString("houseName");
									houseInfo.loanAmount = object.getString("loanAmount");
									houseInfo.loanBank = object.getString("loanBank");
									houseInfo.loanState = object.getString("loanState");
									houseInfos.add(houseInfo);
								}
								nlistLoan.setRefreshTime(DateUtils.getDate());
								ivNone.setVisibility(View.GONE);
								nlistLoan.setPullRefreshEnable(true);
							} else {
								ivNone.setVisibility(View.VISIBLE);
								nlistLoan.setPullRefreshEnable(false);
							}
						}
						isfrist = true;
					} else {
						ToastUtils.show(getActivity(),
								response.getString("message"));
						isfrist = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lAdapter.notifyDataSetChanged();
				nlistLoan.stopRefresh();
				nlistLoan.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getActivity(), "通信失败！");
				ivNone.setVisibility(View.VISIBLE);
				nlistLoan.setPullRefreshEnable(false);
				isfrist = true;
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("-----------------", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("-----------------", "onResume");
		if(isfrist){
			if(houseInfos.size() < 1){
				getMyHouse();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("-----------------", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("-----------------", "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("-----------------", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("-----------------", "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("-----------------", "onDetach");
	}

	@Override
	public void onRefresh() {
		getMyHouse();
	}

	@Override
	public void onLoadMore() {}

}
