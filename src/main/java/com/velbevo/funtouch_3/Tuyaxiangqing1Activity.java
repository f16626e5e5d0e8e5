/*
 * Detail screen for one saved drawing, filled from the intent extras "biaoti", "shijian" and
 * "lujing" (a file path). onCreate shows the text extras, loads the image only if the file at that
 * path exists, and colours the header from the "nannv" preference. Tapping iv_tuyaxiangqing_xiu
 * opens a popup with two actions. The first shows a DialogView whose left button broadcasts
 * "baocungengxin" and closes the screen. The second opens Tuyaxiangqing2Activity with the same
 * extras and closes this screen.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevo.photo.ImageLoader;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.view.DialogView;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.io.File;

public class Tuyaxiangqing1Activity extends Activity{
	private TextView tv_tuyaxiangqing1;
	private ImageView iv_tuyanxiangqing1_image;
	private ImageView iv_tuyaxiangqing_baocun;
	private EditText et_shouxie_biaoti;
	private LinearLayout iv_tuyaxiangqing_xiu;
	private LinearLayout iv_tuyaxiangqing1_fanhui;
	private PopupWindow popupWindow;
	private File mfile;
	private String tuya;
	private String biaoti;
	private TextView tv_xiangqing_shijian;
	private String shijian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuyaxiangqing1);
		tv_tuyaxiangqing1=(TextView) findViewById(R.id.tv_tuyaxiangqing1);
		tv_xiangqing_shijian=(TextView) findViewById(R.id.tv_xiangqing_shijian);
		iv_tuyanxiangqing1_image=(ImageView) findViewById(R.id.iv_tuyanxiangqing1_image);
		iv_tuyaxiangqing1_fanhui = (LinearLayout) findViewById(R.id.iv_tuyaxiangqing1_fanhui);
		iv_tuyaxiangqing_xiu = (LinearLayout) findViewById(R.id.iv_tuyaxiangqing_xiu);
		iv_tuyaxiangqing_baocun = (ImageView) findViewById(R.id.iv_tuyaxiangqing_baocun);
		et_shouxie_biaoti = (EditText) findViewById(R.id.et_shouxie_biaoti);
		// A null or empty extra leaves the layout's own text in place and leaves the biaoti field
		// null; the shijian check below follows the same rule.
		if(getIntent().getStringExtra("biaoti")!=null&&!getIntent().getStringExtra("biaoti").equals("")){
			biaoti=getIntent().getStringExtra("biaoti");
			tv_tuyaxiangqing1.setText(getIntent().getStringExtra("biaoti"));
			et_shouxie_biaoti.setText(getIntent().getStringExtra("biaoti"));
		}
		if(getIntent().getStringExtra("shijian")!=null&&!getIntent().getStringExtra("shijian").equals("")){
			shijian=getIntent().getStringExtra("shijian");
			tv_xiangqing_shijian.setText(shijian);
		}
		iv_tuyaxiangqing1_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		iv_tuyaxiangqing_xiu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
		// mfile stays null for a missing or empty path, which the next check treats the same as a
		// file that does not exist, leaving the image view unchanged.
		tuya = getIntent().getStringExtra("lujing");
		if(tuya!=null&&!tuya.equals("")){
			mfile = new File(tuya);
		}
		if(mfile!=null&&mfile.exists()){
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(tuya, iv_tuyanxiangqing1_image);
			// The toast shows the raw file path each time an image is loaded.
			Toast.makeText(Tuyaxiangqing1Activity.this, tuya,Toast.LENGTH_SHORT).show();
		}
		RelativeLayout rl_finger_tou = (RelativeLayout) findViewById(R.id.rl_finger_tou);
		// Only a stored "nannv" of "1" selects the toutiao colour; anything else gets toutiao1.
		ShrefUtil shrfutil = new ShrefUtil(Tuyaxiangqing1Activity.this,"data");
		if(shrfutil.readString("nannv").equals("1")){
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		}else{
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tuyaxiangqing1, menu);
		return true;
	}

	/**
	 * A new PopupWindow is built on every call and stored in popupWindow, so the edit action below
	 * dismisses the most recent one. It is anchored below parent, offset 2 px right and 4 px up.
	 */
	private void showWindow(View parent) {
		 View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                 R.layout.popup, null);
		 ImageView iv1schu = (ImageView) view.findViewById(R.id.iv1);
		 ImageView iv2xiugai = (ImageView) view.findViewById(R.id.iv2);
		 popupWindow = new PopupWindow();
		 popupWindow.setContentView(view);
		 popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		 popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		 popupWindow.setFocusable(true);
		 popupWindow.setOutsideTouchable(true);
		 // A background drawable is set so that setOutsideTouchable can dismiss the popup on
		 // outside touches on older platform versions, which ignore outside touches without a
		 // background.
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 popupWindow.showAsDropDown(parent, 2, -4);
		 iv1schu.setOnClickListener(new View.OnClickListener() {
			private DialogView d;
			@Override
			public void onClick(View v) {
				// The delete confirmation deletes the drawing Quanjia.haiyouid; its left button
				// then broadcasts "baocungengxin" and closes the screen.
				d= new DialogView(Tuyaxiangqing1Activity.this, new PickDialogListener() {
					@Override
					public void onLeftBtnClick() {
						Intent intent1 = new Intent();
						intent1.setAction("baocungengxin");
						sendBroadcast(intent1);
						finish();
					}

					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onListItemClick(int position, String string) {
						
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onListItemLongClick(int position, String string) {
					}

				}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);

				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.show();
				// Posting initListViewData with a 1 ms delay runs it in a later pass of the main
				// thread's message loop, after show() has returned and the dialog has been
				// created.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						d.initListViewData();
					}
				},1);
				
			}
		});
		 // "lujing" and "shijian" are always forwarded, even when null, while "biaoti" is
		 // forwarded only when non-empty, matching the check in onCreate.
		 iv2xiugai.setOnClickListener(new View.OnClickListener() {
			private String biaoti;
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(Tuyaxiangqing1Activity.this, Tuyaxiangqing2Activity.class);
				intent.putExtra("lujing",tuya);
				if(getIntent().getStringExtra("biaoti")!=null&&!getIntent().getStringExtra("biaoti").equals("")){
					intent.putExtra("biaoti",getIntent().getStringExtra("biaoti"));
				}
				intent.putExtra("shijian", shijian);
				startActivity(intent);
				// finish() only schedules the activity's destruction, so dismissing the popup on
				// the next line still runs while its window exists.
				Tuyaxiangqing1Activity.this.finish();
				popupWindow.dismiss();
			}
		});
	 }
}
