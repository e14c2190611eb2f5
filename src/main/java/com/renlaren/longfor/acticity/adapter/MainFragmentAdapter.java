/*
 * Switches bottom-tab fragments inside one container. It shows the chosen fragment and hides the
 * others instead of replacing them, so each keeps its view and state. The constructor adds the
 * first fragment; onRadioBtnChecked adds any other fragment the first time it is chosen. Every
 * transaction is executed at once, so isAdded always reflects the last switch.
 */
package com.renlaren.longfor.acticity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.List;

/**
 * @ClassName: MainFragmentAdapter
 * @Description: 主界面底部tab切换：显示选中的fragment，隐藏其他fragment
 */
public class MainFragmentAdapter {

	private FragmentActivity activity;
	private int containerId;//放fragment的布局id
	private List<Fragment> fragments;

	public MainFragmentAdapter(FragmentActivity activity, int containerId, List<Fragment> fragments) {
		this.activity = activity;
		this.containerId = containerId;
		this.fragments = fragments;
		// 默认显示第一个tab
		FragmentManager manager = activity.getSupportFragmentManager();
		// The list must not be empty. Fragment 0 is added and executed immediately, so a switch
		// right after construction already sees it as added and hides it.
		manager.beginTransaction().add(containerId, fragments.get(0)).commit();
		manager.executePendingTransactions();
	}

	/**
	 * 切换到第index个tab：第一次显示时添加，其他已添加的隐藏
	 */
	public void onRadioBtnChecked(int index) {
		Log.d("MainFragmentAdapter", "onRadioBtnChecked:" + index);
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// For example, with three fragments and only 0 added, choosing 2 adds and shows 2 and
		// hides 0, while 1 stays unadded. An index outside the list hides every added fragment and
		// shows none.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// 立即执行，下次切换时isAdded()已是最新状态
		manager.executePendingTransactions();
	}
}
