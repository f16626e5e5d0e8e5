/*
 * Creates the haiyou table when its database is first opened, and on any version increase drops it
 * and creates it again, so an upgrade discards all stored notes.
 */
package com.velbevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 笔记库 haiyou.db 的表 haiyou。
 */
public class HaiyouDBhelper extends SQLiteOpenHelper {

	public HaiyouDBhelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, SQLite never hands out a haiyouid again after its row is deleted.
		// wenshou and saveid are text and hold "1"/"2"/"3" and "0" or a server id.
		db.execSQL("create table haiyou(haiyouid integer primary key autoincrement, biaoti text, neirong text,"
				+ " tupian text, shijian text, wenshou text, tuya text, wentu text, saveid text, userid text, audio text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table whatever oldVersion and newVersion are. No rows are carried over.
		db.execSQL("drop table if exists haiyou");
		onCreate(db);
	}
}
