// Stand-in for the image slider library's slider: a ViewPager of image pages with a row of dot
// ImageViews (current page selected) that turns to the next page by itself every few seconds.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {
	private static final long CYCLE_DELAY = 4000;
	private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int selectedRes, unselectedRes;
	private BaseAnimationInterface animation;
	private boolean attached;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (sliders.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return sliders.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = sliders.get(position).getView();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots();
				if (animation != null) {
					animation.onCurrentItemShown(sliders.get(position).getView());
				}
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		dots.setGravity(Gravity.CENTER);
		int padding = dp(6);
		dots.setPadding(padding, padding, padding, padding);
		addView(dots);
		setPresetIndicator(PresetIndicators.Center_Bottom);
	}

	public void addSlider(BaseSliderView slider) {
		sliders.add(slider);
		pager.getAdapter().notifyDataSetChanged();
		ImageView dot = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = dp(3);
		dots.addView(dot, lp);
		updateDots();
		startCycle();
	}

	/** The page shown now; null while there is none. */
	public BaseSliderView getCurrentSlider() {
		if (sliders.isEmpty()) {
			return null;
		}
		return sliders.get(pager.getCurrentItem());
	}

	public void setIndicatorImage(int selectedRes, int unselectedRes) {
		this.selectedRes = selectedRes;
		this.unselectedRes = unselectedRes;
		updateDots();
	}

	public void setPresetIndicator(PresetIndicators preset) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (preset) {
		case Center_Bottom:
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(CENTER_HORIZONTAL);
			break;
		case Right_Bottom:
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(ALIGN_PARENT_RIGHT);
			break;
		case Left_Bottom:
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(ALIGN_PARENT_LEFT);
			break;
		case Center_Top:
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(CENTER_HORIZONTAL);
			break;
		case Right_Top:
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_RIGHT);
			break;
		case Left_Top:
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_LEFT);
			break;
		}
		dots.setLayoutParams(lp);
	}

	public void setCustomAnimation(BaseAnimationInterface animation) {
		this.animation = animation;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No paging by itself while a finger is on the slider.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(cycle);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}

	private void startCycle() {
		handler.removeCallbacks(cycle);
		if (attached && !sliders.isEmpty()) {
			handler.postDelayed(cycle, CYCLE_DELAY);
		}
	}

	private void updateDots() {
		int current = pager.getCurrentItem();
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = i == current ? selectedRes : unselectedRes;
			((ImageView) dots.getChildAt(i)).setImageResource(res);
		}
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public enum PresetIndicators {
		Center_Bottom, Right_Bottom, Left_Bottom, Center_Top, Right_Top, Left_Top
	}
}
