/*
 * Works as a one-shot command channel: other code sets the static INVOKE_TYPE or FLOAT_TYPE to 1,
 * and the next accessibility event of any kind consumes the request and resets it. Connect and
 * unbind record in the "data" preferences whether the service is active.
 */
package com.velbevo.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.velbevo.tools.ShrefUtil;
import com.velbevo.wedgit.util;

/**
 * 辅助功能服务：连接时在 "data" 里记 util.Accessibility_flag 为 1，断开为 0。INVOKE_TYPE 为 1 时执行一次
 * 回主屏，FLOAT_TYPE 为 1 时把小悬浮窗放回来。
 */
public class TouchNoteAccessibilityService extends AccessibilityService {
	public static int INVOKE_TYPE = 0;
	public static int FLOAT_TYPE = 0;

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		new ShrefUtil(this, "data").write(util.Accessibility_flag, 1);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		new ShrefUtil(this, "data").write(util.Accessibility_flag, 0);
		return super.onUnbind(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// A request waits until some event arrives and runs once, because the field is cleared
		// before acting.
		if (INVOKE_TYPE == 1) {
			INVOKE_TYPE = 0;
			performGlobalAction(GLOBAL_ACTION_HOME);
		}
		if (FLOAT_TYPE == 1) {
			FLOAT_TYPE = 0;
			startService(new Intent(this, FuchuangService.class));
		}
	}

	@Override
	public void onInterrupt() {
	}
}
