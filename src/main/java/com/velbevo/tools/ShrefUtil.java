/*
 * Wraps one private SharedPreferences file with typed reads that fall back to 0, false or null for
 * absent keys.
 */
package com.velbevo.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one file. readString returns null for a key never written.
 */
public class ShrefUtil {
	private SharedPreferences sp;

	public ShrefUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public String readString(String key) {
		return sp.getString(key, null);
	}

	/**
	 * A stored 0 and a missing key read the same.
	 */
	public int readInt(String key) {
		return sp.getInt(key, 0);
	}

	public long readLong(String key) {
		return sp.getLong(key, 0);
	}

	public boolean readBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void write(String key, String value) {
		// Each write opens its own editor and commit() stores to disk before returning, so it
		// blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public void write(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void write(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void write(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
