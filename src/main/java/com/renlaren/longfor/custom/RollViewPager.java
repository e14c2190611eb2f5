/*
 * Endless auto-scrolling image banner. startRoll installs a looping adapter and page listener
 * once, then a runnable posted on the handler advances one page every SWITCH_DURATION and reposts
 * itself. Touch handling pauses the roll on press and resumes it on release, and it reports a tap,
 * meaning a release close to the press point, to the click callback. Images come from resource ids
 * or URLs, whichever setter ran last, and each page index is mapped onto them modulo the number of
 * dot views. setDots must therefore supply one dot per image before startRoll.
 */
package com.renlaren.longfor.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.longfor.R;
import com.renlaren.longfor.app.LongHuApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RollViewPager extends ViewPager{
	private String TAG = "RollViewPager";
	/** 选中显示的小圆点 */
	private LinearLayout lltDots;
	/** 网络图片地址集合 */
	private ArrayList<String> uriList;
	private int[] resImageIds;
	/** 是传入的是网络图片还是本地图片,默认为网络图片 */
	private boolean isShowResImage = false;
	private Context context;
	private long start = 0;
	/** 按下时的横坐标，松开时据此区分点击和拖动 */
	private float downX;
	ViewPagerTask viewPagerTask;
	private int currentItem;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			RollViewPager.this.setCurrentItem(currentItem);
			startRoll();

		}
	};

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewPagerTask = new ViewPagerTask();
	}

	public RollViewPager(Context context) {
		super(context);
		this.context = context;
		viewPagerTask = new ViewPagerTask();
	}

	/**
	 * 自定义的回调接口
	 */
	private OnPagerClickCallback onPagerClickCallback;
	/**
	 * Guards startRoll so the adapter, listener and starting page are installed only on the first
	 * call; later calls only schedule the next advance.
	 */
	private boolean hasSetAdapter = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 删除执行中的滚动事件
			handler.removeCallbacks(viewPagerTask);
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Restarts the countdown so the next automatic advance comes a full SWITCH_DURATION
			// after the finger lifts.
			handler.postDelayed(viewPagerTask, SWITCH_DURATION);
			// 拖动过的不算点击，交给ViewPager完成翻页
			if (getChildCount() > 1 && onPagerClickCallback != null
					&& Math.abs(ev.getX() - downX) < ViewConfiguration.get(context).getScaledTouchSlop()) {
				// A release whose horizontal travel stays under the system touch slop counts as a
				// click, e.g. 5 px against a slop of 16 px; returning true keeps this release from
				// reaching the ViewPager.
				onPagerClickCallback.onPagerClick(getCurrentItem());
				return true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// 请求父控件不要拦截触摸事件
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置显示小圆点的布局
	 * 
	 * @param linearLayout
	 */
	public void setDots(LinearLayout linearLayout) {

		this.lltDots = linearLayout;
	}

	/**
	 * 设置页面点击的回调接口
	 */
	public void setPagerCallback(OnPagerClickCallback onPagerClickCallback) {
		this.onPagerClickCallback = onPagerClickCallback;
	}

	protected void onDetachedFromWindow() {
		// Drops every pending advance so the self-reposting task stops once the view leaves the
		// window.
		handler.removeCallbacksAndMessages(null);

		super.onDetachedFromWindow();
	}

	public void setUriList(ArrayList<String> uriList) {
		// The flag follows whichever setter ran last; the other image source is kept but the
		// adapter ignores it.
		isShowResImage = false;
		this.uriList = uriList;
	}

	public void setResImageIds(int[] resImageIds) {
		isShowResImage = true;
		this.resImageIds = resImageIds;
	}
	private final int SWITCH_DURATION = 3500;
	public void startRoll() {
		if (hasSetAdapter == false) {
			hasSetAdapter = true;
			this.setOnPageChangeListener(new MyOnPageChangeListener());
			this.setAdapter(new ViewPagerAdapter());
			// Starting mid-range without animation lets the user swipe backwards at once; with 3
			// dots, page 5000 shows image 5000 % 3 = 2.
			this.setCurrentItem(5000, false);
		}

		handler.postDelayed(viewPagerTask, SWITCH_DURATION);

	}

	public class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Advances one page with animation, then reposts itself, so rolling continues until
			// the callbacks are removed.
			setCurrentItem(getCurrentItem() + 1);

			handler.postDelayed(viewPagerTask, SWITCH_DURATION);

		}

	}

	class MyOnPageChangeListener implements OnPageChangeListener {
		int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			int count = lltDots.getChildCount();
			for (int i = 0; i < count; i++) {

				ImageView iv_point = (ImageView) lltDots.getChildAt(i);

				// Only the dot at position modulo the dot count gets the selected drawable; e.g.
				// page 5001 with 4 dots lights dot 1.
				if ((position % count) == i) {
					iv_point.setBackgroundResource(R.drawable.pic_dots_sel);
				} else {
					iv_point.setBackgroundResource(R.drawable.pic_dots_nor);
				}
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A practically endless count makes the banner loop, and real images are reached by
			// position modulo the dot count.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 初始化每一个页面时候调用的方法,position 当前的页面的位置
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = (ImageView) View.inflate(context,
					R.layout.viewpager_item, null);

			int count = lltDots.getChildCount();
			((ViewPager) container).addView(iv);
			// 设置图片
			if (isShowResImage) {
				// Resource ids are indexed by position modulo the dot count, so the array needs at
				// least as many entries as there are dots.
				iv.setImageResource(resImageIds[position % count]);
			}
			else {
				String url = uriList.get(position % count);
				// Network images load asynchronously through the shared ImageLoader with the
				// app-wide display options.
				ImageLoader.getInstance().displayImage(url, iv,
						LongHuApp.options);

			}

			return iv;
		}

		/**
		 * Detaches the page view that instantiateItem returned, so only pages near the current one
		 * stay in the container.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}
	}

	/**
	 * The position passed is the raw pager position, near 5000 after startRoll, not an image
	 * index.
	 */
	interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

}
