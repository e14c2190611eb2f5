// Stand-in for the swipe-menu list library's menu item: a titled, coloured button of fixed width.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** in px */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** in sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getWidth() {
		return width;
	}

	/** A new view of this item for one row. */
	TextView createView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(title);
		view.setTextColor(titleColor);
		if (titleSize > 0) {
			view.setTextSize(titleSize);
		}
		if (background != null) {
			// Each row gets its own copy, so rows don't share one drawable's bounds.
			Drawable.ConstantState state = background.getConstantState();
			view.setBackground(state != null ? state.newDrawable() : background);
		}
		return view;
	}
}
