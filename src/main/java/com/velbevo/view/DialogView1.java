/*
 * Shows a non-cancelable dialog with a checkbox image and a return button. Tapping the image flips
 * state between 0 and 1 and swaps the drawable to match. Return saves "0" under "fuchuangtixing"
 * in the "data" store when the box is checked. It then starts the rocket and cloud animations,
 * calls util.CleanMemory and dismisses the dialog 2000 ms later.
 */
package com.velbevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevo.tools.ShrefUtil;
import com.velbevo.wedgit.util;
import com.priritix.nation_1.R;

public class DialogView1 extends Dialog {

	private Context context;
	private TextView iv_dialog_fanhui;
	private PickDialogListener pickDialogListener;
	private ImageView iv_dialog1_ti, rocket, cloud;
	/**
	 * Checkbox flag, with 0 for unchecked and 1 for checked. It starts at 0, so the first tap on
	 * the image checks the box.
	 */
	private int state = 0;
	private ShrefUtil shrefutil;

	public DialogView1(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog1, null);
		shrefutil = new ShrefUtil(context, "data");
		iv_dialog_fanhui = (TextView) contentView
				.findViewById(R.id.iv_dialog_fanhui);
		TextView wenben = (TextView) contentView
				.findViewById(R.id.tv_dialog1_wenben);
		wenben.setText(R.string.shezhifuchuang);
		rocket = (ImageView) contentView.findViewById(R.id.iv_rock);
		cloud = (ImageView) contentView.findViewById(R.id.iv_cloud);
		iv_dialog1_ti = (ImageView) contentView
				.findViewById(R.id.iv_dialog1_ti);
		iv_dialog1_ti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 0) {
					state = 1;
					iv_dialog1_ti
							.setImageResource(R.drawable.dialog_cbx_variable_checked);

				} else {
					state = 0;
					iv_dialog1_ti
							.setImageResource(R.drawable.dialog_cbx_variable_normal);
				}

			}
		});

		iv_dialog_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchecked box writes nothing, so any value stored earlier under that key
				// stays as it was.
				if (state == 1) {
					shrefutil.write("fuchuangtixing", "0");
				}

				// The Handler is created in a click callback on the UI thread, so dismiss runs
				// there. The 2000 ms delay leaves time for the animations to play before the
				// dialog closes.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 2000);
				Animation roackings = AnimationUtils.loadAnimation(context,
						R.anim.anim_rocket);
				roackings.reset();
				// Keeps each view at its final animated position instead of snapping back while
				// the dialog is still shown.
				roackings.setFillAfter(true);
				rocket.startAnimation(roackings);

				Animation clouding = AnimationUtils.loadAnimation(context,
						R.anim.anim_cloud);
				clouding.reset();
				clouding.setFillAfter(true);
				cloud.startAnimation(clouding);
				util.CleanMemory(context);
			}
		});

		setContentView(contentView);
	}

}
