/*
 * Creates the download.db database, version 1, with its single download_info table.
 */
package com.veldelin.ui.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 下载记录表 download_info：_id 在前，其后按 Dao 插入的顺序 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is relied on elsewhere: Downloader and Fragment_Download read rows by
		// index, e.g. 8 for courseid and 22 for location, so inserting or reordering columns
		// shifts those indexes.
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url char, status integer, "
				+ "title char, courseid char, snapid char, type char, username char, shouquan integer, "
				+ "usetimes integer, downstatus integer, playtime char, isexist char, contenttype char, "
				+ "kecheng_id char, item_id char, m_orgid char, accountid char, location char)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
