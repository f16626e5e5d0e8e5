/*
 * Picks the current user id from the "data" preferences and maps it to a per-user folder under the
 * app's files directory.
 */
package com.velbevo.tools;

import android.content.Context;

import java.io.File;

/**
 * 当前用户：登录时为服务器给的 ownerID，否则为游客。
 */
public class UserInfoManager {
	private Context context;
	private ShrefUtil shrefUtil;

	public UserInfoManager(Context context) {
		this.context = context;
		shrefUtil = new ShrefUtil(context, "data");
	}

	public String GetCurrentUserID() {
		String ownerID = shrefUtil.readString("ownerID");
		// The stored ownerID counts only while "login" is true and the id is non-empty; otherwise
		// the visitor id "-1" is returned.
		if (shrefUtil.readBoolean("login") && ownerID != null && !ownerID.equals("")) {
			return ownerID;
		}
		return UrlKeyWordConfig.Visitor_ID;
	}

	/** 当前用户存放录音和笔迹的目录：游客为 files/visitor，否则 files/用户 id */
	public File GetUserDir() {
		String userId = GetCurrentUserID();
		File dir = new File(context.getFilesDir(), userId.equals(UrlKeyWordConfig.Visitor_ID) ? "visitor" : userId);
		// The result of mkdirs is ignored, so an existing directory is fine.
		dir.mkdirs();
		return dir;
	}
}
