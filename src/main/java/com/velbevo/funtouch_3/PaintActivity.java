/*
 * A new-note screen built on WenbenActivity, with text, handwriting and doodle pages. It takes the
 * view tree WenbenActivity set as content and moves it into the first page of its own layout, then
 * switches pages by visibility. The save and back buttons only set RESULT_OK and broadcast to the
 * text editor. In onDestroy, non-empty handwriting is written to a .finger file and a non-empty
 * doodle to a PNG in the user directory, and each gets a new note.
 */
package com.velbevo.funtouch_3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.FingerEditText;
import com.velbevo.view.FingerView2;
import com.priritix.nation_1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新建笔记：文本（WenbenActivity 的编辑区）、手写、涂鸦三页。保存和返回键让文本编辑区结束并保存；
 * 结束时手写的字或涂鸦也存成笔记，什么都没写则不存。
 */
public class PaintActivity extends WenbenActivity {
	/**
	 * Parallel to COLOURS: button i selects colour i. The loop indexes COLOURS by
	 * COLOUR_BUTTONS.length, so both arrays must keep the same length.
	 */
	private static final int[] COLOUR_BUTTONS = { R.id.button01, R.id.button02, R.id.button03, R.id.button04,
			R.id.button05, R.id.button06 };
	private static final int[] COLOURS = { R.color.black, R.color.holo_red_light, R.color.holo_orange_light,
			R.color.holo_green_light, R.color.holo_blue_light, R.color.holo_purple };
	/**
	 * Indexed 0 text, 1 handwriting, 2 doodle, the same order as the tab ids and showPage's
	 * argument.
	 */
	private View[] pages;
	private FingerEditText fingerEditText;
	private FingerView2 tuyaView;

	/** 文本编辑区的手写键发来 "wenshoujiaohuan"，消息 1 时换到手写页 */
	private BroadcastReceiver jiaohuanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and is ignored.
			if (intent.getIntExtra("message", 0) == 1) {
				showPage(1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: WenbenActivity's content view has to exist before it can be taken out
		// below.
		super.onCreate(savedInstanceState);
		// 把 WenbenActivity 建好的文本编辑区移到本页的文本页里
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The view is detached before being added again, because a view with a parent cannot be
		// added to another one.
		View wenben = content.getChildAt(0);
		content.removeView(wenben);
		// Replaces the content, so only the moved-in view keeps WenbenActivity's editor.
		setContentView(R.layout.tuya_paint_layout);
		((LinearLayout) findViewById(R.id.main_panel)).addView(wenben);
		pages = new View[] { findViewById(R.id.main_panel), findViewById(R.id.finger_layout),
				findViewById(R.id.tuya_layout) };
		int[] tabs = { R.id.tv_left, R.id.tv_left1, R.id.tv_right };
		for (int i = 0; i < tabs.length; i++) {
			// A final copy of the loop index is needed for the listener to capture.
			final int page = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
		}
		fingerEditText = (FingerEditText) findViewById(R.id.fingerEditText);
		fingerEditText.bind((FingerView2) findViewById(R.id.fingerView), findViewById(R.id.b_finger_kongge),
				findViewById(R.id.b_finger_huanhang), findViewById(R.id.b_finger_schu));
		tuyaView = (FingerView2) findViewById(R.id.tuyaView);
		// Switches this second pad into doodle mode. The handwriting pad keeps the default.
		tuyaView.setTuya(true);
		findViewById(R.id.b_tuya_yan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColours(v);
			}
		});
		findViewById(R.id.iv_paint_baocun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither button finishes this activity here. They set RESULT_OK and leave the
				// rest to whoever handles the broadcast.
				setResult(RESULT_OK);
				sendBroadcast(new Intent("baocunbiji"));
			}
		});
		findViewById(R.id.iv_paint_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				sendBroadcast(new Intent("baocunfanhui"));
			}
		});
		// Registered here and unregistered first thing in onDestroy. The two calls must stay
		// paired.
		registerReceiver(jiaohuanReceiver, new IntentFilter("wenshoujiaohuan"));
		RelativeLayout rl_paint = (RelativeLayout) findViewById(R.id.rl_paint);
		if (new ShrefUtil(this, "data").readString("nannv").equals("1")) {
			rl_paint.setBackgroundColor(getResources().getColor(R.color.toutiao));
		} else {
			rl_paint.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
		// Opens on the text page.
		showPage(0);
	}

	private void showPage(int page) {
		for (int i = 0; i < pages.length; i++) {
			// Hides the other pages with GONE, so only one page takes space.
			pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
		}
	}

	private void showColours(View anchor) {
		View view = getLayoutInflater().inflate(R.layout.tuya_colourlayout, null);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < COLOUR_BUTTONS.length; i++) {
			// The colour is resolved when the popup is built and captured for that button's click.
			final int colour = getResources().getColor(COLOURS[i]);
			view.findViewById(COLOUR_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tuyaView.setColor(colour);
					popup.dismiss();
				}
			});
		}
		popup.showAsDropDown(anchor);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(jiaohuanReceiver);
		// 先存手写和涂鸦，文本编辑区随后保存并发出 "baocungengxin"，笔记列表一并刷新
		String shijian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String biaoti = getResources().getString(R.string.weibiaotibiji);
		UserInfoManager user = new UserInfoManager(this);
		String userid = user.GetCurrentUserID();
		File dir = user.GetUserDir();
		((FingerView2) findViewById(R.id.fingerView)).finishZi();
		if (!fingerEditText.getPathInfo().zi.isEmpty()) {
			// The file is named by the current milliseconds. The .finger and .png files differ by
			// extension even if the times match.
			String path = new File(dir, System.currentTimeMillis() + ".finger").getPath();
			if (fingerEditText.getPathInfo().save(path)) {
				// Passing the path as tupian makes addToDBWithAudio store type "2".
				new HaiYouDao(this).tianjia(biaoti, "", path, shijian, "", "", userid);
			}
		}
		if (!tuyaView.isEmpty()) {
			String path = new File(dir, System.currentTimeMillis() + ".png").getPath();
			try {
				FileOutputStream out = new FileOutputStream(path);
				// The PNG format is lossless, so the quality value 100 has no effect.
				tuyaView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The row is inserted only when the write succeeded. The path goes in as tuya, so
				// the type is "3".
				new HaiYouDao(this).tianjia(biaoti, "", "", shijian, path, "", userid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
