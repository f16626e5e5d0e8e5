/*
 * Shows one saved drawing, loaded from the file path in the "lujing" extra, with its time
 * ("shijian") and an editable title ("biaoti"), and lets the user save the title or leave through
 * a confirm dialog. Saving builds a timestamp, uses R.string.weibiaotibiji when the title is
 * blank, writes through HaiYouDao.xiugai2 for the current user, then finishes and broadcasts the
 * "baocungengxin" action. The back layout and the hardware back key both open DialogView3, whose
 * left button finishes the activity. The edit layout is hidden in onCreate, so showWindow's popup
 * of delete and close icons opens only if that visibility changes. The header color follows the
 * "nannv" value in the "data" preferences.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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

import com.velbevo.dao.HaiYouDao;
import com.velbevo.photo.ImageLoader;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.DialogView;
import com.velbevo.view.DialogView3;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tuyaxiangqing2Activity extends Activity {
	private LinearLayout iv_tuyaxiangqing1_fanhui;
	private ImageView iv_tuyanxiangqing1_image;
	private LinearLayout iv_tuyaxiangqing_xiu;
	private ImageView iv_tuyaxiangqing_baocun;
	private EditText et_shouxie_biaoti;
	private PopupWindow popupWindow;
	private DialogView3 dialog;
	private TextView tv_xiangqing_shijian;
	private File mfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuyaxiangqing1);
		tv_xiangqing_shijian = (TextView) findViewById(R.id.tv_xiangqing_shijian);
		tv_xiangqing_shijian.setText(getIntent().getStringExtra("shijian"));
		iv_tuyanxiangqing1_image = (ImageView) findViewById(R.id.iv_tuyanxiangqing1_image);
		iv_tuyaxiangqing1_fanhui = (LinearLayout) findViewById(R.id.iv_tuyaxiangqing1_fanhui);
		iv_tuyaxiangqing_xiu = (LinearLayout) findViewById(R.id.iv_tuyaxiangqing_xiu);
		iv_tuyaxiangqing_xiu.setVisibility(View.GONE);
		iv_tuyaxiangqing_baocun = (ImageView) findViewById(R.id.iv_tuyaxiangqing_baocun);
		iv_tuyaxiangqing_baocun.setVisibility(View.VISIBLE);
		et_shouxie_biaoti = (EditText) findViewById(R.id.et_shouxie_biaoti);
		et_shouxie_biaoti.setVisibility(View.VISIBLE);
		// A missing or empty title, or one of the placeholder titles '未标题', 'Untitled note' or
		// 'Nota sin título', leaves the field empty. Any other title is filled in, with the cursor
		// placed after its last character.
		if (getIntent().getStringExtra("biaoti") == null || getIntent().getStringExtra("biaoti").equals("")
				|| getIntent().getStringExtra("biaoti").equals("未标题")
				|| getIntent().getStringExtra("biaoti").equals("Untitled note")
				|| getIntent().getStringExtra("biaoti").equals("Nota sin título")) {

		} else {
			et_shouxie_biaoti.setText(getIntent().getStringExtra("biaoti"));
			et_shouxie_biaoti.setSelection(getIntent().getStringExtra("biaoti").length());
		}
		iv_tuyaxiangqing1_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new DialogView3(Tuyaxiangqing2Activity.this, new PickDialogListener() {

					private String biaoti;

					@Override
					public void onLeftBtnClick() {
						finish();
					}

					@Override
					public void onRightBtnClick() {

					}

					@Override
					public void onListItemClick(int posotion, String id) {

					}

					@Override
					public void onListItemLongClick(int posotion, String id) {

					}

					@Override
					public void onCancel() {

					}
				});
				// requestWindowFeature has to come before show(), because a window feature can no
				// longer be requested once the dialog's content exists.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();	
				// initListViewData is posted with a 1 ms delay, so it runs on a later pass of the
				// main loop, after show() has returned.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.initListViewData();
					}
				}, 1);
			}
		});
		
		iv_tuyaxiangqing_xiu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						showWindow(v);
			}
		});

		iv_tuyaxiangqing_baocun.setOnClickListener(new View.OnClickListener() {

			private String biaoti;

			@Override
			public void onClick(View v) {
				Date now = new Date();
				// The pattern gives the local time in 24-hour form, to the second, as the record's
				// new time.
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String shijian = date.format(now);
				biaoti = et_shouxie_biaoti.getText().toString();
				// Only a title made entirely of spaces is replaced. A non-blank title is stored
				// untrimmed, with any leading or trailing spaces kept.
				if (biaoti.trim().equals("")) {
					biaoti = getResources().getString(R.string.weibiaotibiji);
				}
				HaiYouDao haiyou = new HaiYouDao(Tuyaxiangqing2Activity.this);

				haiyou.xiugai2(biaoti, shijian, new UserInfoManager(Tuyaxiangqing2Activity.this).GetCurrentUserID());
				// finish() only schedules the teardown, so the broadcast below is still sent.
				finish();
                Intent intent1=new Intent();
                intent1.setAction("baocungengxin");
                sendBroadcast(intent1);
			}
		});
		String tuya = getIntent().getStringExtra("lujing");
		if (!(tuya == null) && !tuya.equals("")) {
			mfile = new File(tuya);
		}
		// The image is loaded only when the path is non-empty and the file exists. Otherwise the
		// ImageView keeps whatever the layout gives it. The toast shows the raw path.
		if ((mfile != null) && mfile.exists()) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(tuya, iv_tuyanxiangqing1_image);
			Toast.makeText(this, tuya, Toast.LENGTH_SHORT).show();
		}
		RelativeLayout rl_finger_tou = (RelativeLayout) findViewById(R.id.rl_finger_tou);
		ShrefUtil shrefUtil = new ShrefUtil(this, "data");
		// The value "1", which WelcomeActivity writes on first run, picks R.color.toutiao. Any
		// other value picks R.color.toutiao1.
		if (shrefUtil.readString("nannv").equals("1")) {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		} else {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tuyaxiangqing1, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is built only for the first key-down of a press, not for auto-repeats. The
		// event is still passed on to super.onKeyDown afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dialog = new DialogView3(Tuyaxiangqing2Activity.this,  new PickDialogListener() {

				private String biaoti;

				@Override
				public void onLeftBtnClick() {
					finish();
				}

				@Override
				public void onRightBtnClick() {

				}

				@Override
				public void onListItemClick(int posotion, String id) {

				}

				@Override
				public void onListItemLongClick(int posotion, String id) {

				}

				@Override
				public void onCancel() {

				}
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();	
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.initListViewData();
				}
			}, 1);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/** 创建popupwindow */
	private void showWindow(View parent) {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
		ImageView iv1schu = (ImageView) view.findViewById(R.id.iv1);
		ImageView iv2xiugai = (ImageView) view.findViewById(R.id.iv2);
		popupWindow = new PopupWindow();
		// 设置要显示的view
		popupWindow.setContentView(view);
		// 设置弹出窗体的高和宽
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets taps outside the popup, and the back key, dismiss it on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在 parent 下方，偏移 (2, -4)
		popupWindow.showAsDropDown(parent,2,-4);
		// The first icon opens a DialogView of type DIALOG_EVENT_LOGOUT. Its left button
		// broadcasts "baocungengxin" and finishes; no DAO call is made here.
		iv1schu.setOnClickListener(new View.OnClickListener() {
			private DialogView dialog;

			@Override
			public void onClick(View v) {
				dialog = new DialogView(Tuyaxiangqing2Activity.this, new PickDialogListener() {			

					@Override
					public void onLeftBtnClick() {
						Intent intent1=new Intent();
		                intent1.setAction("baocungengxin");
		                sendBroadcast(intent1);
						finish();
					}

					@Override
					public void onRightBtnClick() {

					}

					@Override
					public void onListItemClick(int posotion, String string) {

					}

					@Override
					public void onListItemLongClick(int posotion, String string) {

					}

					@Override
					public void onCancel() {

					}
				},UrlKeyWordConfig.DIALOG_EVENT_LOGOUT);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();	
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.initListViewData();
					}
				}, 1);
			}
		});

		// The second icon finishes the activity, then dismisses the popup before the window is
		// torn down.
		iv2xiugai.setOnClickListener(new View.OnClickListener() {
			private String biaoti;

			@Override
			public void onClick(View v) {
			
				finish();
				popupWindow.dismiss();
			}
		});

	}
}
