/*
 * A picker that lists launchable apps with a mark on each and lets the user save up to eight
 * favourites as a JSON array under changyongls in the data store. When opened with a fuchuang
 * extra, it builds its list from PackageManager through duqu and then mingcheng; otherwise duqu1
 * marks the saved entries in the shared Quanjia.items list and that list is shown. A row click
 * flips that entry's state between 1 and 2, and xuanzhong collects the state-2 entries on save.
 * Every exit path restarts FuchuangService with c set to 1 or 2 when the extra was aaa or bbb.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevo.service.FuchuangService;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangyongActivity extends Activity {

	private LinearLayout ll_changyong_fanhui;
	/**
	 * Rows shown by the adapter. Each JSONObject carries state 1 (unmarked) or 2 (marked)
	 * alongside its name, icon and package.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Saved favourites read back from changyongls; xuanzhong also appends the entries it picks.
	 */
	private List<JSONObject> items1 = new ArrayList<JSONObject>();
	private ListView lv_changyong_listview;
	private JSONArray ls1;
	private ShrefUtil shrefutil;
	private TextView tv_changyong_suosuo;
	private Intent intent;
	private PackageManager pm;
	private ImageView iv_changyong_tixing;
	private int index = 0;
	/**
	 * Extra from the caller. aaa or bbb makes leaving this screen restart FuchuangService, and the
	 * value is blanked once used.
	 */
	private String fuchuang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changyong);

		lv_changyong_listview = (ListView) findViewById(R.id.lv_changyong_listview);
		tv_changyong_suosuo = (TextView) findViewById(R.id.tv_changyong_suosuo);
		ll_changyong_fanhui = (LinearLayout) findViewById(R.id.ll_changyong_fanhui);

		shrefutil = new ShrefUtil(this, "data");
		// Seeds changyongtixing with 0 when it is missing; the back key later sets it to 1.
		if (shrefutil.readString("changyongtixing") == null) {
			shrefutil.write("changyongtixing", "0");
		}
		ll_changyong_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with fuchuang "bbb" this writes fanhuifuchuangstate 1 and c 2, then
				// starts FuchuangService before finishing; with no extra it only finishes.
				if (fuchuang != null && !fuchuang.equals("")
						&& fuchuang.equals("aaa")) {
					fuchuang = "";
					shrefutil.write("fanhuifuchuangstate", "1");
					shrefutil.write("c", "1");
					Intent in = new Intent(ChangyongActivity.this,
							FuchuangService.class);
					startService(in);
				} else if (fuchuang != null && !fuchuang.equals("")
						&& fuchuang.equals("bbb")) {
					fuchuang = "";
					shrefutil.write("fanhuifuchuangstate", "1");
					shrefutil.write("c", "2");
					Intent in = new Intent(ChangyongActivity.this,
							FuchuangService.class);
					startService(in);
				}
				finish();
			}
		});
		tv_changyong_suosuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// xuanzhong rebuilds ls1 from the current marks, so the limit check sees the
				// latest taps.
				xuanzhong();
				// Nine or more marked entries reject the save and leave the screen open; eight or
				// fewer are written and the screen closes.
				if (ls1.length() > 8) {
					Toast.makeText(ChangyongActivity.this, R.string.buchao9ge, Toast.LENGTH_SHORT)
							.show();
				} else {
					shrefutil.write("changyongls", ls1.toString());
					Toast.makeText(ChangyongActivity.this, R.string.savesuc, Toast.LENGTH_SHORT)
							.show();

					if (fuchuang != null && !fuchuang.equals("")
							&& fuchuang.equals("aaa")) {
						fuchuang = "";
						shrefutil.write("fanhuifuchuangstate", "1");
						shrefutil.write("c", "1");
						Intent in = new Intent(ChangyongActivity.this,
								FuchuangService.class);
						startService(in);
					} else if (fuchuang != null && !fuchuang.equals("")
							&& fuchuang.equals("bbb")) {
						fuchuang = "";
						shrefutil.write("fanhuifuchuangstate", "1");
						shrefutil.write("c", "2");
						Intent in = new Intent(ChangyongActivity.this,
								FuchuangService.class);
						startService(in);
					}
					finish();
				}
			}
		});
		if (getIntent().getStringExtra("fuchuang") != null) {
			fuchuang = getIntent().getStringExtra("fuchuang");
			duqu();

		} else {
			duqu1();
			// The assignment shares the Quanjia.items list, so toggling rows here changes the
			// state values held in that shared list too.
			items = Quanjia.items;
			lv_changyong_listview.setAdapter(new MyAdapter(items));
		}

		ShrefUtil s1 = new ShrefUtil(this, "data");
		RelativeLayout rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
		if (s1.readString("nannv").equals("1")) {
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));

		} else {
			rl_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.changyong, menu);
		return true;
	}

	/**
	 * Copies each state-2 row into a fresh ls1 and packs them at indexes 0, 1, 2 through count, so
	 * three marked rows among ten give an array of length 3. State is stored as a number and
	 * compared through toString, so the Integer 2 put by the click handler matches "2".
	 */
	public void xuanzhong() {
		ls1 = new JSONArray();// 把程序名称信息放的数组里面去
		int count = -1;
		try {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).get("state").toString().equals("2")) {
					count++;
					JSONObject map = new JSONObject();
					map.put("appName", items.get(i).get("appName").toString());
					map.put("drawable", items.get(i).get("icon"));
					map.put("state", items.get(i).get("state").toString());
					map.put("packages", items.get(i).get("packages").toString());
					ls1.put(count, map);
					items1.add(map);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Besides the exit steps shared with the back view, this path also records changyongtixing
		// as 1.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (fuchuang != null && !fuchuang.equals("")
					&& fuchuang.equals("aaa")) {
				fuchuang = "";
				shrefutil.write("fanhuifuchuangstate", "1");
				shrefutil.write("c", "1");
				Intent in = new Intent(ChangyongActivity.this,
						FuchuangService.class);
				startService(in);
			} else if (fuchuang != null && !fuchuang.equals("")
					&& fuchuang.equals("bbb")) {
				fuchuang = "";
				shrefutil.write("fanhuifuchuangstate", "1");
				shrefutil.write("c", "2");
				Intent in = new Intent(ChangyongActivity.this,
						FuchuangService.class);
				startService(in);
			}
			finish();
			shrefutil.write("changyongtixing", "1");
		}
		return true;

	}

	/**
	 * 读取用户添加的常用程序表
	 */
	public void duqu() {
		// A missing changyongls is set to the empty string and an empty one is skipped, so only
		// non-empty text is parsed. A parse failure is printed and leaves items1 with whatever was
		// added before the error. mingcheng runs in every case.
		if (shrefutil.readString("changyongls") == null) {
			shrefutil.write("changyongls", "");
		} else {
			if (!shrefutil.readString("changyongls").equals("")) {
				// 反序列化
				String changyongls = shrefutil.readString("changyongls")
						.toString();
				try {
					JSONArray jsonarray = new JSONArray(changyongls);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject apps = jsonarray.getJSONObject(i);
						items1.add(apps);
					}
					index = items1.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		mingcheng();
	}

	/**
	 * Builds one row per installed package. A row gets state 2 when its label matches the appName
	 * of any saved favourite, and 1 otherwise, including when nothing is saved. Only packages with
	 * a launch intent are kept, plus com.android.phone even without one, and the adapter is set
	 * once the loop ends.
	 */
	public void mingcheng() {
		pm = this.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			JSONObject map = new JSONObject();
			String dir = pi.applicationInfo.publicSourceDir;
			int size = (int) new File(dir).length();
			long date = new File(dir).lastModified();
			try {
				if (items1 == null || items1.size() == 0) {
					map.put("state", 1);
				} else {
					// The loop stops at the first match, so a later non-matching entry cannot
					// overwrite state 2 back to 1.
					for (int i = 0; i < items1.size(); i++) {
						if (items1.get(i).get("appName").toString()
								.equals(pi.applicationInfo.loadLabel(pm))) {
							map.put("state", 2);
							break;
						} else {

							map.put("state", 1);
						}
					}
				}
				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("icon", pi.applicationInfo.loadIcon(pm));
				map.put("versionName", "版本 :" + pi.versionName);
				map.put("appSize2", size);
				map.put("packages", pi.applicationInfo.packageName);
				map.put("appDate", date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent = pm.getLaunchIntentForPackage(pi.applicationInfo.packageName);
			if (intent == null) {
				if ("com.android.phone".equals(pi.applicationInfo.packageName)) {
					items.add(map);
				}
			} else {
				items.add(map);
			}

		}
		lv_changyong_listview.setAdapter(new MyAdapter(items));
	}

	/**
	 * Reads the saved favourites as duqu does. It then resets every Quanjia entry to state 1 and
	 * marks with 2 those whose packages value equals a saved entry's packages. Matching here is by
	 * package, while mingcheng matches by label.
	 */
	public void duqu1() {
		if (shrefutil.readString("changyongls") == null) {
			shrefutil.write("changyongls", "");
		} else {
			if (!shrefutil.readString("changyongls").equals("")) {
				// 反序列化
				String changyongls = shrefutil.readString("changyongls")
						.toString();
				try {
					JSONArray jsonarray = new JSONArray(changyongls);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject apps = jsonarray.getJSONObject(i);
						items1.add(apps);
					}
					index = items1.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// This reset is what clears old marks when nothing is saved, since the loop below does
		// nothing when items1 is empty.
		for (int i = 0; i < Quanjia.items.size(); i++) {
			try {
				Quanjia.items.get(i).put("state", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < Quanjia.items.size(); i++) {
			if (items1 == null || items1.size() == 0) {

			} else {
				for (int j = 0; j < items1.size(); j++) {
					try {
						if (items1.get(j).get("packages").toString()
								.equals(Quanjia.items.get(i).get("packages"))) {
							Quanjia.items.get(i).put("state", 2);
							break;
						} else {

							Quanjia.items.get(i).put("state", 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// items1 is emptied so that xuanzhong, which appends to it, starts from an empty list on
		// this path.
		items1 = null;
		items1 = new ArrayList<JSONObject>();
	}

	class MyAdapter extends BaseAdapter {
		private List<JSONObject> items;
		private ViewHolder holder;

		public MyAdapter(List<JSONObject> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View v = LayoutInflater.from(ChangyongActivity.this).inflate(
					R.layout.changyonglist, null);
			// holder is a single field that each getView call overwrites, so the click handler
			// fetches the row's own holder from the view tag instead of using this field.
			holder = new ViewHolder();
			holder.tv_changyong_mingcheng = (TextView) v
					.findViewById(R.id.tv_changyong_mingcheng);
			holder.iv_changyong_tubiao = (ImageView) v
					.findViewById(R.id.iv_changyong_tubiao);
			holder.iv_changyong_changyong = (ImageView) v
					.findViewById(R.id.iv_changyong_changyong);
			try {
				// Only state 2 changes the mark image here; other rows keep whatever image the
				// inflated layout gives.
				if (items.get(position).get("state").toString().equals("2")) {
					holder.iv_changyong_changyong
							.setImageResource(R.drawable.lukuang1);
				}
				holder.tv_changyong_mingcheng.setText(items.get(position)
						.get("appName").toString());
				holder.iv_changyong_tubiao
						.setImageDrawable((Drawable) items.get(position).get(
								"icon"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			v.setTag(holder);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder = (ViewHolder) v.getTag();
					try {
						// Tapping flips the row's state in the shared JSONObject: 1 becomes 2 with
						// lukuang1 shown, and 2 becomes 1 with huikuang shown. xuanzhong reads
						// these values on save.
						if (items.get(position).get("state").toString()
								.equals("1")) {
							items.get(position).put("state", 2);
							holder.iv_changyong_changyong
									.setImageResource(R.drawable.lukuang1);
						} else {
							items.get(position).put("state", 1);
							holder.iv_changyong_changyong
									.setImageResource(R.drawable.huikuang);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return v;
		}
	}

	/**
	 * Holds the three views of one changyonglist row and is attached to that row as its tag.
	 */
	class ViewHolder {
		ImageView iv_changyong_tubiao;
		TextView tv_changyong_mingcheng;
		ImageView iv_changyong_changyong;
	}

}
