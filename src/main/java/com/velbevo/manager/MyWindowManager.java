/*
 * Keeps at most one instance of each of four overlay windows in static fields and adds or removes
 * them through the WindowManager system service. Each create does nothing when its field is
 * already set, and each remove does nothing when it is null, so both may be called again. A tap on
 * the small floating button replaces it with the round menu. The app panel lists apps from one of
 * three sources and starts FuchuangService after an app launch or close. Windows use
 * TYPE_APPLICATION_OVERLAY, which the platform allows only with the draw-over-other-apps
 * permission.
 */
package com.velbevo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevo.funtouch_3.ChangyongActivity;
import com.velbevo.server.FloatWindowBigDiView;
import com.velbevo.service.FuchuangService;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.wedgit.FloatWindowBigFanHui;
import com.velbevo.wedgit.util;
import com.priritix.nation_1.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮窗的创建与移除：小悬浮窗、圆形菜单、回主屏说明窗和应用面板，都经 WindowManager 显示。
 */
public class MyWindowManager {
	/**
	 * A non-null field means that view is currently added to the window manager.
	 */
	private static View smallWindow;
	private static FloatWindowBigDiView bigDiWindow;
	private static FloatWindowBigFanHui bigfanhuiWindow;
	private static View big2Window;
	/** 小悬浮窗的位置，拖动后下次再建时仍在那里 */
	private static WindowManager.LayoutParams smallWindowParams;

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The same size is used for width and height. LEFT|TOP gravity makes x and y offsets from the
	 * screen's top-left corner.
	 */
	private static WindowManager.LayoutParams params(int size, int flags) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.RGBA_8888);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	/** 小悬浮窗：图片取 "data1" 的 "tupian"，样式不是 "1" 时按 "toumingdu" 透明；可拖动，点一下打开圆形菜单 */
	public static void createSmallWindow(final Context context) {
		if (smallWindow != null) {
			return;
		}
		smallWindow = LayoutInflater.from(context).inflate(R.layout.float_window_small, null);
		ImageView image = (ImageView) smallWindow.findViewById(R.id.iv_ImageView_window);
		String tupian = new ShrefUtil(context, "data1").readString("tupian");
		// Without a stored image the layout's default image stays. A URI that cannot be loaded is
		// printed, and the default also stays.
		if (tupian != null) {
			try {
				image.setImageBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(tupian)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ShrefUtil data = new ShrefUtil(context, "data");
		if (!"1".equals(data.readString("fuzhuangqiehuan"))) {
			// A toumingdu of 55 gives alpha 200; 0 leaves the image fully opaque.
			image.setImageAlpha(255 - data.readInt("toumingdu"));
		}
		if (smallWindowParams == null) {
			smallWindowParams = params(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// First creation places the button at the left edge, half the screen height down.
			smallWindowParams.y = context.getResources().getDisplayMetrics().heightPixels / 2;
		}
		// Dragging changes this shared object directly, which is what keeps the position.
		final WindowManager.LayoutParams params = smallWindowParams;
		smallWindow.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;
			private int startX, startY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw coordinates are screen-based, so they do not shift while the window
					// itself moves.
					downX = event.getRawX();
					downY = event.getRawY();
					startX = params.x;
					startY = params.y;
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					params.x = startX + (int) (event.getRawX() - downX);
					params.y = startY + (int) (event.getRawY() - downY);
					// From (0,960) to (6,965), the distance is 6+5=11, more than 10, so it counts
					// as a drag. Once true it stays true through |=, and the release then does not
					// open the menu.
					moved |= Math.abs(params.x - startX) + Math.abs(params.y - startY) > 10;
					getWindowManager(context).updateViewLayout(smallWindow, params);
					break;
				case MotionEvent.ACTION_UP:
					if (!moved) {
						removeSmallWindow(context);
						createBigDiWindow(context);
					}
					break;
				}
				// Every event is consumed, so no click listener on the view is reached.
				return true;
			}
		});
		getWindowManager(context).addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	/** 圆形菜单，铺满屏幕，点空白处关闭 */
	public static void createBigDiWindow(Context context) {
		if (bigDiWindow == null) {
			bigDiWindow = new FloatWindowBigDiView(context);
			// Flags 0 leave this full-screen window focusable, so it receives key events.
			getWindowManager(context).addView(bigDiWindow, params(WindowManager.LayoutParams.MATCH_PARENT, 0));
		}
	}

	public static void removeBigDiWindow(Context context) {
		if (bigDiWindow != null) {
			getWindowManager(context).removeView(bigDiWindow);
			bigDiWindow = null;
		}
	}

	/** 回主屏需要开启辅助功能时的说明窗 */
	public static void createBigfanhuiWindow(Context context) {
		if (bigfanhuiWindow == null) {
			bigfanhuiWindow = new FloatWindowBigFanHui(context);
			getWindowManager(context).addView(bigfanhuiWindow, params(WindowManager.LayoutParams.MATCH_PARENT, 0));
		}
	}

	public static void removeBigfanhuiWindow(Context context) {
		if (bigfanhuiWindow != null) {
			getWindowManager(context).removeView(bigfanhuiWindow);
			bigfanhuiWindow = null;
		}
	}

	/**
	 * 应用面板："Facebook" 常用应用（"changyongls"），"Twitter" 全部应用（Quanjia.items），"Google" 游戏
	 * （util.readGameSettings）。前两页末尾有编辑项。点应用打开它，关闭后小悬浮窗回来。
	 */
	public static void createBig2Window(final Context context, String name) {
		// Removing first means a repeated call replaces the panel.
		removeBig2Window(context);
		final PackageManager pm = context.getPackageManager();
		final List<CharSequence> labels = new ArrayList<CharSequence>();
		final List<Drawable> icons = new ArrayList<Drawable>();
		final List<Intent> intents = new ArrayList<Intent>();
		List<String> packages = new ArrayList<String>();
		// Stays null for the game list, which therefore gets no edit item.
		String edit = null;
		try {
			if (name.equals("Facebook")) {
				String changyongls = new ShrefUtil(context, "data").readString("changyongls");
				// A null or empty preference parses as an empty array. Bad JSON is caught below,
				// and whatever was read so far is kept.
				JSONArray array = new JSONArray(changyongls == null || changyongls.equals("") ? "[]" : changyongls);
				for (int i = 0; i < array.length(); i++) {
					packages.add(array.getJSONObject(i).getString("packages"));
				}
				edit = "aaa";
			} else if (name.equals("Twitter")) {
				for (JSONObject item : Quanjia.items) {
					packages.add(item.getString("packages"));
				}
				edit = "bbb";
			} else if (name.equals("Google")) {
				packages = util.readGameSettings(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String pkg : packages) {
			try {
				// A package that is not installed is skipped in all three lists together, so
				// labels, icons and intents stay aligned by index.
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				labels.add(info.loadLabel(pm));
				icons.add(info.loadIcon(pm));
				intents.add(pm.getLaunchIntentForPackage(pkg));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 编辑项打开常用应用设置，它返回时会重开本面板
		final int editPosition = edit == null ? -1 : labels.size();
		if (edit != null) {
			labels.add(context.getString(R.string.title_activity_changyong));
			icons.add(context.getResources().getDrawable(R.drawable.xuanfutianjia));
			// The "fuchuang" extra carries "aaa" or "bbb", which tells the two editable lists
			// apart.
			intents.add(new Intent(context, ChangyongActivity.class).putExtra("fuchuang", edit));
		}
		big2Window = LayoutInflater.from(context).inflate(R.layout.float_window_big, null);
		GridView grid = (GridView) big2Window.findViewById(R.id.hospital_gridview);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return labels.size();
			}

			public Object getItem(int position) {
				return labels.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
				((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(icons.get(position));
				((TextView) v.findViewById(R.id.app_name)).setText(labels.get(position));
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The panel is removed before the launch.
				removeBig2Window(context);
				Intent intent = intents.get(position);
				// getLaunchIntentForPackage can return null for a package without a launcher
				// entry. Such an item only closes the panel.
				if (intent != null) {
					// FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context
					// that is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				// Every item but the edit item starts FuchuangService.
				if (position != editPosition) {
					context.startService(new Intent(context, FuchuangService.class));
				}
			}
		});
		big2Window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBig2Window(context);
				context.startService(new Intent(context, FuchuangService.class));
			}
		});
		getWindowManager(context).addView(big2Window,
				params(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
	}

	public static void removeBig2Window(Context context) {
		if (big2Window != null) {
			getWindowManager(context).removeView(big2Window);
			big2Window = null;
		}
	}

	/**
	 * Removes all four windows. Each one that is not shown is skipped.
	 */
	public static void removeAllWindows(Context context) {
		removeSmallWindow(context);
		removeBigDiWindow(context);
		removeBigfanhuiWindow(context);
		removeBig2Window(context);
	}
}
