/*
 * Transparency setting screen: a 0–255 slider stored as "toumingdu" in the "data" preferences
 * drives the alpha of a preview image. The slider starts from the stored value, and each change
 * both redraws the preview and writes the new value back immediately. The header colour is chosen
 * from the "nannv" preference.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

public class ToumingActivity extends Activity {
	private SeekBar sb_touming_tiao;
	private ImageView iv_touming_tupian2;
	private ImageView mywallet_back1;
	private ShrefUtil su;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touming);
		sb_touming_tiao = (SeekBar) findViewById(R.id.sb_touming_tiao);
		su = new ShrefUtil(ToumingActivity.this, "data");
		// 255 matches the range of ImageView.setAlpha(int), so a slider position converts straight
		// to an alpha.
		sb_touming_tiao.setMax(255);
		sb_touming_tiao.setProgress(su.readInt("toumingdu"));
		iv_touming_tupian2 = (ImageView) findViewById(R.id.iv_touming_tupian2);
		mywallet_back1 = (ImageView) findViewById(R.id.mywallet_back1);
		mywallet_back1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The stored value is inverted into alpha: 0 gives 255 (fully opaque) and, for example, 55
		// gives 200, so a higher setting means a more transparent preview.
		iv_touming_tupian2.setAlpha(255-su.readInt("toumingdu"));
		// The listener is attached after setProgress, so restoring the saved value does not
		// trigger a write.
		sb_touming_tiao.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Runs on every step of a drag, not only at release, so the preference is rewritten
			// many times per gesture.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				iv_touming_tupian2.setAlpha(255-progress);
				su.write("toumingdu",progress);
			}
		});
		// This local su shadows the field but opens the same "data" store.
		ShrefUtil su = new ShrefUtil(ToumingActivity.this, "data");
		RelativeLayout rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
		
		// Only "1" selects the toutiao colour; any other stored value gets toutiao1.
		if(su.readString("nannv").equals("1")){
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		}else{
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.touming, menu);
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
}
