// Stand-in for the image slider library's default page: one ImageView filled by Universal Image
// Loader; a tap on it calls the slider's click listener.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DefaultSliderView extends BaseSliderView {
	private ImageView imageView;

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public BaseSliderView setScaleType(ScaleType type) {
		super.setScaleType(type);
		if (imageView != null) {
			imageView.setScaleType(getImageScaleType());
		}
		return this;
	}

	@Override
	public View getView() {
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setScaleType(getImageScaleType());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performClick();
				}
			});
			ImageLoader.getInstance().displayImage(getUrl(), imageView);
		}
		return imageView;
	}
}
