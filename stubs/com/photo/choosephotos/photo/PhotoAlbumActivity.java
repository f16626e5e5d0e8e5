/*
 * Stand-in for the photo-picker library's album screen (not served by any registry): lists the
 * device's pictures from MediaStore, a tap marks or unmarks one, and the finish button returns the
 * marked ones as "fileNames" (ArrayList<Item>).
 */
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.photo.choosephotos.util.PictureManageUtil;
import com.priritix.nation_1.R;

import java.util.ArrayList;

public class PhotoAlbumActivity extends Activity {
	private ArrayList<Item> photos = new ArrayList<Item>();
	private ArrayList<Item> marked = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media._ID + " desc");
		while (c != null && c.moveToNext()) {
			photos.add(new Item(c.getInt(0), c.getString(1)));
		}
		if (c != null) {
			c.close();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button finish = new Button(this);
		finish.setId(R.id.btnFinish);
		finish.setText(R.string.queding);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", marked));
				finish();
			}
		});
		layout.addView(finish);
		final GridView grid = new GridView(this);
		grid.setId(R.id.photo_gridview);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(PhotoAlbumActivity.this);
				iv.setLayoutParams(new GridView.LayoutParams(200, 200));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(PictureManageUtil.getCompressBm(photos.get(position).getPhotoPath()));
				iv.setAlpha(marked.contains(photos.get(position)) ? 0.5f : 1f);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = photos.get(position);
				if (!marked.remove(item)) {
					marked.add(item);
				}
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		});
		layout.addView(grid);
		setContentView(layout);
	}
}
