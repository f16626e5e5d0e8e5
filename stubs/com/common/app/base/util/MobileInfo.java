/*
 * Stand-in for the common library's com.common.app.base.util.MobileInfo (not served by any
 * registry): reads the SIM's country code and subscriber id from TelephonyManager.
 */
package com.common.app.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfo {
	private TelephonyManager tm;

	public MobileInfo(Context context) {
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Mobile country code of the SIM, "" when there is none. */
	public String getMcc() {
		String op = tm == null ? null : tm.getSimOperator();
		return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
	}

	/** Subscriber id, "" when it cannot be read. */
	public String getImsi() {
		try {
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}
}
