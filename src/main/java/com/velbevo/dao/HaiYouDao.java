/*
 * Stores each user's notes as rows of the SQLite table haiyou and reads them back newest first.
 * After an insert or update closes the database, the row id and user id go to CloudNoteNetProcess.
 * Before a delete, the row's saveid is read so that a copy already on the server can be removed
 * too. Updates and deletes act on the note whose id is held in the static Quanjia.haiyouid, so
 * callers must set it before calling xiugai, xiugai2, modifyWithAudio or schu. On the normal path
 * each method opens a database from the one helper and closes it before it returns.
 */
package com.velbevo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevo.db.HaiyouDBhelper;
import com.velbevo.entity.Haiyou;
import com.velbevo.tools.CloudNoteNetProcess;
import com.velbevo.tools.Quanjia;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记的增删改查。保存和删除后交给 CloudNoteNetProcess 同步到云端（游客和离线时它不做事）。
 */
public class HaiYouDao {
	/**
	 * Kept so that a CloudNoteNetProcess can be built after each write.
	 */
	private Context context;
	private HaiyouDBhelper helper;

	public HaiYouDao(Context context) {
		this.context = context;
		// When the version stored in haiyou.db is lower than 42, SQLiteOpenHelper calls onUpgrade,
		// which drops and recreates the table and so discards every stored note.
		helper = new HaiyouDBhelper(context, "haiyou.db", null, 42);
	}

	/** 该用户的全部笔记，新的在前 */
	public List<Haiyou> selectAllquestions(String userid) {
		List<Haiyou> list = new ArrayList<Haiyou>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// rawQuery rejects a null bind value, so userid must not be null here.
		Cursor c = db.rawQuery("select * from haiyou where userid=? order by haiyouid desc", new String[] { userid });
		while (c.moveToNext()) {
			Haiyou h = new Haiyou();
			h.setHaiyouid(c.getInt(c.getColumnIndex("haiyouid")));
			h.setBiaoti(c.getString(c.getColumnIndex("biaoti")));
			h.setNeirong(c.getString(c.getColumnIndex("neirong")));
			h.setTupian(c.getString(c.getColumnIndex("tupian")));
			h.setShijian(c.getString(c.getColumnIndex("shijian")));
			h.setWenshou(c.getString(c.getColumnIndex("wenshou")));
			h.setTuya(c.getString(c.getColumnIndex("tuya")));
			h.setWentu(c.getString(c.getColumnIndex("wentu")));
			// The saveid column fills netID. It is "0" until updateNetID stores the id the server
			// returned.
			h.setNetID(c.getString(c.getColumnIndex("saveid")));
			h.setAudio(c.getString(c.getColumnIndex("audio")));
			list.add(h);
		}
		// Closing the cursor and then the database leaves no open handle for the next call.
		c.close();
		db.close();
		return list;
	}

	public void tianjia(String biaoti, String neirong, String tupian, String shijian, String tuya, String wentu,
			String userid) {
		// Passes an empty string rather than null, so notes without a recording hold "" in audio.
		addToDBWithAudio(biaoti, neirong, tupian, shijian, tuya, wentu, userid, "");
	}

	/** wenshou：有 tupian（笔迹）为 "2"，有 tuya（涂鸦）为 "3"，否则 "1" 文本 */
	public void addToDBWithAudio(String biaoti, String neirong, String tupian, String shijian, String tuya,
			String wentu, String userid, String audio) {
		// Handwriting wins over doodle. With tupian "a.finger" and tuya "b.png" the type is "2".
		// With both empty or null it stays "1".
		String wenshou = "1";
		if (tupian != null && !tupian.equals("")) {
			wenshou = "2";
		} else if (tuya != null && !tuya.equals("")) {
			wenshou = "3";
		}
		ContentValues values = new ContentValues();
		values.put("biaoti", biaoti);
		values.put("neirong", neirong);
		values.put("tupian", tupian);
		values.put("shijian", shijian);
		values.put("wenshou", wenshou);
		values.put("tuya", tuya);
		values.put("wentu", wentu);
		// "0" marks a note that has not been uploaded. schu skips the cloud delete for it, and
		// updateNetID later replaces it.
		values.put("saveid", "0");
		values.put("userid", userid);
		values.put("audio", audio);
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns the new row id, or -1 if the insert fails. The id is cast to int for
		// CloudNoteNetProcess.
		long id = db.insert("haiyou", null, values);
		db.close();
		new CloudNoteNetProcess(context).updateNoteToCloud((int) id, userid);
	}

	public void xiugai(String biaoti, String neirong, String shijian, String wentu, String userid) {
		// Passing null for audio leaves the audio column as it is.
		modifyWithAudio(biaoti, neirong, shijian, wentu, userid, null);
	}

	/** 修改 Quanjia.haiyouid 指的笔记；audio 为 null 时保留原录音 */
	public void modifyWithAudio(String biaoti, String neirong, String shijian, String wentu, String userid,
			String audio) {
		ContentValues values = new ContentValues();
		values.put("biaoti", biaoti);
		values.put("neirong", neirong);
		values.put("shijian", shijian);
		values.put("wentu", wentu);
		// ContentValues writes only the keys that were put, so leaving audio out keeps the stored
		// recording.
		if (audio != null) {
			values.put("audio", audio);
		}
		update(values, userid);
	}

	/** 重命名 Quanjia.haiyouid 指的笔记 */
	public void xiugai2(String biaoti, String shijian, String userid) {
		// Only title and time change. Content, strokes and recording stay as they are.
		ContentValues values = new ContentValues();
		values.put("biaoti", biaoti);
		values.put("shijian", shijian);
		update(values, userid);
	}

	private void update(ContentValues values, String userid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matching on both id and userid changes only that user's note. If no row matches, nothing
		// changes, but the sync call below still runs.
		db.update("haiyou", values, "haiyouid=? and userid=?",
				new String[] { String.valueOf(Quanjia.haiyouid), userid });
		db.close();
		// Reads Quanjia.haiyouid again, so it must not change between the update and this call.
		new CloudNoteNetProcess(context).updateNoteToCloud(Quanjia.haiyouid, userid);
	}

	/** 删除 Quanjia.haiyouid 指的笔记，已上传的也从云端删除 */
	public void schu(String userid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(Quanjia.haiyouid), userid };
		// saveid has to be read before the delete, because the row is gone afterwards.
		Cursor c = db.rawQuery("select saveid from haiyou where haiyouid=? and userid=?", args);
		// If no row matches, saveid is null and no cloud delete is made.
		String saveid = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.delete("haiyou", "haiyouid=? and userid=?", args);
		db.close();
		// "0" means the note was never uploaded, so there is nothing to delete on the server.
		if (saveid != null && !saveid.equals("0")) {
			new CloudNoteNetProcess(context).deleteNoteToCloud(saveid, userid);
		}
	}

	/** 清空全部笔记 */
	public void shuachu() {
		// Deletes the rows of every user at once. It makes no cloud call and leaves the stroke,
		// image and audio files on disk.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("haiyou", null, null);
		db.close();
	}

	/** 上传后记下服务器给的 id */
	public void updateNetID(String date, String netID) {
		// Rows are matched on the timestamp string alone, with no user or id filter, so every row
		// whose shijian equals date gets this netID. The activities shown write timestamps to the
		// second.
		ContentValues values = new ContentValues();
		values.put("saveid", netID);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("haiyou", values, "shijian=?", new String[] { date });
		db.close();
	}
}
