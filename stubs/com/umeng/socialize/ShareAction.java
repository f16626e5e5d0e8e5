/*
 * Stand-in for the Umeng social SDK's share panel (a third-party service, not rebuilt): open()
 * shares the text to the first platform offered, keeps it in the shared list and answers onStart,
 * then onResult.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	/** What was shared, each {platform, text}. */
	public static final List<String[]> shared = new ArrayList<String[]>();
	private String text;
	private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		SHARE_MEDIA platform = platforms[0];
		if (listener != null) {
			listener.onStart(platform);
		}
		shared.add(new String[] { platform.toString(), text });
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
