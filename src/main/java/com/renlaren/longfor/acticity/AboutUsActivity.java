/*
 * Static about screen. onCreate inflates the layout, then init finds the views, setListener wires
 * the title bar's left button to finish, and initValue fills in the title and a description that
 * ends with the version name read through PackageUtils.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.utils.PackageUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView xbtnTitleLeft, txTitle;
	private TextView txContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
		txContent = (TextView) findViewById(R.id.tx_content);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		// The shared title bar's left button is made visible with its text cleared; it is the only
		// control this screen handles.
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		txTitle.setText("关于我们");
		txContent.setText("本应用为业主和购房客户提供服务：查看最新动态和项目介绍，每日签到赚积分、兑换礼品，"
				+ "查询我的房屋和贷款进度，选择并评价置业顾问，接收消息通知。\n\n"
				+ "当前版本" + PackageUtils.getVersionName());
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
