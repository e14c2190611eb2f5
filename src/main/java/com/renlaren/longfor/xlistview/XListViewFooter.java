/*
 * Inflates the xlistview_footer layout into this LinearLayout and switches the same hint and
 * progress views between three states: no data, more to see and loading. show and hide change only
 * the content view's visibility, and mNoData records which of setNoData or setHaveData ran last,
 * for isNoData to report.
 */
package com.renlaren.longfor.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.longfor.R;

/**
 * 列表底部“查看更多”
 */
public class XListViewFooter extends LinearLayout {

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	private boolean mNoData = false;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View moreView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 暂无数据
	 */
	public void setNoData() {
		mNoData = true;
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText("暂无数据");
		// Unlike setHaveData, this also makes the content visible, so a hidden footer reappears to
		// show the message.
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 有数据，显示“查看更多”
	 */
	public void setHaveData() {
		mNoData = false;
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText("查看更多");
	}

	/**
	 * 加载中
	 */
	void setLoading() {
		// Leaves mNoData as it was, so a footer that had no data still reports it while loading.
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setText("正在加载...");
	}

	boolean isNoData() {
		return mNoData;
	}

	void show() {
		mContentView.setVisibility(View.VISIBLE);
	}

	void hide() {
		mContentView.setVisibility(View.GONE);
	}
}
