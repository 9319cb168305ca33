package com.veldelin.ui.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldelin.exercises.ExercisesName;

import java.util.ArrayList;
import java.util.List;

/** 消息、班级成员和课后练习的本地库 */
public class DatabaseUtil {

	private static DatabaseUtil instance;
	private final SQLiteOpenHelper helper;

	private DatabaseUtil(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table if not exists ClassMembers(memberId integer primary key, "
						+ "memberName text, memberPhoto text, authority integer)");
				db.execSQL("create table if not exists Exercises(paperid text primary key, name text, "
						+ "finished text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	/** 换了用户后重新打开 */
	public static synchronized void setInstance() {
		instance = null;
	}

	public ClassMembers queryMemberby(int memberId) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select memberId, memberName, memberPhoto, authority from ClassMembers where memberId = ?",
				new String[] { String.valueOf(memberId) });
		ClassMembers member = null;
		if (cursor.moveToFirst()) {
			member = new ClassMembers();
			member.setMemberId(cursor.getInt(0));
			member.setMemeberName(cursor.getString(1));
			member.setMemberPhoto(cursor.getString(2));
			member.setAuthority(cursor.getInt(3));
		}
		cursor.close();
		return member;
	}

	/** finished 为 "1" 时是已完成的试卷，"0" 时是未完成的 */
	public List<ExercisesName> selectPapertName(String finished) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select paperid, name from Exercises where finished = ?", new String[] { finished });
		List<ExercisesName> papers = new ArrayList<ExercisesName>();
		while (cursor.moveToNext()) {
			ExercisesName paper = new ExercisesName();
			paper.setPaperid(cursor.getString(0));
			paper.setName(cursor.getString(1));
			papers.add(paper);
		}
		cursor.close();
		return papers;
	}

	/** 清空一张表；表不存在时什么也不做 */
	public void deleteAllExercises(String table) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			db.delete(table, null, null);
		}
	}

	/** 课后练习：记下一份试卷，finished 为 "1" 时已完成 */
	public void savePaper(String paperid, String name, String finished) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("paperid", paperid);
		values.put("name", name);
		values.put("finished", finished);
		helper.getWritableDatabase().replace("Exercises", null, values);
	}
}
