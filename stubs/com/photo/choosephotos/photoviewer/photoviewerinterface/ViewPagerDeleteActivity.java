/*
 * Stand-in for the photo-picker library's photo viewer (not served by any registry): pages
 * through "files" from "currentIndex"; the delete button marks or unmarks the shown photo, and
 * leaving returns the marked positions, in ascending order, as "deleteIndexs".
 */
package com.photo.choosephotos.photoviewer.photoviewerinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.util.PictureManageUtil;
import com.priritix.nation_1.R;

import java.util.ArrayList;
import java.util.Collections;

public class ViewPagerDeleteActivity extends Activity {
	private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();
	private ViewPager pager;
	private Button delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<Item> files = getIntent().getParcelableArrayListExtra("files");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		delete = new Button(this);
		delete.setId(R.id.button_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer index = pager.getCurrentItem();
				if (!deleteIndexs.remove(index)) {
					deleteIndexs.add(index);
				}
				showMark();
			}
		});
		layout.addView(delete);
		pager = new ViewPager(this);
		pager.setId(R.id.view_pager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return files.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ViewPagerDeleteActivity.this);
				iv.setImageBitmap(PictureManageUtil.getCompressBm(files.get(position).getPhotoPath()));
				container.addView(iv);
				return iv;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showMark();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		showMark();
	}

	private void showMark() {
		delete.setText(deleteIndexs.contains(pager.getCurrentItem()) ? getString(R.string.quxiao) : "删除");
	}

	@Override
	public void onBackPressed() {
		Collections.sort(deleteIndexs);
		setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("deleteIndexs", deleteIndexs));
		finish();
	}
}
