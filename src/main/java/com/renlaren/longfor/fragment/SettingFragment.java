package com.renlaren.longfor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.AboutUsActivity;
import com.renlaren.longfor.acticity.FeedBackActivity;
import com.renlaren.longfor.acticity.LoginActivity;
import com.renlaren.longfor.acticity.ModifyPassActivity;
import com.renlaren.longfor.acticity.VerifyActivity;
import com.renlaren.longfor.utils.PackageUtils;
import com.renlaren.longfor.utils.PushUtils;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private View mView;
	private TextView txTitle;
	private TextView xbtnModifyPhone,xbtnModifyPass,xbtnFeedback,xbtnAbout,xbtnVer,xbtnLogout;
	private CheckBox checkPush;
	private boolean flag = false;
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
		mView = inflater.inflate(R.layout.activity_setting, container, false);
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
		xbtnModifyPhone = (TextView) mView.findViewById(R.id.xbtn_modift_phone);
		xbtnModifyPass = (TextView) mView.findViewById(R.id.xbtn_modift_pass);
		xbtnFeedback = (TextView) mView.findViewById(R.id.xbtn_feedback);
		xbtnAbout = (TextView) mView.findViewById(R.id.xbtn_about);
		xbtnVer = (TextView) mView.findViewById(R.id.xbtn_ver);
		xbtnLogout = (TextView) mView.findViewById(R.id.xbtn_logout);
		checkPush = (CheckBox) mView.findViewById(R.id.check_push);
	}
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		xbtnModifyPhone.setOnClickListener(this);
		xbtnModifyPass.setOnClickListener(this);
		xbtnFeedback.setOnClickListener(this);
		xbtnAbout.setOnClickListener(this);
		xbtnVer.setOnClickListener(this);
		xbtnLogout.setOnClickListener(this);
		checkPush.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化值
	 */
	private void initValue() {
		txTitle.setText("设置");
		xbtnVer.setText("当前版本" + PackageUtils.getVersionName());
		boolean isPush = SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush");
		checkPush.setChecked(isPush);
		flag = true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xbtn_about://关于我们
			startActivity(new Intent(getActivity(),AboutUsActivity.class));
			break;
		case R.id.xbtn_feedback://意见反馈
			startActivity(new Intent(getActivity(),FeedBackActivity.class));
			break;
		case R.id.xbtn_modift_phone://修改手机号码
			Intent Phintent = new Intent();
			Phintent.setClass(getActivity(), VerifyActivity.class);
			Phintent.putExtra("type", "2");
			getActivity().startActivityForResult(Phintent, 1);
			break;
		case R.id.xbtn_modift_pass://修改密码
			Intent paintent = new Intent(getActivity(),ModifyPassActivity.class);
			getActivity().startActivityForResult(paintent, 0);
			break;
		case R.id.xbtn_ver://检测版本更新
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					switch (updateStatus) {
			                case 0: // has update
			                	UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
			                    break;
			                case 1: // has no update
			                    Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT)
			                            .show();
			                    break;
			                case 2: // none wifi
			                    Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新",
			                    		Toast.LENGTH_SHORT).show();
			                    break;
			                case 3: // time out
			                    Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
			                            .show();
			                    break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(getActivity());
			break;
		case R.id.xbtn_logout:// 退出登录
			SharedPreferencesUtils.setBooleanPreferences("login", "login.state", false);
			getActivity().finish();
			startActivity(new Intent(getActivity(),LoginActivity.class));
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
	public void onCheckedChanged(CompoundButton buttonView, boolean state) {
		if(state){
			PushUtils.openPush(getActivity());
			if(flag){
				ToastUtils.show(getActivity(), "推送已开启！");
			}
		}else{
			PushUtils.closePush(getActivity());
			ToastUtils.show(getActivity(), "推送已关闭！");
		}
	}
}
