/*
 * Lists the device's images from MediaStore in a grid of compressed thumbnails. The image's
 * MediaStore id serves as grid item id and builds the content URI sent back in "retmsg". The lists
 * are filled once in onCreate and never change afterwards.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.photo.choosephotos.util.PictureManageUtil;
import com.priritix.nation_1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图片：列出设备上的图片，选中一张时按 "zhuti" 返回 201（"chuang"）或 202（"beijing"），retmsg 为图片的
 * URI；"默认"返回 203；返回键不返回结果。
 */
public class SelectPhotoActivity extends Activity {
	/**
	 * ids and paths are parallel: index i is the same image in both.
	 */
	private List<Long> ids = new ArrayList<Long>();
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select_view);
		// Projection order makes getLong(0) the id and getString(1) the file path. A null cursor
		// leaves the grid empty.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media._ID + " desc");
		while (c != null && c.moveToNext()) {
			ids.add(c.getLong(0));
			paths.add(c.getString(1));
		}
		if (c != null) {
			c.close();
		}
		GridView grid = (GridView) findViewById(R.id.gird_photo_list);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return ids.size();
			}

			public Object getItem(int position) {
				return ids.get(position);
			}

			public long getItemId(int position) {
				// Returning the MediaStore id makes onItemClick's id argument that id.
				return ids.get(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a new 200×200 px cell on each call and decodes the thumbnail from the
				// file path at that moment.
				ImageView iv = new ImageView(SelectPhotoActivity.this);
				iv.setLayoutParams(new GridView.LayoutParams(200, 200));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(PictureManageUtil.getCompressBm(paths.get(position)));
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
				// A missing or other "zhuti" value gives 202.
				int result = "chuang".equals(getIntent().getStringExtra("zhuti")) ? 201 : 202;
				setResult(result, new Intent().putExtra("retmsg", uri));
				finish();
			}
		});
		findViewById(R.id.tv_select_moren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(203, new Intent().putExtra("retmsg", "moren"));
				finish();
			}
		});
		findViewById(R.id.tv_select_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
}
