/*
 * Stand-in for the photo-picker library's GridView that shows all its rows inside a scrolling
 * parent (not served by any registry).
 */
package com.photo.choosephotos.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithoutScroll extends GridView {

	public GridViewWithoutScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
