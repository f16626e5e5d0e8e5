/*
 * Decides, on each start, between the small floating window and the app panel, using flags kept in
 * the "data" preferences.
 */
package com.velbevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velbevo.manager.MyWindowManager;
import com.velbevo.tools.ShrefUtil;

/**
 * 悬浮窗服务：运行时显示小悬浮窗。从常用应用设置回来（"fanhuifuchuangstate" 为 "1"）时改为打开
 * 第 "c" 页的应用面板。停止时移除全部悬浮窗。
 */
public class FuchuangService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ShrefUtil data = new ShrefUtil(this, "data");
		if ("1".equals(data.readString("fanhuifuchuangstate"))) {
			// Resetting the flag before opening the panel means the next start shows the small
			// window again.
			data.write("fanhuifuchuangstate", "0");
			MyWindowManager.removeSmallWindow(this);
			// A stored "c" of "2" picks the first label; any other value, null included, picks the
			// second.
			MyWindowManager.createBig2Window(this, "2".equals(data.readString("c")) ? "Twitter" : "Facebook");
		} else {
			MyWindowManager.createSmallWindow(this);
		}
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyWindowManager.removeAllWindows(this);
	}
}
