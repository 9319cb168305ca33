/*
 * Holds one download_info row as shown in the offline course list; Fragment_Download builds these
 * from cursor columns and also receives them from Dao.getAllInfos.
 */
package com.veldelin.ui.download;

/** 未下载完的课程 */
public class DownloaderUnFinished {
	public String title;
	public int status;
	public int startPos;
	public int endPos;
	public int compeleteSize;
	public int downstatus;
	public String isexist;
	public String courseid;
	public String contenttype;
	public String location;

	public DownloaderUnFinished(String title, int status, int startPos, int endPos, int compeleteSize,
			int downstatus, String isexist, String courseid, String contenttype, String location) {
		this.title = title;
		this.status = status;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.downstatus = downstatus;
		this.isexist = isexist;
		this.courseid = courseid;
		this.contenttype = contenttype;
		this.location = location;
	}
}
