package com.velbevo.wedgit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevo.manager.MyWindowManager;
import com.velbevo.service.FuchuangService;
import com.priritix.nation_1.R;

/**
 * 应用悬浮窗的一些相关功能。
 */
public class FloatWindowBigFanHui extends LinearLayout implements View.OnClickListener{

	/**
	 * 悬浮窗View的宽度
	 */
	public static int viewWidth;

	/**
	 * 悬浮窗View的高度
	 */
	public static int viewHeight;

	/**
	 * Extra margin in pixels around the window that still counts as inside in isTouchBlank.
	 */
	private static final int OFFSET_DISTANCE=5;

	private LinearLayout ll_floatwindow_fanhui;

	private ImageView iv_fuchuang2;
	private ImageView iv_fuchuang1;
	private TextView tv_fuchuang1;
	private TextView tv_fuchuang2;

	/**
	 * 用于控制悬浮窗显示的View
	 * @param context
	 */
	public FloatWindowBigFanHui(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_bigfanhui, this);
		
		ll_floatwindow_fanhui = (LinearLayout) findViewById(R.id.ll_floatwindow_fanhui);
		// Both fields are static, so every new instance overwrites them. The layout must give
		// fixed pixel sizes, because MATCH_PARENT and WRAP_CONTENT come back as negative constants
		// and shift the bounds in isTouchBlank.
		viewWidth = ll_floatwindow_fanhui.getLayoutParams().width;
		viewHeight = ll_floatwindow_fanhui.getLayoutParams().height;
		
		iv_fuchuang2 = (ImageView) findViewById(R.id.iv_fuchuang2);
		iv_fuchuang1 = (ImageView) findViewById(R.id.iv_fuchuang1);
		
		tv_fuchuang1 = (TextView) findViewById(R.id.tv_fuchuang1);
		tv_fuchuang2 = (TextView) findViewById(R.id.tv_fuchuang2);
		
		//设置点击监听
		ll_floatwindow_fanhui.setOnClickListener(this);
		iv_fuchuang2.setOnClickListener(this);
		iv_fuchuang1.setOnClickListener(this);
		tv_fuchuang1.setOnClickListener(this);
		tv_fuchuang2.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both image ids fall through to tv_fuchuang2, so all three close the window, open
		// accessibility settings and start the service.
		case R.id.iv_fuchuang2:
			
			
		case R.id.iv_fuchuang1:
			
		case R.id.tv_fuchuang2:
			MyWindowManager.removeBigfanhuiWindow(getContext());
			
			
			Intent settingsIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
			// Starting an activity from a context that may not be an Activity requires NEW_TASK.
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(settingsIntent);
			
			getContext().startService(new Intent(getContext(),FuchuangService.class));
			break;
			
		case R.id.tv_fuchuang1:
			MyWindowManager.removeBigfanhuiWindow(getContext());
			
			getContext().startService(new Intent(getContext(),FuchuangService.class));
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float xDown = event.getRawX();
			float yDown = event.getRawY();
			// 点击不是floatwindow时才将floatwindow关闭
			if (isTouchBlank(xDown, yDown)) {
				// 关闭大悬浮窗，重新启动浮窗服务
				MyWindowManager.removeBigfanhuiWindow(getContext());
				getContext().startService(new Intent(getContext(),FuchuangService.class));
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture, and
		// no touch reaches anything below.
		return true;
	}

	/**
	 * 是否点在空白区域。 是： floatwindow消失
	 * 
	 * @param xDown
	 *            在屏幕上的点下时候的X坐标
	 * @param yDown
	 *            在屏幕上的点下时候的Y坐标
	 * @return
	 */
	private boolean isTouchBlank(float xDown, float yDown) {
		// 点击不是floatwindow时才将floatwindow关闭
		if ((xDown < (ScreenUtils.getScreenW() - viewWidth) / 2 - OFFSET_DISTANCE)
				|| (xDown > ScreenUtils.getScreenW() / 2 + viewWidth / 2
						+ OFFSET_DISTANCE)
				|| (yDown < (ScreenUtils.getScreenH() - viewHeight) / 2
						+ ScreenUtils.getStatusBarHeight() - OFFSET_DISTANCE)
				|| (yDown > ScreenUtils.getScreenH() / 2 + viewHeight / 2
						+ ScreenUtils.getStatusBarHeight() + OFFSET_DISTANCE)) {
			// The window is assumed centred on screen and shifted down by the status bar. Example:
			// a screen 1080 wide with viewWidth 600 gives an inside x range of 235 to 845. Integer
			// division drops odd halves.
			return true;
		}

		return false;
	}

	
}
