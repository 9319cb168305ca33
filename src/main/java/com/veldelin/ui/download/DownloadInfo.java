/*
 * Carries one download_info row to Dao for insertion; its fields are set once in the constructor
 * and only read afterwards. The constructor's parameters follow the table's column order after
 * _id, so a new column needs the same position in both.
 */
package com.veldelin.ui.download;

/** download_info 表中的一行 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	/**
	 * Index of the last byte, inclusive: addCourse sets it to size - 1, so a 1000-byte file has
	 * endPos 999.
	 */
	private int endPos;
	/**
	 * Bytes already written; this is also the offset Downloader requests next.
	 */
	private int compeleteSize;
	private String url;
	/**
	 * 1 marks the file as fully downloaded.
	 */
	private int status;
	private String title;
	private String courseid;
	private String snapid;
	private String type;
	private String username;
	/**
	 * Set from the server's timesLeft when the course is added.
	 */
	private int shouquan;
	private int usetimes;
	/**
	 * Queue state that DownloadService.next reads to choose which row to start.
	 */
	private int downstatus;
	private String playtime;
	private String isexist;
	private String contentType;
	private String kecheng_id;
	private String item_id;
	private String m_orgid;
	private String accountid;
	/**
	 * Target file path, built as the download folder plus "/" + courseid + ".mp4".
	 */
	private String location;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url, int status,
			String title, String courseid, String snapid, String type, String username, int shouquan,
			int usetimes, int downstatus, String playtime, String isexist, String contentType, String kecheng_id,
			String item_id, String m_orgid, String accountid, String location) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.status = status;
		this.title = title;
		this.courseid = courseid;
		this.snapid = snapid;
		this.type = type;
		this.username = username;
		this.shouquan = shouquan;
		this.usetimes = usetimes;
		this.downstatus = downstatus;
		this.playtime = playtime;
		this.isexist = isexist;
		this.contentType = contentType;
		this.kecheng_id = kecheng_id;
		this.item_id = item_id;
		this.m_orgid = m_orgid;
		this.accountid = accountid;
		this.location = location;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getCourseid() {
		return courseid;
	}

	public String getSnapid() {
		return snapid;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public int getShouquan() {
		return shouquan;
	}

	public int getUsetimes() {
		return usetimes;
	}

	public int getDownstatus() {
		return downstatus;
	}

	public String getPlaytime() {
		return playtime;
	}

	public String getIsexist() {
		return isexist;
	}

	public String getContentType() {
		return contentType;
	}

	public String getKecheng_id() {
		return kecheng_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getM_orgid() {
		return m_orgid;
	}

	public String getAccountid() {
		return accountid;
	}

	public String getLocation() {
		return location;
	}
}
