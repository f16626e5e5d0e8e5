/*
 * Reads the name attribute once at construction and exposes it; CircleLayout's nameOf passes it on
 * when reporting clicks and selections.
 */
package com.velbevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priritix.nation_1.R;

/**
 * 圆形菜单里的一项：带名字（属性 name）的 ImageView，点击时 CircleLayout 报出这个名字。
 */
public class CircleImageView extends ImageView {
	private String name;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// getString gives null when the attribute is not set, so getName can return null.
		name = a.getString(R.styleable.CircleImageView_name);
		a.recycle();
	}

	public String getName() {
		return name;
	}
}
