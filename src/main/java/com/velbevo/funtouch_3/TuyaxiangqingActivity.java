/*
 * Full-screen viewer: it loads the drawing at the path in the "lujing" extra into a single
 * ImageView, but only when that path is non-empty and names an existing file, and it toasts the
 * path. There are no other controls beyond the options menu.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbevo.photo.ImageLoader;
import com.priritix.nation_1.R;

import java.io.File;

public class TuyaxiangqingActivity extends Activity {
	private ImageView iv_tuyanxiangqing_image;
	private File mfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuyaxiangqing);
		iv_tuyanxiangqing_image = (ImageView) findViewById(R.id.iv_tuyanxiangqing_image);
		String tuya = getIntent().getStringExtra("lujing");
		if (!(tuya == null) && !tuya.equals("")) {
			mfile = new File(tuya);
		}
		if ((mfile != null) && mfile.exists()) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(tuya, iv_tuyanxiangqing_image);
			Toast.makeText(this, tuya, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tuyaxiangqing, menu);
		return true;
	}

}
