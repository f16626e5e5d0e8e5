package com.velbevo.wedgit;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.common.app.base.SmsSettingsForHost;
import com.common.app.base.util.MobileInfo;
import com.common.app.base.util.Util;
import com.velbevo.funtouch_3.CleanResultActivity;
import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class util {
	public static final String UTIL_TAG = "Util";
	
	public static int ccc = 1;// 通知标记,是否结束清理
	
	public static String gameSettings_filename = "data";
	public static String gameSettings_tipFlag = "tipFlag";
	public static String gameSettings_count = "count";
	public static String Accessibility_flag = "AccessibilityFlag"; // 是否开启辅助功能的标志
	
	
	/**
	 * Protected packages for the cleaners. WhiteListCheck matches by substring, so each entry also
	 * covers any package name containing it.
	 */
	private static ArrayList<String> internalList = new ArrayList<String>() {
		{
			// 内置
			add("com.android.calculator2");// 计算器
			add("com.example.android.notepad");// 记事本
			add("com.velbevo.app.base");// 桌面
			add("com.shy.util");// 伴侣
			add("com.velbevo.appstore");// 应用商店
			add("com.hy.app.system");// 系统设置
			add("com.velbevo.app.funweather");// 天气
			add("com.velbevo.app.contacts");// 通话记录
			add("com.velbevo.funtouch_3");

			add("com.velbevo.service.FuchuangService"); // 无障碍浮窗

			add("com.priritix.nation_1");
		}
	};

	private static Timer memoryCleanTimer = null;
	/**
	 * Period in milliseconds. The task runs at once, then every 30 seconds.
	 */
	private static long cleanCycle = 30000;
	private static Context context = null;
	/**
	 * Holds the last argument of startCleanMemory. 0 means stopped or a mode switch. 1 also
	 * protects the top app and shows a toast each cycle.
	 */
	private static int modeFlag = 0;
	public static boolean cleanStatus = false;

	public static class cleanMemoryTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Toasts need a Looper that loops, and the Timer's thread has none, so each run
				// does its work on the main thread.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					new Handler(Looper.getMainLooper()).post(this);
					return;
				}

				Log.d(UTIL_TAG, "cleanMemoryTimerTask modeFlag=" + modeFlag);

				ArrayList<String> packageNames = new ArrayList<String>();

				if (modeFlag == 1) {
					ArrayList<String> TopPackageNames = GetTopAppPackage(context);
					if (TopPackageNames != null && TopPackageNames.size() > 0)
						packageNames.addAll(TopPackageNames);

					Toast.makeText(context,
							context.getResources().getString(R.string.accelerategame),
							Toast.LENGTH_SHORT).show();
				}

				ArrayList<String> gamePackageNames = readGameSettings(context);
				if (gamePackageNames != null && gamePackageNames.size() > 0)
					packageNames.addAll(gamePackageNames);

				CleanMemoryWithWhiteList(context, packageNames);

			} catch (Exception e) {
				e.printStackTrace();

				// Any exception cancels the timer and resets the mode, so cleaning stops until
				// started again.
				stopCleanMemory();
			}
		}
	}

	/**
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void CleanMemory(Context context) {
		// 创建一个ActivityManager对象,为后面取到应用的相关信息做管理
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 调用getAvailMemory()方法取得最初所剩内存
		long beforeMem = getAvailMemory(context);
		try {
			// 创建一个PackageManager对象,为取到所有的应用程序信息做管理
			PackageManager pm = context.getPackageManager();
			// 创建一个List集合,取到获得全部的应用信息
			List<PackageInfo> pakageinfos = pm.getInstalledPackages(
					PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pi : pakageinfos) {
				String pi_packageName = pi.packageName; // 包名

				if (pi_packageName.contains("com.priritix.nation_1")) {
					ccc = 1;
				}

				if (WhiteListCheck(context, pi_packageName, internalList)) {
					// Only packages matching no whitelist entry are killed. Exceptions in the loop
					// are swallowed, so memory is still measured after a partial pass.
					am.killBackgroundProcesses(pi_packageName);
				}
			}
		} catch (Exception e) {
		}

		System.gc();

		ccc = 1; // 结束

		long afterMem = getAvailMemory(context);
		Log.d(UTIL_TAG, "----------- after memory info : " + afterMem);
		long freedMemory = afterMem - beforeMem;// 内存差,即是共为多少
		// 跳转到结果界面
		Intent mIntent_resultAcitivity = new Intent(context,
				CleanResultActivity.class);
		// Megabytes. This can be zero or negative if nothing was freed or memory was used
		// meanwhile.
		mIntent_resultAcitivity.putExtra("memory", freedMemory);

		mIntent_resultAcitivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent_resultAcitivity);

	}

	public static long getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存

		Log.i(UTIL_TAG, "系统剩余内存:" + (mi.availMem / (1024)) + "k");
		Log.i(UTIL_TAG, "系统是否处于低内存运行：" + mi.lowMemory);
		Log.i(UTIL_TAG, "当系统剩余内存低于" + mi.threshold + "时就看成低内存运行");

		// Megabytes, truncated: 1,572,864,000 bytes gives 1500.
		return mi.availMem / (1024 * 1024);
	}

	public static String GetUserSurveyUrl(Context context) {
		String url = "/touch/feedback.php?";

		// The path already ends in '?', so the parameters are appended straight after getUrlByMcc
		// rewrites it.
		url = Util.getUrlByMcc(context, url);

		MobileInfo mobileInfo = new MobileInfo(context);
		SmsSettingsForHost mf = new SmsSettingsForHost();
		url += "mcc=" + mobileInfo.getMcc() + "&" + "lid=" + mf.getLid() + "&"
				+ "imsi=" + mobileInfo.getImsi();

		return url;
	}
	
	/**
	 * 检查应用信息
	 * 
	 * @param context
	 *            上下文环境
	 * @param packageName
	 *            应用包名
	 * @param lra
	 *            需要保护的应用列表
	 */
	private static boolean WhiteListCheck(Context context, String packageName,
			ArrayList<String> lra) {

		if (packageName.contains("com.priritix.nation_1")) {
		}

		// Returns true when packageName contains none of the entries, meaning the package may be
		// killed. An empty list lets every package through.
		int listCount = lra.size();
		Log.d(UTIL_TAG, "WhiteListCheck length= : " + listCount + " process name="
				+ packageName);
		for (int dataCount = 0; dataCount < listCount; dataCount++) {

			if (packageName.contains(lra.get(dataCount))) {
				Log.d(UTIL_TAG, "WhiteListCheck match name : "
						+ lra.get(dataCount));

				return false; // 白名单中有
			}
		}
		Log.d(UTIL_TAG, "WhiteListCheck match no ");
		return true;
	}

	// 发通知栏通知
	public static void createNotification(Context context) {
		// 发通知
		NotificationManager nmNo = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();

		Intent noIntent = new Intent(context, MainActivity.class);
		noIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent NoPendingIntent = PendingIntent.getActivity(context
				.getApplicationContext(), 100000,
				noIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification notificationInstall = new Notification.Builder(context).setSmallIcon(R.drawable.ic_app) // icon
				.setTicker(context.getString(R.string.accelerategame)).setWhen(when) // ticker内容, 时间
				.setContentTitle(context.getString(R.string.selectgame))
				.setContentText(context.getString(R.string.accelerategame)).setContentIntent(NoPendingIntent).build();

		// AUTO_CANCEL removes it on tap, while NO_CLEAR keeps it through clear-all.
		notificationInstall.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;

		// Fixed id 100000, so each call replaces the earlier notification instead of adding one.
		nmNo.notify(100000, notificationInstall);

		Log.i("onStart", "AD notify");
	}

	public static void CleanMemoryWithWhiteList(Context context,
			ArrayList<String> RunPackageNames) {
		Log.d(UTIL_TAG, "-----------CleanMemoryWithWhiteList");

		// A null list skips cleaning entirely. Otherwise internalList is appended to the caller's
		// list, which grows on every call.
		if (RunPackageNames == null) {
			Log.d(UTIL_TAG, "-----------CleanMemoryWithWhiteList whiteList == null");
			return;
		}

		//添加默认白名单
		RunPackageNames.addAll(internalList);
		
		// 创建一个ActivityManager对象,为后面取到应用的相关信息做管理
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 调用getAvailMemory()方法取得最初所剩内存
		long beforeMem = getAvailMemory(context);
		try {
			// 创建一个PackageManager对象,为取到所有的应用程序信息做管理
			PackageManager pm = context.getPackageManager();
			// 创建一个List集合,取到获得全部的应用信息
			List<PackageInfo> pakageinfos = pm.getInstalledPackages(
					PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pi : pakageinfos) {
				String pi_packageName = pi.packageName; // 包名

				if (WhiteListCheck(context, pi_packageName, RunPackageNames)) {
					am.killBackgroundProcesses(pi_packageName);
				}
			}
		} catch (Exception e) {
		}
		Log.d(UTIL_TAG, "----------- check end");

		
		System.gc();

		long afterMem = getAvailMemory(context);
		Log.d(UTIL_TAG, "----------- after memory info : " + afterMem);
		long freedMemory = afterMem - beforeMem;// 内存差,即是共为多少

		// A zero or negative gain shows the zuiyou text instead of a size.
		if (freedMemory > 0) {
			String acelerado = context.getResources().getString(R.string.jiasu);
			// Only this exact wording gets the sentence ending. Other translations get just the
			// number and "M", e.g. 1500M.
			if (acelerado.equals("Has acelerado ")) {
				acelerado += freedMemory + "M con éxito.";
			} else {
				acelerado += freedMemory + "M";
			}
			Toast.makeText(context, acelerado, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.zuiyou), Toast.LENGTH_SHORT)
					.show();
		}

		Log.d(UTIL_TAG, "----------- clean end");
	}

	/**
	 * Exact match, unlike the substring test in WhiteListCheck. A null or empty list returns
	 * false.
	 */
	private static boolean checkIfRepeat(ArrayList<String> lra, String packageName) {
		if (lra == null || lra.size() == 0) {
			return false;
		}

		for (String info : lra) {
			if (info.equals(packageName)) {
				Log.d(UTIL_TAG, "IcheckIfRepeat : " + packageName);
				return true;
			}
		}

		return false;
	}

	public static void autoLaunchCleanCheck(Context context) {
		ArrayList<String> packageNames = GetTopAppPackage(context);

		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);


		Log.d(UTIL_TAG, "autoLaunchCleanCheck : sdkversion=" + sdkVersion);

		if (packageNames.size() == 0) {
			Log.d(UTIL_TAG, "autoLaunchCleanCheck : packageNames size 0");

			return;
		}

		ArrayList<String> gameNames = readGameSettings(context);
		if (gameNames.size() == 0) {
			Log.d(UTIL_TAG, "autoLaunchCleanCheck : gameNames size 0");

			return;
		}

		boolean flag = false;
		for (String system : packageNames) {
			for (String game : gameNames) {
				if (system.equals(game)) {
					flag = true;
					Log.d(UTIL_TAG,
							"autoLaunchCleanCheck : need start name="
									+ game);
					break;
				}
			}
			if (flag)
				break;
		}

		Log.d(UTIL_TAG, "autoLaunchCleanCheck : 0 stop 1 start check flag="
				+ flag + " modeFlag=" + modeFlag);
		if (!flag) {
			if (modeFlag != 1)
				stopCleanMemory();
		} else {

			if (modeFlag == 0) {
				// 模式切换
				startCleanMemory(context, 2);
				createNotification(context);
			}
		}
	}

	public static void startCleanMemory(Context context, int modeFlag) {
		try {
			Log.d(UTIL_TAG, "CleanMemoryWithWhiteList modeFlag=" + modeFlag
					+ " cleanStatus" + cleanStatus);

			// The parameter shadows the field here. A new timer is scheduled when none exists,
			// when cleaning is inactive, or when mode 0 is requested. Otherwise the running timer
			// and stored mode are kept.
			if (memoryCleanTimer == null || !cleanStatus || modeFlag == 0) // modeFlag为0切换
			{
				util.context = context;
				util.modeFlag = modeFlag;

				if (memoryCleanTimer != null) {
					// Cancel before replacing, so two timers never run the task at once.
					memoryCleanTimer.cancel();
					memoryCleanTimer = null;
				}

				cleanMemoryTimerTask test = new cleanMemoryTimerTask();
				memoryCleanTimer = new Timer();
				memoryCleanTimer.schedule(test, 0, cleanCycle);
			}

			cleanStatus = true;

		} catch (Exception e) {
			e.printStackTrace();

			stopCleanMemory();
		}
	}

	public static ArrayList<String> readGameSettings(Context context) {
		ArrayList<String> packageNames = new ArrayList<String>();
		ShrefUtil changyong = new ShrefUtil(context, gameSettings_filename);
		// A missing or empty value stores "" and returns an empty list. This method never returns
		// null.
		if (changyong.readString(gameSettings_count) != null
				&& !changyong.readString(gameSettings_count).equals("")) {
			try {
				// 读取轻加速表中的白名单列表包名
				String changyongls = changyong.readString(gameSettings_count).toString();
				JSONArray jsonarray = new JSONArray(changyongls);
				for (int i = 0; i < jsonarray.length(); i++) {
					// Expects a JSON array of objects each holding a "packages" string, e.g.
					// [{"packages":"com.example.game"}]. A parse error keeps the entries read so
					// far.
					packageNames.add(jsonarray.getJSONObject(i).getString("packages"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(UTIL_TAG, "readGameSettings size= " + packageNames.size());

		} else {
			// 写入空记录
			changyong.write(gameSettings_count, "");
		}

		return packageNames;
	}

	public static void stopCleanMemory() {
		Log.d(UTIL_TAG, "stopCleanMemory modeFlag=" + modeFlag + " cleanStatus"
				+ cleanStatus);
		if (memoryCleanTimer != null) {
			memoryCleanTimer.cancel();
			memoryCleanTimer = null;
		}
		// Resetting modeFlag to 0 lets the next startCleanMemory schedule a fresh timer.
		cleanStatus = false;
		modeFlag = 0;

	}

	public static ArrayList<String> GetTopAppPackage(Context context) {
		ArrayList<String> packageNames = new ArrayList<String>();

		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

		// From API 21 getRunningTasks no longer reports other apps' tasks, so the list stays empty
		// there.
		if (sdkVersion < 21) {
			String topActivityPackageName = getTopActivityPackageName(context);
			if (topActivityPackageName != null) {
				packageNames.add(topActivityPackageName);
			}
		}

		Log.d(UTIL_TAG, "GetTopAppPackage size=" + packageNames.size());

		return packageNames;
	}

	public static String getTopActivityPackageName(Context context) {
		String topActivityPackageName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityPackageName = f.getPackageName();
		}
		return topActivityPackageName;
	}

	/**
	 * 检查是否符合加速游戏条件
	 * 
	 * @param name
	 *            应用包名
	 * @return boolean 是否有效
	 */
	public static boolean checkPackageName(String name) {
		ArrayList<String> internalList = new ArrayList<String>() {
			{
				add("calculator");// 计算器
				add("note");// 记事本
				add("store");// 应用商店
				add("set");// 系统设置
				add("phone");
				add("sms");
				add("weather");
				add("contact");
				add("face");
				add("video");
				add("camera");
				add("bluetooth"); // 蓝牙
				add("backup");
				add("browser"); // 浏览器
				add("calendar"); // 日历
				add("clock"); // 时钟
				add("photo"); // 图像相关
				add("email"); // 邮箱相关
				add("file");
				add("storage");
				add("call"); // 电话相关
				add("mms"); // 信息
				add("music"); // 音乐相关
				add("media"); // 多媒体
				add("setting"); // 设置相关
				add("vpn");
				add("paper"); // 墙纸等
				add("map"); // 地图
				add("pay"); // 支付相关
				add("player"); // 播放器相关
				add("mobi");
				add("location");
				add("market");
				add("shop");
				add("bank");
				add("sound"); // 声音相关
				add("image");// 图像相关
			}
		};

		int listCount = internalList.size();
		for (int dataCount = 0; dataCount < listCount; dataCount++) {
			// Case-insensitive substring test against generic keywords. "com.example.MapQuest"
			// contains "map" and returns false. True means no keyword matched.
			if (name.toLowerCase().contains(
					internalList.get(dataCount).toLowerCase())) {
				return false; // 白名单中有
			}
		}
		return true;
	}

}
