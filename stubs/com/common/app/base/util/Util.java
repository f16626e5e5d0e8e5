/*
 * Stand-in for the common library's com.common.app.base.util.Util (not served by any registry):
 * a small working replacement on Android's own APIs with the members the app calls.
 */
package com.common.app.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velbevo.tools.UrlKeyWordConfig;

import java.io.File;

public class Util {

	/** True while the active network is connected. */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Local file for the avatar of uid at url: files/avatar/<uid>_<hash of url>.png */
	public static String GetImageNameFromUrl(Context context, String uid, String url) {
		File dir = new File(context.getFilesDir(), "avatar");
		dir.mkdirs();
		return new File(dir, uid + "_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".png").getPath();
	}

	/** The path on the app's server for the device's country (mainland China, MCC 460, or "intl"). */
	public static String getUrlByMcc(Context context, String url) {
		String mcc = new MobileInfo(context).getMcc();
		return UrlKeyWordConfig.Server_base + ("460".equals(mcc) ? "" : "/intl") + url;
	}
}
