/*
 * Holds the strokes of one handwritten note and stores them with Java object serialization in a
 * file. load walks the current user's notes from HaiYouDao and reads the file of each note whose
 * wenshou is "2", so index i of its list is the i-th handwritten note, newest first. read never
 * throws: any failure gives an empty PathInfo, and save reports failure as false.
 */
package com.velbevo.entity;

import android.content.Context;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.tools.UserInfoManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条手写笔记的笔迹，存放在笔记 tupian 所指的文件里。
 */
public class PathInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stroke files written earlier readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 空格：没有笔画的字 */
	public static final float[][] KONGGE = new float[0][];
	/** 换行 */
	public static final float[][] HUANHANG = null;

	/** 每个字的笔画；每一笔是 0~1 之间的 x,y 交替坐标 */
	public ArrayList<float[][]> zi = new ArrayList<float[][]>();

	/** 当前用户的手写笔记，与 HaiYouDao.selectAllquestions 中 wenshou 为 "2" 的笔记同序 */
	public static List<PathInfo> load(Context context) {
		List<PathInfo> list = new ArrayList<PathInfo>();
		String userid = new UserInfoManager(context).GetCurrentUserID();
		for (Haiyou h : new HaiYouDao(context).selectAllquestions(userid)) {
			if ("2".equals(h.getWenshou())) {
				// An unreadable file still adds an empty PathInfo, so positions stay aligned with
				// the handwritten notes.
				list.add(read(h.getTupian()));
			}
		}
		return list;
	}

	/** 读不出时为空的笔迹 */
	public static PathInfo read(String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// A file holding some other class fails the cast. That exception is caught below as
			// well, so an empty PathInfo comes back.
			PathInfo info = (PathInfo) in.readObject();
			in.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return new PathInfo();
		}
	}

	/**
	 * Opening the FileOutputStream truncates an existing file before the object is written. Any
	 * exception gives false.
	 */
	public boolean save(String file) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(this);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
