/*
 * Lets the user pick up to eight apps from the shared game list in Quanjia.gameitems and saves the
 * picks as a JSON array string under util.gameSettings_count. On creation duqu1 reads that saved
 * string and marks each shared item with state 2 (picked) or 1 (not picked). MyAdapter then
 * renders the list and flips the state in place when a row is tapped. The save button collects the
 * state-2 rows through xuanzhong and writes them only when there are eight or fewer. Because items
 * is the shared list itself, taps change Quanjia.gameitems even if nothing is saved.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.wedgit.util;
import com.priritix.nation_1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏加速设置界面
 */
public class GameAccelerationSettingsActivity extends Activity {

	private LinearLayout ll_changyong_fanhui;
	private TextView tv_changyong_suosuo;
	private ListView lv_changyong_listview;
	private Intent intent;
	private PackageManager pm;
	/**
	 * Rows shown by the list; onCreate replaces this empty list with Quanjia.gameitems itself, so
	 * state edits go to the shared objects.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Scratch list of saved or picked entries; duqu1 fills it from preferences and then resets it
	 * to empty, and xuanzhong appends each picked entry to it.
	 */
	private List<JSONObject> items1 = new ArrayList<JSONObject>();
	/**
	 * Picked entries built by xuanzhong; null until the first save tap.
	 */
	private JSONArray ls1;
	private ShrefUtil shrefutil;
	private String fuchuang;
	/**
	 * Count of entries read back from the saved string by duqu or duqu1.
	 */
	private int index = 0;
	private ImageView iv_changyong_tixing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamesettings);

		lv_changyong_listview = (ListView) findViewById(R.id.lv_changyong_listview);// 应用列表
		tv_changyong_suosuo = (TextView) findViewById(R.id.tv_changyong_suosuo);
		ll_changyong_fanhui = (LinearLayout) findViewById(R.id.ll_changyong_fanhui);

		shrefutil = new ShrefUtil(GameAccelerationSettingsActivity.this,
				util.gameSettings_filename);
		
		// Seeds the tip flag with "0" on first use only; onKeyDown sets it to "1" when Back leaves
		// the screen.
		if(shrefutil.readString(util.gameSettings_tipFlag)==null){
			shrefutil.write(util.gameSettings_tipFlag, "0");
		} 
		
		ll_changyong_fanhui.setOnClickListener(new OnClickListener() {// 返回

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		tv_changyong_suosuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				xuanzhong();// 获取选中的列表
				// Nine or more picks are refused with a message and nothing is written, so this
				// screen never stores more than eight entries.
				if (ls1.length() > 8) {
					Toast.makeText(GameAccelerationSettingsActivity.this,
							R.string.buchao9ge, Toast.LENGTH_SHORT).show();
				} else {
					shrefutil.write(util.gameSettings_count, ls1.toString());
					Toast.makeText(GameAccelerationSettingsActivity.this,
							R.string.savesuc, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		// 读取已保存的选中项并标记游戏列表状态
		duqu1();
		// duqu1 must run first: it rewrites the state of every shared game item, and this
		// assignment then shows those same objects.
		items = Quanjia.gameitems;
		lv_changyong_listview.setAdapter(new MyAdapter(items));
		ShrefUtil su = new ShrefUtil(GameAccelerationSettingsActivity.this,
				"data");
		RelativeLayout rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
		// Header colour follows the "nannv" value in the "data" preferences file: "1" picks
		// toutiao, anything else toutiao1.
		if (su.readString("nannv").equals("1")) {
			rl_tou.setBackgroundColor(getResources()
					.getColor(R.color.toutiao));
		} else {
			rl_tou.setBackgroundColor(getResources().getColor(
					R.color.toutiao1));
		}
	}

	/**
	 * Renders each JSON item as a row with name, icon and a mark image, and flips the item's state
	 * between 1 and 2 when the row is tapped.
	 */
	class MyAdapter extends BaseAdapter {
		private List<JSONObject> items;
		/**
		 * One holder shared by the whole adapter and overwritten by every getView call, which is
		 * why the click handler reloads it from the tapped row's tag.
		 */
		private ViewHolder holder;

		public MyAdapter(List<JSONObject> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row has its
			// own views and its own listener.
			final View v = LayoutInflater.from(
					GameAccelerationSettingsActivity.this).inflate(
					R.layout.changyonglist, null);

			holder = new ViewHolder();
			holder.tv_changyong_mingcheng = (TextView) v
					.findViewById(R.id.tv_changyong_mingcheng);
			holder.iv_changyong_tubiao = (ImageView) v
					.findViewById(R.id.iv_changyong_tubiao);
			holder.iv_changyong_changyong = (ImageView) v
					.findViewById(R.id.iv_changyong_changyong);

			try {
				// Only state "2" changes the mark here; other rows keep the mark image from the
				// row layout. Exceptions, such as a missing key, are printed and the row keeps
				// whatever was already set.
				if (items.get(position).get("state").toString().equals("2")) {
					holder.iv_changyong_changyong
							.setImageResource(R.drawable.lukuang1);
				}
				holder.tv_changyong_mingcheng.setText(items.get(position)
						.get("appName").toString());
				holder.iv_changyong_tubiao.setImageDrawable((Drawable) items
						.get(position).get("icon"));

			} catch (Exception e) {

				e.printStackTrace();
			}
			v.setTag(holder);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is this row's own holder, so the mark change lands on the tapped row
					// rather than on the last row built.
					holder = (ViewHolder) v.getTag();
					try {
						// State is stored as a number but compared as text, so 1 becomes 2
						// (lukuang1 mark) and anything else, 2 included, becomes 1 (huikuang
						// mark).
						if (items.get(position).get("state").toString()
								.equals("1")) {
							items.get(position).put("state", 2);// 点击后修改状体的信息
							holder.iv_changyong_changyong
									.setImageResource(R.drawable.lukuang1);
						} else {
							items.get(position).put("state", 1);// 点击后修改状体的信息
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
	class ViewHolder {
		TextView tv_changyong_mingcheng;
		ImageView iv_changyong_tubiao;
		ImageView iv_changyong_changyong;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.changyong, menu);
		return true;
	}

	/**
	 * Gathers every item whose state reads "2" into a fresh ls1, copying the name, the icon
	 * object, the state and the package name. The counter a starts at -1 and rises before each
	 * put, so entries fill indices 0, 1, 2 with no gaps: states [2, 1, 2] give ls1 entries at 0
	 * and 1, taken from items 0 and 2. Each copy is also appended to items1.
	 */
	public void xuanzhong() {
		ls1 = new JSONArray();
		int a = -1;
		try {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).get("state").toString().equals("2")) {
					a++;
					JSONObject j = new JSONObject();
					j.put("appName", items.get(i).get("appName").toString());
					j.put("drawable", items.get(i).get("icon"));
					j.put("state", items.get(i).get("state").toString());
					j.put("packages", items.get(i).get("packages").toString());
					ls1.put(a, j);
					items1.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		// Only the first Back event of a press acts, and held-key repeats are ignored; returning
		// true for every key keeps all keys from the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			finish();
			shrefutil.write(util.gameSettings_tipFlag, "1");
		}
		return true;
	}

	/**
	 * Loads the saved array into items1 and index, writing an empty string when the key is absent,
	 * then builds the list from installed packages through mingcheng.
	 */
	public void duqu() {
		if (shrefutil.readString(util.gameSettings_count) == null) {
			shrefutil.write(util.gameSettings_count, "");
		} else {
			if (shrefutil.readString(util.gameSettings_count).equals("")) {
			} else {
				String changyongls = shrefutil.readString(
						util.gameSettings_count).toString();
				JSONArray jsonarray;
				try {
					jsonarray = new JSONArray(changyongls);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject json = jsonarray.getJSONObject(i);
						items1.add(json);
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
	 * Builds one JSON item per installed package with its label, icon, version text, file size,
	 * package name and the last-modified time of its public source file. State is 2 when a saved
	 * entry's appName matches the label, otherwise 1. Only packages that have a launch intent and
	 * that util.checkPackageName accepts are appended to items, and the list is then rebound.
	 */
	public void mingcheng() {
		pm = GameAccelerationSettingsActivity.this.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			JSONObject map = new JSONObject();
			String dir = pi.applicationInfo.publicSourceDir;
			// The file length in bytes is narrowed to int.
			int size = (int) new File(dir).length();
			long date = new File(dir).lastModified();
			try {
				if (items1 == null || items1.size() == 0) {
					map.put("state", 1);
				} else {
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
			intent = pm
					.getLaunchIntentForPackage(pi.applicationInfo.packageName);
			if (intent != null) {// 除掉不需要显示的
				if (util.checkPackageName(pi.applicationInfo.packageName)) {// 没有屏蔽的
					items.add(map);
				}
			}

		}
		lv_changyong_listview.setAdapter(new MyAdapter(items));
	}

	/**
	 * Reads the saved array into items1, then resets every shared game item to state 1 and sets
	 * state 2 on those whose package name equals a saved entry's "packages" value. For a saved
	 * array [{packages:"a"}] and game items a and b, the states become 2 and 1. A missing key is
	 * written as "" so later reads take the empty branch, and an empty string leaves every item at
	 * 1.
	 */
	public void duqu1() {
		if (shrefutil.readString(util.gameSettings_count) == null) {
			shrefutil.write(util.gameSettings_count, "");
		} else {
			if (shrefutil.readString(util.gameSettings_count).equals("")) {
			} else {
				String changyongls = shrefutil.readString(
						util.gameSettings_count).toString();
				JSONArray jsonarray;
				try {
					jsonarray = new JSONArray(changyongls);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject json = jsonarray.getJSONObject(i);

						items1.add(json);
					}
					index = items1.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		for (int i = 0; i < Quanjia.gameitems.size(); i++) {
			try {
				Quanjia.gameitems.get(i).put("state", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < Quanjia.gameitems.size(); i++) {

			if (items1 == null || items1.size() == 0) {

			} else {
				for (int j = 0; j < items1.size(); j++) {
					try {
						if (items1
								.get(j)
								.get("packages")
								.toString()
								.equals(Quanjia.gameitems.get(i)
										.get("packages"))) {
							Quanjia.gameitems.get(i).put("state", 2);
							// Stopping at the first match keeps state 2, since the later saved
							// entries would otherwise set it back to 1.
							break;
						} else {
							Quanjia.gameitems.get(i).put("state", 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
		items1 = null;
		// items1 is emptied so that xuanzhong starts without the loaded entries.
		items1 = new ArrayList<JSONObject>();
	}

}
