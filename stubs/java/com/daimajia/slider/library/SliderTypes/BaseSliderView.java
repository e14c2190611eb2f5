// Stand-in for the image slider library's page base class: an image url, a Bundle for the
// caller's extras, a scale type and a click listener; subclasses make the page view.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseSliderView {
	private final Context context;
	private final Bundle bundle = new Bundle();
	private String url;
	private ScaleType scaleType = ScaleType.Fit;
	private OnSliderClickListener onSliderClickListener;

	protected BaseSliderView(Context context) {
		this.context = context;
	}

	public BaseSliderView image(String url) {
		this.url = url;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		onSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		scaleType = type;
		return this;
	}

	/** The page view; the same view on every call. */
	public abstract View getView();

	protected Context getContext() {
		return context;
	}

	protected String getUrl() {
		return url;
	}

	protected ImageView.ScaleType getImageScaleType() {
		switch (scaleType) {
		case CenterCrop:
			return ImageView.ScaleType.CENTER_CROP;
		case CenterInside:
			return ImageView.ScaleType.CENTER_INSIDE;
		case FitCenterCrop:
			return ImageView.ScaleType.FIT_CENTER;
		default:
			return ImageView.ScaleType.FIT_XY;
		}
	}

	/** Called by subclasses when their page is tapped. */
	protected void performClick() {
		if (onSliderClickListener != null) {
			onSliderClickListener.onSliderClick(this);
		}
	}

	public enum ScaleType {
		CenterCrop, CenterInside, Fit, FitCenterCrop
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
