/*
 * Settings screen that starts SelectPhotoActivity for a result and handles what it returns, and
 * opens XuanZeActivity to change "nannv". Two rows start the same activity with request code 101
 * and differ only in the "zhuti" extra. onActivityResult branches on the result code and stores
 * the returned "retmsg" string. For 201 and 202 it then restarts FuchuangService, and for 203 it
 * only stores the value. The header colour follows "nannv" and is set again in onResume, so a
 * change made in XuanZeActivity shows on return.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevo.manager.MyWindowManager;
import com.velbevo.service.FuchuangService;
import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ZhutishezhiActivity extends Activity {

	private RelativeLayout rl_zhuti_fuc1huang;//浮窗自定义
	private RelativeLayout rl_zhuti_fuchuangda;//浮窗大小设置
	private ImageView zhuti_back;//头标题返回
	private RelativeLayout rl_tou;
	private RelativeLayout rl_setup_nannv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhutishezhi);
		// prefs here and su below open the same "data" name; each is used for different keys.
		ShrefUtil prefs=new ShrefUtil(this, "data");
		rl_setup_nannv=(RelativeLayout) findViewById(R.id.rl_setup_nannv);
		zhuti_back=(ImageView) findViewById(R.id.zhuti_back);
		rl_zhuti_fuc1huang=(RelativeLayout) findViewById(R.id.rl_zhuti_fuchuang);
		rl_zhuti_fuchuangda=(RelativeLayout) findViewById(R.id.rl_zhuti_fuchuangda);
		rl_zhuti_fuc1huang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhutishezhiActivity.this, SelectPhotoActivity.class);
				// Both photo rows use request code 101. Their results are told apart only by the
				// resultCode the picker returns, never by requestCode.
				intent.putExtra("zhuti", "chuang");
				startActivityForResult(intent, 101);

			}
		});
		zhuti_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_zhuti_fuchuangda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhutishezhiActivity.this, SelectPhotoActivity.class);
				intent.putExtra("zhuti", "beijing");
				startActivityForResult(intent, 101);
			}
		});
		
		//换皮肤(男为1，其他为女)
		
		ShrefUtil su=new ShrefUtil(this,"data");
		rl_tou = (RelativeLayout)findViewById(R.id.rl_tou);
		if(su.readString("nannv").equals("1")){
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		}else{
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
		//浮窗切换为1时隐藏浮窗大小设置
		if (prefs.readString("fuzhuangqiehuan").equals("1")) {
			rl_zhuti_fuchuangda.setVisibility(View.GONE);
		}
		//设置选择男女
		rl_setup_nannv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent10 = new Intent(ZhutishezhiActivity.this, XuanZeActivity.class);
				// "b" makes XuanZeActivity save and just finish, so the user lands back here and
				// onResume repaints the header.
				intent10.putExtra("a", "b");
				startActivity(intent10);
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zhutishezhi, menu);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so the branch depends only on resultCode. Any code other
		// than 201, 202 or 203, such as a cancelled pick, stores nothing.
		if (resultCode == 201) {
			String tupian2 = data.getStringExtra("retmsg");
			ShrefUtil shrefUtil1 = new ShrefUtil(ZhutishezhiActivity.this, "data1");
			shrefUtil1.write("tupian", tupian2);
			// "tupian" is written before the small window is removed and FuchuangService is
			// started, so the service starts after the new value is in "data1".
			MyWindowManager.removeSmallWindow(ZhutishezhiActivity.this);
			startService(new Intent(ZhutishezhiActivity.this,FuchuangService.class));
			Log.i("--图库返回数据--", tupian2);
			ContentResolver cr = getContentResolver();
			try {
				MediaStore.Images.Media.getBitmap(cr, Uri.parse(tupian2));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 202) {
			String tupian3 = data.getStringExtra("retmsg");
			ShrefUtil shrefUtil3 = new ShrefUtil(ZhutishezhiActivity.this, "data1");
			ShrefUtil prefs = new ShrefUtil(ZhutishezhiActivity.this, "data11");
			shrefUtil3.write("tupian", tupian3);
			// The service is stopped and started again only when "xuanfukaiguanstate" in "data11"
			// is "1". Otherwise the value is only stored. Calling equals on the literal gives
			// false, not an exception, if the read returns null.
			if ("1".equals(prefs.readString("xuanfukaiguanstate"))) {
				stopService(new Intent(ZhutishezhiActivity.this,
						FuchuangService.class));
				startService(new Intent(ZhutishezhiActivity.this,
						FuchuangService.class));
			}
			Log.i("--图库返回数据--", tupian3);
        	System.out.println("aa");
        	

		}else if (resultCode == 203) {
			String fuchuang = data.getStringExtra("retmsg");
			ShrefUtil shrefUtil4 = new ShrefUtil(ZhutishezhiActivity.this, "data11");
			shrefUtil4.write("fuchuang", fuchuang);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This repeats onCreate's colour rule because onCreate does not run again when the user
		// returns from XuanZeActivity.
		ShrefUtil su=new ShrefUtil(this,"data");
		if(su.readString("nannv").equals("1")){
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		}else{
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}


	
		
}
