/*
 * Static fields shared across screens without synchronization; items and gameitems start as empty
 * lists rather than null, and the other fields start at 0 or null.
 */
package com.velbevo.tools;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全局共享的状态：编辑页的模式、当前笔记、应用列表。
 */
public class Quanjia {
	/** 1 编辑，2 新建（手写页），3 预览，其它为新建 */
	public static int wenshou;
	/** 编辑或删除作用的笔记 haiyouid */
	public static int haiyouid;
	public static int xiugai;
	public static int dialogstate;
	public static int fuchuangtixing;
	/** 打开相册前已附加的照片数 */
	public static int tupian;
	/** 手写笔记的笔迹文件 */
	public static String lujing;
	/** 当前笔记的录音文件 */
	public static String audio;
	public static ActivityManager mActivityManager;
	/** 可启动的应用，MainActivity 扫描后填入 */
	public static List<JSONObject> items = new ArrayList<JSONObject>();
	public static List<JSONObject> gameitems = new ArrayList<JSONObject>();
}
