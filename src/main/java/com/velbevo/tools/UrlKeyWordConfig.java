/*
 * The URLs are built once at class load from the "server.base" system property, so changing the
 * property later does not affect them.
 */
package com.velbevo.tools;

/**
 * 服务器地址与常量。服务器地址取自系统属性 "server.base"，默认指向本机。
 */
public class UrlKeyWordConfig {
	public static final String Server_base = System.getProperty("server.base", "http://127.0.0.1:18080");
	public static final String Login_url = Server_base + "/login";
	public static final String Note_url = Server_base + "/note";

	/** 手机号注册的账号所在平台 */
	public static final String SELF_USER_PLATFORM = "self";
	/** 未登录时的用户 id */
	public static final String Visitor_ID = "-1";

	/**
	 * The two dialog event codes must stay distinct.
	 */
	public static final int DIALOG_EVENT_LOGOUT = 1;
	public static final int DIALOG_EVENT_DELETE_NOTE = 2;
}
