/*
 * Stand-in for the Umeng social SDK's sign-in service (a third-party sign-in service, not rebuilt):
 * no platform is contacted. getPlatformInfo answers onStart, then onComplete with the account a
 * tester put in for that platform, or onError when none was put in.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	/** ACTION_GET_PROFILE of the real SDK */
	public static final int ACTION_GET_PROFILE = 2;
	/** The signed-in account of each platform: id or uid, screen_name, iconurl, accessToken, refreshToken. */
	public static final Map<SHARE_MEDIA, Map<String, String>> accounts = new HashMap<SHARE_MEDIA, Map<String, String>>();
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, String> account = accounts.get(platform);
		if (account == null) {
			listener.onError(platform, ACTION_GET_PROFILE, new Throwable("no account for " + platform));
		} else {
			listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<String, String>(account));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
