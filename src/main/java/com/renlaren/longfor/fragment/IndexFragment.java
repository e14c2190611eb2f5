package com.renlaren.longfor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.IntergalActivity;
import com.renlaren.longfor.acticity.MainActivity;
import com.renlaren.longfor.acticity.MessageActivity;
import com.renlaren.longfor.acticity.NewsActivity;
import com.renlaren.longfor.acticity.NewsDetailsActivity;
import com.renlaren.longfor.acticity.ProjectActivity;
import com.renlaren.longfor.bean.AdInfo;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements View.OnClickListener,BaseSliderView.OnSliderClickListener {
	private View mView;
	private ImageView ibtnMessage,ivMsg;
	private RelativeLayout rbtnIntergal,rbtnProject,rbtnNews,rbtnSgin;
	private SliderLayout viewpager;
	private String userId = null;
	private List<AdInfo> adInfos;//轮播图数据
	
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
		mView = inflater.inflate(R.layout.activity_index, container, false);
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
		rbtnIntergal = (RelativeLayout) mView.findViewById(R.id.rbtn_intergal);
		rbtnProject = (RelativeLayout) mView.findViewById(R.id.rbtn_project);
		rbtnNews = (RelativeLayout) mView.findViewById(R.id.rbtn_news);
		ibtnMessage = (ImageView) mView.findViewById(R.id.ibtn_message);
		viewpager = (SliderLayout) mView.findViewById(R.id.viewPager);
		rbtnSgin = (RelativeLayout) mView.findViewById(R.id.rbtn_sign);
		ivMsg = (ImageView) mView.findViewById(R.id.iv_msg);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		rbtnIntergal.setOnClickListener(this);
		rbtnProject.setOnClickListener(this);
		rbtnNews.setOnClickListener(this);
		ibtnMessage.setOnClickListener(this);
		rbtnSgin.setOnClickListener(this);
	}
	/**
	 * 是否有未读消息
	 */
	public void sethasMsg(int state){
		ivMsg.setVisibility(state);
	}
	/**
	 * 获取广告图
	 */
	private void getAdList(){
		String url = "http://203.0.113.10/longfor/service/getAdList.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						JSONArray jsonArray = response.getJSONArray("adSet");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							AdInfo adInfo = new AdInfo();
							adInfo.adCode = json.getString("adCode");
							adInfo.adName = json.getString("adName");
							adInfo.adPic = "http://203.0.113.10/longfor" + json.getString("adPic");
							adInfo.adSeq = json.getString("adSeq");
							adInfo.adUrl = json.getString("adUrl");
							adInfos.add(adInfo);
						}
						setDatas();
					} else {
						ToastUtils.show(getActivity(),
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getActivity(), "通信失败！");
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
	}
	
	/**
	 * 初始化值
	 */
	private void initValue() {
		
		userId = SharedPreferencesUtils.getStringPreferences("login",
				"login.userid");
		adInfos = new ArrayList<AdInfo>();
		getAdList();
	}
	
	/**
	 * 填充轮播图数据
	 */
		private void setDatas(){
		for (int i = 0; i < adInfos.size(); i++) {
			DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
			defaultSliderView.image(adInfos.get(i).adPic);
			defaultSliderView.setOnSliderClickListener(this);
			defaultSliderView.getBundle().putInt("extra",i);
			viewpager.addSlider(defaultSliderView);
		} 
		if (adInfos.size() == 0) {// 没有广告图
			return;
		}
		viewpager.getCurrentSlider().setScaleType(BaseSliderView.ScaleType.CenterCrop);
		viewpager.setIndicatorImage(R.drawable.pic_dots_sel, R.drawable.pic_dots_nor);
		viewpager.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		viewpager.setCustomAnimation(new DescriptionAnimation());
	}
	
	/**
	 * 签到
	 */
	private void sgin(){
		String url = "http://203.0.113.10/longfor/service/checkin.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(getActivity(),"签到中"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						ToastUtils.show(getActivity(), "签到成功！");
					} else {
						ToastUtils.show(getActivity(),
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getActivity(), "通信失败！");
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
	}
	
	
	/**
	 * 是否有未读消息
	 */
	private void getUnreadMsgCount(){
		String url = "http://203.0.113.10/longfor/service/getUnreadMsgCount.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						int unReadMsgCount = response.getInt("unReadMsgCount");
						if(unReadMsgCount == 0){
							sethasMsg(View.GONE);
						}else{
							sethasMsg(View.VISIBLE);
						}
					} else {
							sethasMsg(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				sethasMsg(View.GONE);
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_message://消息
			Intent mintent = new Intent(getActivity(),MessageActivity.class);
			((MainActivity)getActivity()).startActivityForResult(mintent, 200);
			break;
		case R.id.rbtn_news://楼盘动态
			Intent pintent = new Intent(getActivity(),ProjectActivity.class);
			startActivity(pintent);
			break;
		case R.id.rbtn_intergal://我的积分
			Intent intent = new Intent(getActivity(),IntergalActivity.class);
			startActivity(intent);
			break;
		case R.id.rbtn_sign://签到
			sgin();
			break;
		case R.id.rbtn_project://最新动态
			Intent nintent = new Intent(getActivity(),NewsActivity.class);
			startActivity(nintent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		getUnreadMsgCount();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		Intent intent = new Intent();
		intent.putExtra("adUrl", adInfos.get((Integer)slider.getBundle().get("extra")).adUrl);
		intent.setClass(getActivity(), NewsDetailsActivity.class);
		startActivity(intent);
	}
}
