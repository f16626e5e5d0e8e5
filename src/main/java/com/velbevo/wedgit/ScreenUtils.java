/*
 * Reads the screen's width and height and the status bar's height, all in pixels, from the system
 * resources; the status bar height is 0 when the platform defines no such dimension.
 */
package com.velbevo.wedgit;

import android.content.res.Resources;

/**
 * 屏幕宽高与状态栏高度（像素）。
 */
public class ScreenUtils {

	public static int getScreenW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
