/*
 * Stand-in for the photo-picker library's chooser popup (not served by any registry): take a
 * photo, pick from the album, or cancel. The first two report to the caller's listener.
 */
package com.photo.choosephotos.controller;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.priritix.nation_1.R;

public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(button(context, R.id.btn_take_photo, R.string.take_photo, itemsOnClick));
		layout.addView(button(context, R.id.btn_pick_photo, R.string.pick_from_album, itemsOnClick));
		layout.addView(button(context, R.id.btn_cancel, R.string.quxiao, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	private static Button button(Activity context, int id, int text, View.OnClickListener listener) {
		Button b = new Button(context);
		b.setId(id);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}
}
