/*
 * Provides the device's picture store in tests. install registers this provider under the "media"
 * authority that MediaStore URIs use, and writes count solid-colour 40×30 PNG files into the cache
 * directory. The file list is static because Robolectric creates the provider instance itself, so
 * install and the provider's queries share it. query lists every file with ids counting from 1,
 * and openFile maps such an id back to its file, opened read-only.
 */
package com.velbevo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The device's pictures in tests: a MediaStore provider holding PNG files the test adds. */
public class FakeMedia extends ContentProvider {
	private static final List<File> pictures = new ArrayList<File>();

	/** Registers the provider and adds count solid pictures; answers their files. */
	static List<File> install(Context context, int count) throws Exception {
		// Clearing first keeps pictures from an earlier install out of this install's ids.
		pictures.clear();
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		for (int i = 0; i < count; i++) {
			File file = new File(context.getCacheDir(), "picture" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// Opaque grey that gets lighter with i: 0x404040, 0x808080 and 0xc0c0c0 for the first
			// three pictures.
			bitmap.eraseColor(0xff000000 | (0x404040 * (i + 1)));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			pictures.add(file);
		}
		return pictures;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
		for (int i = 0; i < pictures.size(); i++) {
			c.addRow(new Object[] { i + 1, pictures.get(i).getPath() });
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Id 1 is pictures.get(0); an id outside 1..size throws IndexOutOfBoundsException.
		return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri) - 1),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
