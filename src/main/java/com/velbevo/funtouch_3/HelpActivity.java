/*
 * Shows a help page whose answer sections open and close when tapped. Each section pairs a
 * clickable header with an answer TextView and a companion View. Tapping the header flips both
 * between VISIBLE and GONE using one boolean per section, and tapping the answer text hides them.
 * The back image closes the page.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritix.nation_1.R;

/**
 * 帮助页面
 */
public class HelpActivity extends Activity implements View.OnClickListener{
	
	private TextView textview1,a_11_content,a_14_content;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview5;
	private TextView textview6;
	private View a_11_content_view,a_14_content_view;
	private View view1;
	private View view2;
	private View view3;
	private View view5;
	private View view4;
	private View view6;
	private LinearLayout iv_help_tupian;
	private ImageView backimage;// 返回键
	/**
	 * Each flag in use means the next header tap shows its section. judge2, judge3 and judge5
	 * start false, so the first header tap hides those sections; judge8 starts true, so the first
	 * q_14 tap shows its answer.
	 */
	private boolean judge1 = false, judge8=true,judge2, judge3, judge5,
			judge7, judge4, judge6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		// 第二个
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.helplayout2);
		// The header layout and its answer text both route to onClick, which tells them apart by
		// view id.
		layout2.setOnClickListener(this);
		textview2 = (TextView) findViewById(R.id.helplayout2_textview2);
		textview2.setOnClickListener(this);
		view2 = findViewById(R.id.helplayout2_view2);
		// 第三个
		LinearLayout layout3 = (LinearLayout) findViewById(R.id.helplayout3);
		layout3.setOnClickListener(this);
		textview3 = (TextView) findViewById(R.id.helplayout3_textview3);
		textview3.setOnClickListener(this);
		view3 = findViewById(R.id.helplayout3_view3);
		// 第五个
		LinearLayout layout5 = (LinearLayout) findViewById(R.id.helplayout5);
		layout5.setOnClickListener(this);
		textview5 = (TextView) findViewById(R.id.helplayout5_textview5);
		textview5.setOnClickListener(this);
		view5 = findViewById(R.id.helplayout5_view5);
		LinearLayout q_14 = (LinearLayout) findViewById(R.id.q_14);
		q_14.setOnClickListener(this);
		a_14_content = (TextView) findViewById(R.id.a_14_content);
		a_14_content.setOnClickListener(this);
		a_14_content_view = findViewById(R.id.a_14_content_view);

		// The back image uses the same listener and finishes the activity.
		backimage = (ImageView) findViewById(R.id.help_buttonbelow);
		backimage.setOnClickListener(this);
	}

	@Override
	public void onClick(View View) {
		// The parameter is named View and hides the class name, so the constants below are written
		// as android.view.View to reach the class.
		switch (View.getId()) {
		// 返回
		case R.id.help_buttonbelow:
			finish();
			break;
		case R.id.helplayout2:
			if (judge2) {
				textview2.setVisibility(android.view.View.VISIBLE);
				view2.setVisibility(android.view.View.VISIBLE);
				judge2 = false;
			} else {
				textview2.setVisibility(android.view.View.GONE);
				view2.setVisibility(android.view.View.GONE);
				judge2 = true;
			}
			break;
		// Tapping the answer hides it and sets the flag to true, so the next header tap shows it
		// again instead of hiding a section that is already hidden.
		case R.id.helplayout2_textview2:
			textview2.setVisibility(android.view.View.GONE);
			view2.setVisibility(android.view.View.GONE);
			judge2 = true;
			break;
		// 第三个
		case R.id.helplayout3:
			if (judge3) {
				textview3.setVisibility(android.view.View.VISIBLE);
				view3.setVisibility(android.view.View.VISIBLE);
				judge3 = false;
			} else {
				textview3.setVisibility(android.view.View.GONE);
				view3.setVisibility(android.view.View.GONE);
				judge3 = true;
			}
			break;
		case R.id.helplayout3_textview3:
			textview3.setVisibility(android.view.View.GONE);
			view3.setVisibility(android.view.View.GONE);
			judge3 = true;
			break;
		// 第五个
		case R.id.helplayout5:
			if (judge5) {
				textview5.setVisibility(android.view.View.VISIBLE);
				view5.setVisibility(android.view.View.VISIBLE);
				judge5 = false;
			} else {
				textview5.setVisibility(android.view.View.GONE);
				view5.setVisibility(android.view.View.GONE);
				judge5 = true;
			}
			break;
		case R.id.helplayout5_textview5:
			textview5.setVisibility(android.view.View.GONE);
			view5.setVisibility(android.view.View.GONE);
			judge5 = true;
			break;
		case R.id.q_14:
			// Same toggle as the sections above, driven by judge8.
			if (judge8) {
				a_14_content.setVisibility(android.view.View.VISIBLE);
				a_14_content_view.setVisibility(android.view.View.VISIBLE);
				judge8 = false;
			} else {
				a_14_content.setVisibility(android.view.View.GONE);
				a_14_content_view.setVisibility(android.view.View.GONE);
				judge8 = true;
			}
			break;
		case R.id.a_14_content:
			a_14_content.setVisibility(android.view.View.GONE);
			a_14_content_view.setVisibility(android.view.View.GONE);
			judge8 = true;
			break;
		}
	}
}
