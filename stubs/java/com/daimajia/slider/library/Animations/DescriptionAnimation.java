// Stand-in for the image slider library's description animation: the pages here are plain images
// without a description box, so there is nothing to animate.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation implements BaseAnimationInterface {

	@Override
	public void onCurrentItemShown(View view) {
	}
}
