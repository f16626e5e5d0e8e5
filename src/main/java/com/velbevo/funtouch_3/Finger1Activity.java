/*
 * Shows a handwritten note read-only. The title comes from the "biaoti" extra, passed through
 * Finger2Activity.biaoti. The strokes come from the file in the static Quanjia.lujing, which the
 * starter must set beforehand. The popup's delete item asks for confirmation through DialogView
 * and then only returns RESULT_OK; this class makes no HaiYouDao call. The edit item hands the
 * same extras to Finger2Activity, forwarding the result.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevo.entity.PathInfo;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.view.DialogView;
import com.velbevo.view.FingerEditText;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

/**
 * 手写笔记预览。笔迹文件为 Quanjia.lujing，标题为 "biaoti"；"修"弹出删除（删 Quanjia.haiyouid）和编辑。
 */
public class Finger1Activity extends Activity {
	/**
	 * Kept as a field so that the item listeners created later can dismiss the popup.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuya_finger1_layout);
		TextView tv_finger1 = (TextView) findViewById(R.id.tv_finger1);
		tv_finger1.setText(Finger2Activity.biaoti(this, getIntent().getStringExtra("biaoti")));
		((FingerEditText) findViewById(R.id.fingerEditText)).setPathInfo(PathInfo.read(Quanjia.lujing));
		findViewById(R.id.iv_finger_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_finger_xiu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
		RelativeLayout rl_finger_tou = (RelativeLayout) findViewById(R.id.rl_finger_tou);
		// The header colour depends on whether the stored "nannv" value is "1".
		if (new ShrefUtil(this, "data").readString("nannv").equals("1")) {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		} else {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}

	private void showWindow(View parent) {
		View view = getLayoutInflater().inflate(R.layout.popup, null);
		// The popup is focusable, and with the background drawable set below, a touch outside it
		// dismisses it.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops the popup just under the edit button, offset 2 px right and 4 px up.
		popupWindow.showAsDropDown(parent, 2, -4);
		view.findViewById(R.id.iv1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				final DialogView dialog = new DialogView(Finger1Activity.this, new PickDialogListener() {
					@Override
					public void onLeftBtnClick() {
						// The left button confirms. This activity reports RESULT_OK and finishes;
						// it deletes nothing itself.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onListItemClick(int position, String text) {
					}

					@Override
					public void onListItemLongClick(int position, String text) {
					}

					@Override
					public void onCancel() {
					}
				}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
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
		view.findViewById(R.id.iv2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(Finger1Activity.this, Finger2Activity.class);
				// Copies every extra, "biaoti" included, so the editor starts with the same title.
				intent.putExtras(getIntent());
				// 编辑页的结果交回打开本页的笔记列表
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				// Finishing right away means that leaving the editor goes back to this preview's
				// starter, not to a preview with the old strokes.
				finish();
			}
		});
	}
}
