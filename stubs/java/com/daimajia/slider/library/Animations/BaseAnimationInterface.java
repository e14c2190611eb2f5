// Stand-in for the image slider library's page animation hook: SliderLayout calls it with the
// view of each page that becomes the current one.
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
	void onCurrentItemShown(View view);
}
