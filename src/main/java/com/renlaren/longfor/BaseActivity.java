/*
 * Abstract base for plain activities. onCreate logs the concrete class name and passes the
 * activity to LongHuApp.pull, and onDestroy passes it to pop. Subclasses implement init,
 * setListener and initValue; the subclasses shown call them in that order after setContentView.
 * The class also offers helpers for hiding the keyboard and starting screens.
 */
package com.renlaren.longfor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renlaren.longfor.app.LongHuApp;

/**
 * @ClassName: BaseActivity
 * @Description: 界面基类，加入/移出activity队列，提供隐藏键盘、跳转界面的方法
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity", "onCreate:" + getClass().getSimpleName());
		// This runs after super.onCreate but before the subclass's own onCreate code, so every
		// subclass is passed to pull before it builds its views.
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

	/**
	 * 隐藏软键盘
	 */
	protected void hideKeyBoard() {
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 跳转到指定界面
	 */
	protected void StartingActivty(Class<?> cls) {
		// The new screen is started in the current task, and this activity stays open underneath
		// it until it finishes itself.
		startActivity(new Intent(this, cls));
	}

	/**
	 * 跳转到指定界面，并传一个字符串参数
	 */
	protected void StartingActivty(Class<?> cls, String key, String value) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}
}
