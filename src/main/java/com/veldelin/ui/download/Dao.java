/*
 * Gives read and write access to the SQLite table download_info, which holds download records for
 * courses. Every method gets its database from the shared dbHelper and runs one SQL statement.
 * Depending on the method, it returns a count, a single value, a list of DownloadInfo or
 * DownloaderUnFinished objects, or an open Cursor that the caller must close. Rows are picked by
 * courseid, title, url or the integer flags status and downstatus. Most per-user queries accept a
 * row when either username or accountid matches, so a user can be found by either value.
 * saveInfos, delete and getAllInfos close the database they used.
 */
package com.veldelin.ui.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Dao {

	/**
	 * The one helper that every method in this class opens databases from; closeDb closes it.
	 */
	private DBHelper dbHelper;
	
	public Dao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 判断该课程是否还没有下载记录
	 * @return 没有记录时返回 true
	 */
	public boolean isHasInfors(String courseid, String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) succeed even when
		// nothing matches. A row counts if it has the course and either the given username or the
		// given accountid.
		String sql = "select count(*)  from download_info where (courseid=? and username=?) or (courseid=? and accountid=?)";
		Cursor cursor = database.rawQuery(sql, new String[]{courseid,username,courseid,accountid});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count==0;
	}
	
	/**
	 * 保存  线程信息
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// All inserts share one transaction. If any execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row from this call. The exception is only
		// printed, so the caller is not told that nothing was saved.
		database.beginTransaction();
		try {
			for (DownloadInfo info : infos) {
				// The 22 placeholders follow the column list in order. They must stay in step with
				// bindArgs, with the select lists in getInfos and getFirstInfos, and with the
				// DownloadInfo constructor arguments.
				String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url,status,title,courseid,snapid,type,username,shouquan,usetimes,downstatus,playtime,isexist,contenttype,kecheng_id,item_id,m_orgid,accountid, location) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	   			Object[] bindArgs = {info.getThreadId(),info.getStartPos(),info.getEndPos(),info.getCompeleteSize(),info.getUrl(),info.getStatus(),info.getTitle(),
	   					info.getCourseid(),info.getSnapid(),info.getType(),info.getUsername(),info.getShouquan(),info.getUsetimes(),info.getDownstatus(),info.getPlaytime(),info.getIsexist(),info.getContentType(),info.getKecheng_id(),info.getItem_id(),info.getM_orgid(),info.getAccountid(), info.getLocation()};
	   			System.out.println("------------>   " + info.getTitle());
	   			database.execSQL(sql, bindArgs);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction has to run before close, because it needs the database still open to
			// commit or roll back.
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * 得到指定课程下的所有  下载信息
	 */
	public List<DownloadInfo> getInfos(String courseid) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select thread_id, start_pos, end_pos,compelete_size,url,status,title,courseid,snapid,type,username,shouquan,usetimes,downstatus,playtime,isexist,contenttype,kecheng_id,item_id,m_orgid,accountid, location from download_info where courseid=?";
		Cursor cursor = database.rawQuery(sql, new String[]{courseid});
		while (cursor.moveToNext()) {
			// Cursor indexes follow the select list. 0 to 3 are thread_id, start_pos, end_pos and
			// compelete_size as ints; 4 is url; 5 is status; 6 to 10 are strings; 11 to 13 are
			// shouquan, usetimes and downstatus as ints; 14 to 21 are strings ending with
			// location.
			DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),cursor.getInt(3), cursor.getString(4),
					cursor.getInt(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
					cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
					cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * Writes one compelete_size into every row of the course that matches the user by username or
	 * accountid, so rows for several threads all get the same value.
	 */
	public void updataInfos(int compeleteSize,String courseid, String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set compelete_size=? where (courseid=? and username=?) or (courseid=? and accountid=?)";
		Object[] bindArgs = {compeleteSize,courseid, username, courseid, accountid};
		database.execSQL(sql, bindArgs);
	}
	 
	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		dbHelper.close();
	}

	/**
	 * 删除
	 */
	public void delete(String url) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();        
		// Removes every row whose url equals the argument, whichever course or user it belongs to.
		database.delete("download_info", "url=?",new String[]{url});
		database.close();
	}
	
	/**
	 * Sets status on all rows of the course for all users.
	 */
	public void updatefinish(int status, String courseid){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set status=? where courseid=?";
		Object[] bindArgs = {status, courseid};
		database.execSQL(sql, bindArgs);
		
	}
	
	public List<DownloadInfo> getFirstInfos(int status) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// limit 0,1 returns at most one row, so the returned list holds zero or one record.
		String sql = "select thread_id, start_pos, end_pos,compelete_size,url,status,title,courseid,snapid,type,username,shouquan,usetimes,downstatus,playtime,isexist,contenttype,kecheng_id,item_id, m_orgid, accountid, location from download_info where status=? limit 0,1";
		Cursor cursor = database.rawQuery(sql, new String[]{status+""});
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),cursor.getInt(3), cursor.getString(4),
					cursor.getInt(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
					cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
					cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getString(21));
			list.add(info);
		}
		cursor.close();
		return list;
	}
	
	public void updataURl(String url, String courseid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set url = ? where courseid = ?";
		Object[] bindArgs = {url, courseid};
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Sets compelete_size for every row with this url.
	 */
	public void updatafileSize(int compelete_size, String url){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set compelete_size = ? where url = ?";
		Object[] bindArgs = {compelete_size, url};
		database.execSQL(sql, bindArgs);
	}

	/**
	 * Returns how many rows across all users have the given status; 0 when none do.
	 */
	public int searchcount(int status) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from download_info where status=?";
		Cursor cursor = database.rawQuery(sql, new String[]{status+""});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Deletes the user's rows (matched by username or accountid) that have the given status.
	 */
	public void deleteyixiazai(int status, String username, String accountid){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "delete from download_info where (status = ? and username = ?) or (status = ? and accountid = ?)";
		Object[] bindArgs = {status, username, status, accountid};
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Deletes every row of the course for all users.
	 */
	public void deleteone(String courseid){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "DELETE  FROM download_info where courseid = ?";
		Object[] bindArgs = {courseid};
		database.execSQL(sql, bindArgs);
	}

	/**
	 * Expects at least one row with this title; with none, reading column 0 from the empty cursor
	 * throws. When several rows match, the first one is used, e.g. shouquan 5 and usetimes 2 give
	 * 3.
	 */
	public int searchshouquan(String title){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT shouquan,usetimes FROM download_info where title = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{title});
		cursor.moveToFirst();
	    int shouquan = cursor.getInt(0);
	    int usetimes = cursor.getInt(1);
	    return shouquan - usetimes;
	}
	
	/**
	 * Returns playtime of the first row with this title, as stored text; a row must exist.
	 */
	public String searchplaytime(String title) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT playtime FROM download_info where title = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{title});
		cursor.moveToFirst();
	    String playtime = cursor.getString(0);
	    return playtime;
	}

	/**
	 * Stores the timestamp string unchanged on every row with this title.
	 */
	public void updateplaytime(String currentTimestamp, String title) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set playtime = ? where title = ?";
		Object[] bindArgs = {currentTimestamp, title};
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Overwrites usetimes with the given value instead of adding to it.
	 */
	public void updateusetimes(int usetimes, String title){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set usetimes = ? where title = ?";
		Object[] bindArgs = {usetimes, title};
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Returns usetimes of the first matching row; a row with this title must exist.
	 */
	public int searchusetime(String title){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT usetimes FROM download_info where title = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{title});
		cursor.moveToFirst();
	    int usetimes = cursor.getInt(0);
	    return usetimes;
	}
	
	/**
	 * Returns the stored shouquan of the first matching row, not the remainder that searchshouquan
	 * computes.
	 */
	public int searchzongshouquan(String title){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT shouquan FROM download_info where title = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{title});
		cursor.moveToFirst();
	    int usetimes = cursor.getInt(0);
	    return usetimes;
	}
	
	public void updateshouquan(int shouquan, String title) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set shouquan = ? where title = ?";
		Object[] bindArgs = {shouquan, title};
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * Sets downstatus on every row of the course for all users.
	 */
	public void updatedownloadstatus(int downloadstatus, String courseid){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update download_info set downstatus = ? where courseid = ?";
		Object[] bindArgs = {downloadstatus, courseid};
		database.execSQL(sql, bindArgs);
	}

	/**
	 * The cursor is already moved to its first row, if there is one. The caller must check
	 * isAfterLast or getCount before reading, and must close it.
	 */
	public Cursor searchinfo(int downstatus, String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM download_info where (downstatus = ? and username = ?) or (downstatus = ? and accountid = ?) LIMIT 0,1";
		Cursor cursor = database.rawQuery(sql, new String[]{downstatus+"", username, downstatus+"", accountid});
		cursor.moveToFirst();
		return cursor;
	}	
	
	/**
	 * Returns "" when the user has no row for the course; with several rows, the location of the
	 * first is used.
	 */
	public String searchDownloadPath(String username, String accountid, String courseId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select location from  download_info where (courseid = ? and username = ?) or (courseid = ? and accountid = ?)";
		Cursor cursor = db.rawQuery(sql, new String[]{courseId, username, courseId, accountid});
		String path = "";
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}
	/**
	 * Returns 0 when no row matches, otherwise the first row's compelete_size; e.g. a course
	 * downloaded to 4096 gives 4096.
	 */
	public int searchCompelete(String courseid , String username, String accountid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT compelete_size FROM download_info where (courseid = ? and username = ?) or (courseid = ? and accountid = ?)";
		Cursor cursor = db.rawQuery(sql, new String[]{courseid, username, courseid, accountid});
		cursor.moveToFirst();
		int size = cursor.getCount() > 0 ? cursor.getInt(0) : 0;
		cursor.close();
		return size;
	}

	/**
	 * Like searchinfo, the returned cursor is already moved to its first row and is left open for
	 * the caller.
	 */
	public Cursor searchstatus(int status) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM download_info where status = ? LIMIT 0,1";
		Cursor cursor = database.rawQuery(sql, new String[]{status+""});
		cursor.moveToFirst();
		return cursor;
	}


	/**
	 * The shouquan > -1 test keeps the user's rows with shouquan of 0 or more and leaves out rows
	 * holding -1 or less.
	 */
	public Cursor searchshouquanleft(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT * from download_info WHERE (shouquan > -1 and username = ?) or (shouquan > -1 and accountid = ?)";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}

	public Cursor searchhaddownload() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Selects rows whose compelete_size has reached end_pos+1 while status is still 0, across
		// all users. For example, end_pos 999 with compelete_size 1000 matches because 1000 >=
		// 1000.
		String sql = "select * from  download_info where download_info.end_pos+1 <= download_info.compelete_size and status = 0";
		Cursor cursor = database.rawQuery(sql, new String[]{});
		return cursor;
	}

	public Cursor searchcourseinfo(String title) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select * from  download_info where title = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{title});
		return cursor;
	}
	
	public Cursor searchdownloading(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Rows with downstatus 1 and status 0 for the user; coursedownloading runs the same query.
		String sql = "SELECT * FROM download_info WHERE (downstatus = 1 and status = 0 and username = ?) or (downstatus = 1 and status = 0 and accountid = ?)";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}

	public void updatealldownstatus() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Every row with downstatus 1 becomes 2, for all users and courses.
		String sql = "UPDATE download_info set downstatus = 2 WHERE downstatus = 1 ";
		Object[] bindArgs = {};
		database.execSQL(sql, bindArgs);
	}

	public void updateshouquanbycourseid(int shouquan, String courseid) {
		// Any exception from opening the database or running the update is printed and swallowed,
		// so the caller cannot tell whether shouquan changed.
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "update download_info set shouquan = ? where courseid = ?";
			Object[] bindArgs = {shouquan, courseid};
			database.execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void updatestatus() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Sets status 1 only where compelete_size equals end_pos+1 exactly. For example, end_pos
		// 999 and compelete_size 1000 is marked, but compelete_size 1001 is not, although
		// searchhaddownload's <= test would match it.
		String sql = "UPDATE download_info set status = 1 where download_info.end_pos+1 = download_info.compelete_size ";
		Object[] bindArgs = {};
		database.execSQL(sql, bindArgs);
	}

	public Cursor coursedownloading(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM download_info WHERE (downstatus = 1 and status = 0 and username = ?) or (downstatus = 1 and status = 0 and accountid = ?)";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}
	
	public Cursor searchallcourse(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Returns all of the user's rows, whatever their status or downstatus.
		String sql = "SELECT * FROM download_info where username = ? or accountid = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}

	public Cursor searchalldownload(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Returns the user's finished rows: status 1 together with compelete_size exactly equal to
		// end_pos+1.
		String sql = "select * from  download_info where (download_info.end_pos+1 = download_info.compelete_size and status = 1 and username = ?) or (download_info.end_pos+1 = download_info.compelete_size and status = 1 and accountid = ?)";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}

	public Cursor searchalldownloading(String username, String accountid) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Returns all of the user's rows with status 0, whatever their downstatus.
		String sql = "SELECT * FROM download_info WHERE (status = 0 and username = ?) or (status = 0 and accountid = ?)";
		Cursor cursor = database.rawQuery(sql, new String[]{username, accountid});
		return cursor;
	}
	
	/**
	 * 得到下载未完成的数据
	 */
	public List<DownloaderUnFinished> getAllInfos(String username, String accountid) {
		List<DownloaderUnFinished> list = new ArrayList<DownloaderUnFinished>();
		// Returns an empty list without querying when username is empty or null. The "".equals
		// test comes first and is null-safe; the null check follows it.
		if(!"".equals(username) && username != null ){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				// Column order maps straight onto the DownloaderUnFinished constructor: title,
				// then status, start_pos, end_pos, compelete_size and downstatus as ints, then
				// isexist, courseid, contenttype and location as strings. A null accountid is
				// bound as the text "null" by String.valueOf.
				cursor = db.rawQuery("select title,status,start_pos,end_pos,compelete_size,downstatus ,isexist,courseid,contenttype,location  from download_info where (status = 0 and username = ?) or (status = 0 and accountid = ?)",
						new String[]{String.valueOf(username), String.valueOf(accountid)});
				while (cursor.moveToNext()) {
					// Prints the status value (index 1) and the downstatus value (index 5) of each
					// row to standard output.
					System.out.println("标题--->"+cursor.getInt(1) + "下载状态--->" +cursor.getInt(5)); 
					DownloaderUnFinished downInfo = new DownloaderUnFinished(cursor.getString(0),cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
							cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
					list.add(downInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the database and the cursor even when reading fails. In
				// that case the caller gets the rows read before the exception.
				if(db != null){
					db.close();
				}
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return list;
	}
}
