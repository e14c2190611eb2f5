/*
 * Gives FragmentActivity subclasses the same lifecycle bookkeeping as BaseActivity: onCreate
 * passes the activity to LongHuApp.pull, onDestroy passes it to pop, and the three setup hooks are
 * left to subclasses.
 */
package com.renlaren.longfor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.renlaren.longfor.app.LongHuApp;

/**
 * @ClassName: BaseFragmentActivity
 * @Description: 含fragment的界面基类，加入/移出activity队列
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseFragmentActivity", "onCreate:" + getClass().getSimpleName());
		LongHuApp.getInstance().pull(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LongHuApp.getInstance().pop(this);
	}

	/**
	 * 初始化控件
	 */
	protected abstract void init();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 初始化值
	 */
	protected abstract void initValue();
}
