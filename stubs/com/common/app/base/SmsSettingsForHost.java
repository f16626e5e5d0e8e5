/*
 * Stand-in for the common library's com.common.app.base.SmsSettingsForHost (not served by any
 * registry): the host's language id, taken from the device locale.
 */
package com.common.app.base;

import java.util.Locale;

public class SmsSettingsForHost {

	public String getLid() {
		return Locale.getDefault().getLanguage();
	}
}
