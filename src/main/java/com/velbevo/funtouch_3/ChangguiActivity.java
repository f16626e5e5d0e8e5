/*
 * A settings screen whose toggle starts or stops FuchuangService and records the choice under
 * three keys in the ShrefUtil store named data11, while a back image closes the screen. onCreate
 * restores the toggle from that store and tints the rl_tou header from the nannv value in the
 * separate data store. onClick keeps the cached xuanfukaiguanstate field in step with what it
 * writes, so repeated taps alternate between stopping and starting the service.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.velbevo.service.FuchuangService;
import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

public class ChangguiActivity extends Activity implements View.OnClickListener {
	private ImageView iv_changgui_back;
	private ToggleButton tb_xuanfukaiguan;
	private ShrefUtil su;
	/**
	 * Cached copy of the stored state. onClick decides from this field rather than re-reading the
	 * store, so it must be updated with every write.
	 */
	private String xuanfukaiguanstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changgui);
		iv_changgui_back = (ImageView) findViewById(R.id.iv_changgui_back);
		tb_xuanfukaiguan = (ToggleButton) findViewById(R.id.tb_xuanfukaiguan);
		su = new ShrefUtil(this, "data11");
		xuanfukaiguanstate = su.readString("xuanfukaiguanstate");

		if (su.readString("xuanfukaiguan") != null) {
			if (su.readString("xuanfukaiguanstate").equals("1")) {
				tb_xuanfukaiguan.setChecked(true);
			}
		}

		iv_changgui_back.setOnClickListener(this);
		tb_xuanfukaiguan.setOnClickListener(this);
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
		getMenuInflater().inflate(R.menu.changgui, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_changgui_back:
			finish();
			break;
		case R.id.tb_xuanfukaiguan:
			// 悬浮开关
			if (xuanfukaiguanstate != null && xuanfukaiguanstate.equals("1")) {
				su.write("shoudongguanbi", "1");
				su.write("xuanfukaiguanstate", "0");
				su.write("xuanfukaiguan", "0");
				xuanfukaiguanstate = "0";

				Intent in1 = new Intent(this, FuchuangService.class);
				stopService(in1);
			} else {
				Intent in = new Intent(this, FuchuangService.class);
				startService(in);
				su.write("shoudongguanbi", "1");
				su.write("xuanfukaiguanstate", "1");
				su.write("xuanfukaiguan", "1");
				xuanfukaiguanstate = "1";
			}

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so no key event reaches the default Activity handling; only
		// a first, non-repeated back press closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();

		}
		return true;

	}
}
