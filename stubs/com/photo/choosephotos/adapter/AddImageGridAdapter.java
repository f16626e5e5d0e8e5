/*
 * Stand-in for the photo-picker library's thumbnail grid adapter (not served by any registry):
 * one image_add_grid_item per bitmap.
 */
package com.photo.choosephotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priritix.nation_1.R;

import java.util.List;

public class AddImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> bitmaps;

	public AddImageGridAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.image_add_grid_item, parent, false);
		((ImageView) view.findViewById(R.id.img_view)).setImageBitmap(bitmaps.get(position));
		return view;
	}
}
