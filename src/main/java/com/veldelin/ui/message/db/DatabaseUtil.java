/*
 * Keeps one SQLiteOpenHelper behind a process-wide singleton, with the file named after the
 * accountid saved in the userinfo preferences when the instance is built. The Messages,
 * ClassMembers and Exercises tables are created at version 1. Each method opens a readable or
 * writable database through the helper, maps cursor rows to objects and closes the cursor.
 * setInstance drops the singleton, so the next getInstance opens the file of whichever account is
 * then saved.
 */
package com.veldelin.ui.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldelin.exercises.ExercisesName;

import java.util.ArrayList;
import java.util.List;

/** 消息、班级成员和课后练习的本地库，每个账号一个 */
public class DatabaseUtil {

	/**
	 * Built lazily by getInstance and cleared by setInstance.
	 */
	private static DatabaseUtil instance;
	private final SQLiteOpenHelper helper;

	private DatabaseUtil(Context context) {
		// The account id is read once here, so a later login keeps using this file until
		// setInstance is called.
		String accountid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("accountid", "");
		// The application context is passed, so the singleton helper does not hold on to an
		// Activity given as context.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "message_" + accountid + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 会话：单聊 chatType 1 时 dstId 是对方，否则是班级
				db.execSQL("create table if not exists Messages(_id integer primary key autoincrement, chatType integer, "
						+ "dstId integer, contactId text, contactName text, contactPhoto text, type integer, "
						+ "content text, datetime text)");
				// memberId as primary key gives one row per member.
				db.execSQL("create table if not exists ClassMembers(memberId integer primary key, "
						+ "memberName text, memberPhoto text, authority integer)");
				// paperid as primary key lets savePaper's replace overwrite a paper's name and
				// finished flag.
				db.execSQL("create table if not exists Exercises(paperid text primary key, name text, "
						+ "finished text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * synchronized so that a pool thread and the main thread cannot build two instances; the
	 * context matters only on the first call.
	 */
	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	/** 换了用户后重新打开，下次 getInstance 打开登录账号的库 */
	public static synchronized void setInstance() {
		instance = null;
	}

	/**
	 * where is appended as raw SQL after the table name, so it can hold a where or an order by
	 * clause; args fill its ? placeholders.
	 */
	private List<ClassMembers> queryMembers(String where, String[] args) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select memberId, memberName, memberPhoto, authority from ClassMembers " + where, args);
		List<ClassMembers> members = new ArrayList<ClassMembers>();
		while (cursor.moveToNext()) {
			ClassMembers member = new ClassMembers();
			member.setMemberId(cursor.getInt(0));
			member.setMemeberName(cursor.getString(1));
			member.setMemberPhoto(cursor.getString(2));
			member.setAuthority(cursor.getInt(3));
			members.add(member);
		}
		cursor.close();
		return members;
	}

	public ClassMembers queryMemberby(int memberId) {
		List<ClassMembers> members = queryMembers("where memberId = ?", new String[] { String.valueOf(memberId) });
		// Null when no row has that id.
		return members.isEmpty() ? null : members.get(0);
	}

	public List<ClassMembers> queryAllMembers() {
		return queryMembers("order by memberId", null);
	}

	/** 用服务器上的成员替换本地的 */
	public void saveMembers(List<ClassMembers> members) {
		// The delete and all inserts commit together at endTransaction; an empty list leaves the
		// table empty.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.delete("ClassMembers", null, null);
		for (ClassMembers m : members) {
			ContentValues values = new ContentValues();
			values.put("memberId", m.getMemberId());
			values.put("memberName", m.getMemeberName());
			values.put("memberPhoto", m.getMemberPhoto());
			values.put("authority", m.getAuthority());
			db.insert("ClassMembers", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * dstId chooses the conversation; for example, chatType 1 with dstId 7 is the one-to-one chat
	 * with member 7. Each call adds a new row, so a message fetched twice is stored twice.
	 */
	public void insertMessage(int chatType, int dstId, ChatMessage msg) {
		ContentValues values = new ContentValues();
		values.put("chatType", chatType);
		values.put("dstId", dstId);
		values.put("contactId", msg.getContactId());
		values.put("contactName", msg.getContactName());
		values.put("contactPhoto", msg.getContactPhoto());
		values.put("type", msg.getChat_type());
		values.put("content", msg.getContent());
		values.put("datetime", msg.getDatetime());
		helper.getWritableDatabase().insert("Messages", null, values);
	}

	/** 一个会话的消息，按时间排 */
	public List<ChatMessage> queryMessages(int chatType, int dstId) {
		// Rows come back oldest first by datetime text and must carry exactly the chatType and
		// dstId that insertMessage was given.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select contactId, contactName, contactPhoto, type, content, datetime from Messages "
						+ "where chatType = ? and dstId = ? order by datetime",
				new String[] { String.valueOf(chatType), String.valueOf(dstId) });
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		while (cursor.moveToNext()) {
			ChatMessage msg = new ChatMessage();
			msg.setContactId(cursor.getString(0));
			msg.setContactName(cursor.getString(1));
			msg.setContactPhoto(cursor.getString(2));
			msg.setChat_type(cursor.getInt(3));
			msg.setContent(cursor.getString(4));
			msg.setDatetime(cursor.getString(5));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/** 收到的最新一条消息的时间，没有时为 "0" */
	public String lastReceivedTime(String myId) {
		// Rows whose contactId is myId are excluded. max over text picks the lexically greatest
		// datetime.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select max(datetime) from Messages where contactId != ?", new String[] { myId });
		// With no matching rows, max still returns one row holding null, which becomes "0".
		String time = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "0";
		cursor.close();
		return time;
	}

	/** finished 为 "1" 时是已完成的试卷，"0" 时是未完成的 */
	public List<ExercisesName> selectPapertName(String finished) {
		// finished is compared as exact text, so rows saved with any value other than the one
		// asked for are left out.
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
		// table comes from the caller and is looked up in sqlite_master first, because delete on a
		// missing table throws. Any table in this database can be cleared, not only Exercises.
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
		ContentValues values = new ContentValues();
		values.put("paperid", paperid);
		values.put("name", name);
		values.put("finished", finished);
		// replace inserts a new row or overwrites the row with the same paperid.
		helper.getWritableDatabase().replace("Exercises", null, values);
	}
}
