/*
 * A screen with two mutually exclusive toggles backed by the fuzhuangqiehuan value in the data
 * store: "1" checks tb_fuchuanggunlun, and anything else checks tb_fuchuangjingdian. onCreate
 * shows the stored choice and tints the rl_tou header from nannv. onClick flips the stored value
 * and then sets both toggles explicitly, which overrides the check change a ToggleButton makes on
 * its own when tapped.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

public class FuChuangQieHuangActivity extends Activity implements
		View.OnClickListener {

	private ToggleButton tb_fuchuangjingdian;
	private ToggleButton tb_fuchuanggunlun;
	private ShrefUtil s1;
	private ImageView iv_fuchuang_back;
	private String lujing;
	private Display mDisplay;
	private DisplayMetrics mDisplayMetrics;
	private WindowManager mWindowManager;
	private Matrix mDisplayMatrix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fu_chuang_qie_huang);
		tb_fuchuangjingdian = (ToggleButton) findViewById(R.id.tb_fuchuangjingdian);
		tb_fuchuanggunlun = (ToggleButton) findViewById(R.id.tb_fuchuanggunlun);
		iv_fuchuang_back = (ImageView) findViewById(R.id.iv_fuchuang_back);

		s1 = new ShrefUtil(this, "data");
		if (s1.readString("fuzhuangqiehuan").equals("1")) {
			tb_fuchuanggunlun.setChecked(true);
			tb_fuchuangjingdian.setChecked(false);
		} else {
			tb_fuchuanggunlun.setChecked(false);
			tb_fuchuangjingdian.setChecked(true);
		}

		tb_fuchuangjingdian.setOnClickListener(this);
		tb_fuchuanggunlun.setOnClickListener(this);
		iv_fuchuang_back.setOnClickListener(this);

		// This local s1 shadows the field and is used only for the header tint; onClick uses the
		// field.
		ShrefUtil s1 = new ShrefUtil(this, "data");
		RelativeLayout rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
		if (s1.readString("nannv").equals("1")) {
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));

		} else {
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fu_chuang_qie_huang, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_fuchuang_back:
			finish();
			break;

		case R.id.tb_fuchuangjingdian:
			// Either toggle flips the stored value the same way, whichever one was tapped. A
			// stored 1 becomes 2 with jingdian checked, and any other value becomes 1 with gunlun
			// checked.
			if (s1.readString("fuzhuangqiehuan").equals("1")) {
				s1.write("fuzhuangqiehuan", "2");
				tb_fuchuanggunlun.setChecked(false);
				tb_fuchuangjingdian.setChecked(true);
			} else {
				s1.write("fuzhuangqiehuan", "1");
				tb_fuchuanggunlun.setChecked(true);
				tb_fuchuangjingdian.setChecked(false);
			}

			break;
		// The same flip as above, so tapping the toggle that is already checked switches to the
		// other option.
		case R.id.tb_fuchuanggunlun:
			if (s1.readString("fuzhuangqiehuan").equals("1")) {
				s1.write("fuzhuangqiehuan", "2");
				tb_fuchuanggunlun.setChecked(false);
				tb_fuchuangjingdian.setChecked(true);
			} else {
				s1.write("fuzhuangqiehuan", "1");
				tb_fuchuanggunlun.setChecked(true);
				tb_fuchuangjingdian.setChecked(false);
			}
			break;

		default:
			break;
		}

	}

}
