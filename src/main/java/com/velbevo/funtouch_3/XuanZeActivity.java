/*
 * Lets the user pick one of two options and stores the pick as "1" or "2" under "nannv" in the
 * ShrefUtil store named "data". onCreate highlights the stored pick and copies it into state.
 * Tapping an image moves the highlight and updates state, and tapping the text view saves state.
 * The "a" extra sets the button label and whether saving opens MainActivity or only finishes.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

public class XuanZeActivity extends Activity implements View.OnClickListener{

	private TextView tv_mashangtiyan;
	private ImageView iv_xuanzenv,iv_xuanze_nan;
	private ShrefUtil prefs;
	/**
	 * The highlighted option, 1 or 2. It is written to the store only when tv_mashangtiyan is
	 * tapped, so leaving the screen any other way keeps the old stored value.
	 */
	private int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuan_ze);
		prefs=new ShrefUtil(XuanZeActivity.this,"data");
		
		iv_xuanze_nan=(ImageView) findViewById(R.id.iv_xuanze_nan);
		iv_xuanze_nan.setOnClickListener(this);
		iv_xuanzenv=(ImageView) findViewById(R.id.iv_xuanzenv);
		iv_xuanzenv.setOnClickListener(this);
		
		tv_mashangtiyan=(TextView) findViewById(R.id.tv_mashangtiyan);
		tv_mashangtiyan.setOnClickListener(this);
		// An "a" extra equal to "a" marks the launch-flow entry. ZhutishezhiActivity passes "b",
		// which selects the queding label and the finish-only branch in onClick.
		if (getIntent().getStringExtra("a").equals("a")) {
			tv_mashangtiyan.setText(getResources().getString(R.string.mashang));
		}else {
			tv_mashangtiyan.setText(getResources().getString(R.string.queding));
		}
		//男为1,女为2
		if (prefs.readString("nannv").equals("1")) {
			iv_xuanze_nan.setImageResource(R.drawable.nanxuanzhong);
			iv_xuanzenv.setImageResource(R.drawable.nvweixuan);
			state=1;
		}else {
			iv_xuanze_nan.setImageResource(R.drawable.nanweixuan);
			iv_xuanzenv.setImageResource(R.drawable.nvxuanzhong);
			state=2;
		}
		
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xuan_ze, menu);
		return true;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xuanze_nan:
			iv_xuanze_nan.setImageResource(R.drawable.nanxuanzhong);
			iv_xuanzenv.setImageResource(R.drawable.nvweixuan);
			state=1;
			break;
		case R.id.iv_xuanzenv:
			state=2;
			iv_xuanze_nan.setImageResource(R.drawable.nanweixuan);
			iv_xuanzenv.setImageResource(R.drawable.nvxuanzhong);
			
			break;
		case R.id.tv_mashangtiyan:
			//判断Activity是启动页进入的还是系统设置进入的
			if (getIntent().getStringExtra("a").equals("a")) {
				if (state==1) {
				prefs.write("nannv", "1");
			}else {
				prefs.write("nannv", "2");
			}
				// Both branches save state the same way. Here the screen goes on to MainActivity
				// and finishes, so Back does not come back to it. The other branch only finishes,
				// returning to the caller.
				Intent intent = new Intent(XuanZeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				if (state==1) {
				prefs.write("nannv", "1");
			}else {
				prefs.write("nannv", "2");
			}
				finish();
			}
			
			break;
		}
	}
}
