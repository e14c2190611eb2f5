/*
 * ListView with a pull-down refresh header and a load-more footer. onTouchEvent turns downward
 * drags at the top of the list into header height, scaled down by OFFSET_RADIO. On release it
 * either starts a refresh through IXListViewListener.onRefresh or collapses the header. Load-more
 * starts from a footer click or when scrolling stops with the last row visible. mPullRefreshing
 * and mPullLoading block a second start until the host calls stopRefresh or stopLoadMore.
 */
package com.renlaren.longfor.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.longfor.R;

/**
 * 下拉刷新、上拉加载更多的列表（一个头部，一个底部）
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Each pixel the finger travels adds 1/1.8 of a pixel to the header; for example, a 90 px drag
	 * grows it by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	/**
	 * This value is in dp and is converted to pixels by screen density in initWithContext.
	 */
	private static final int HEADER_HEIGHT_DP = 60; // 超过此高度松开即刷新

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private View mHeaderProgressBar;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * Stays true while a drag owns the touch, so later moves keep resizing the header even after
	 * the finger turns back up.
	 */
	private boolean mPulling = false;
	/**
	 * -1 means no touch position is stored; it is reset on up or cancel.
	 */
	private float mLastY = -1;

	// 底部
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		setOnScrollListener(this);

		// The release threshold in pixels: density 2.0 gives 120 and density 3.0 gives 180, with
		// any fraction truncated by the cast.
		mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, so the header takes no space until it is pulled;
		// setHeaderHeight later changes this same layout height.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// Added as a non-selectable header, so list position 0 is this header and it counts in
		// getHeaderViewsCount.
		addHeaderView(mHeaderView, null, false);

		// The footer is only created here; setAdapter attaches it.
		mFooterView = new XListViewFooter(context);
	}

	/**
	 * The flag keeps repeated setAdapter calls from adding the footer again. Adding it before
	 * super.setAdapter matters on older platform versions, which reject addFooterView once an
	 * adapter is set.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (enable) {
			mHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mHeaderContent.setVisibility(View.INVISIBLE);
			// Clearing mPullRefreshing before setHeaderHeight(0) makes the header show the idle
			// arrow state, not the loading state.
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否可加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterView.show();
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.setOnClickListener(null);
			// setOnClickListener(null) still leaves the view clickable, so clickability is cleared
			// explicitly.
			mFooterView.setClickable(false);
			// “暂无数据”仍然显示
			if (!mFooterView.isNoData()) {
				mFooterView.hide();
			}
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// This only acts while a refresh is running, so it never collapses a header the user is
		// still dragging.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer is reset only when a load was actually running.
			mFooterView.setHaveData();
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public XListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		// The container's layout height is the pulled distance the header currently shows.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Upward drags can push the sum below zero; clamping to 0 keeps the header hidden.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);

		// While refreshing, the progress view replaces the arrow. Otherwise the arrow flips to 180
		// degrees once the height passes the threshold: with a 120 px threshold, 121 shows the
		// release hint and 120 still shows the pull hint.
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (height > mHeaderViewHeight) {
				mHeaderArrow.setRotation(180);
				mHeaderHintView.setText("松开刷新数据");
			} else {
				mHeaderArrow.setRotation(0);
				mHeaderHintView.setText("下拉刷新");
			}
		}
	}

	private void startLoadMore() {
		// This blocks a second load and any load during a refresh; the footer still shows loading
		// when no listener is set.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setLoading();
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This covers a gesture whose ACTION_DOWN never reached this method, so the first delta of
		// such a gesture is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// rawY is measured against the screen, so the delta stays correct while the list
			// itself moves.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull starts only when refresh is enabled, no refresh is running, the finger moves
			// down and the header at position 0 is visible; once started, every move continues it.
			if (mPulling || (mEnablePullRefresh && !mPullRefreshing && deltaY > 0 && getFirstVisiblePosition() == 0)) {
				if (!mPulling) {
					// 开始下拉：列表本身不再处理这次触摸（不滚动，也不点击）
					mPulling = true;
					// The copy tells ListView to drop its own gesture state, and it is recycled
					// because obtain takes it from a shared pool.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// For example, a deltaY of 36 px adds 20 px to the header.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Returning true stops the list from scrolling while the header grows.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Past the threshold the header snaps to exactly the threshold height and stays
				// there until stopRefresh; otherwise it collapses to 0.
				if (getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				// Consuming the up event after a pull keeps the list from treating it as a tap.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * getAdapter includes the header and footer, so the count check skips a list with no data
	 * rows. For example, with 1 header, 10 rows and 1 footer the count is 12, and loading starts
	 * when position 11 (the footer) is visible once scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getAdapter().getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Left empty; it exists only because OnScrollListener requires it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新、加载更多回调
	 */
	public interface IXListViewListener {
		/**
		 * onRefresh fires on release past the threshold, and onLoadMore fires from the footer or
		 * from scrolling to the end; the host should end each with stopRefresh or stopLoadMore, or
		 * no further start is possible.
		 */
		void onRefresh();

		void onLoadMore();
	}
}
