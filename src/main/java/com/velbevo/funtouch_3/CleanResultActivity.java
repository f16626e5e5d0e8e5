/*
 * Shows a toast for the amount given in the memory extra, then closes itself two seconds later
 * without setting any layout.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.priritix.nation_1.R;

public class CleanResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long memory = getIntent().getLongExtra("memory", 0);
		// A missing extra defaults to 0 and takes the else branch. For memory 120 the toast reads
		// the jiasu text followed by 120M, with an extra suffix only when jiasu equals that exact
		// literal.
		if (memory > 0) {
			String jiasu = getResources().getString(R.string.jiasu);
			if (jiasu.equals("Has acelerado ")) {
				Toast.makeText(
						this,
						jiasu + memory + "M con éxito.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						this,
						jiasu + memory + "M",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.zuiyou), Toast.LENGTH_SHORT)
					.show();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}
}
