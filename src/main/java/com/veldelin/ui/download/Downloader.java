/*
 * Downloads one course file on its own thread, resuming at the saved byte count and writing into
 * the target file at that offset. Progress is saved to download_info as it runs. When the thread
 * ends, on the main thread, the downloader removes itself from its map and, unless an exception
 * ended it, asks its service to start the next course.
 */
package com.veldelin.ui.download;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** 下载一门课程的文件：从已下载的位置续传，边下边记下 compelete_size，下完记为已完成 */
public class Downloader {

	private DownloadService service;
	/** 放着这个下载器的 downloaders */
	private Map<String, Downloader> map;
	private String courseid;
	private String url;
	private String username;
	private String accountid;
	private String location;
	private int endPos;
	private int compeleteSize;
	private volatile boolean pause;

	/** cursor 是 download_info 的一行（SELECT *） */
	public Downloader(DownloadService service, Map<String, Downloader> map, Cursor cursor) {
		this.service = service;
		this.map = map;
		// Indexes follow the download_info column order: 3 end_pos, 4 compelete_size, 5 url, 8
		// courseid, 11 username, 21 accountid, 22 location.
		endPos = cursor.getInt(3);
		compeleteSize = cursor.getInt(4);
		url = cursor.getString(5);
		courseid = cursor.getString(8);
		username = cursor.getString(11);
		accountid = cursor.getString(21);
		location = cursor.getString(22);
	}

	public void download() {
		new Thread() {
			public void run() {
				boolean ok = false;
				Dao dao = new Dao(service);
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(20 * 1000);
					con.setReadTimeout(20 * 1000);
					con.setRequestProperty("User-Agent", "ableskyapp");
					// Asks only for the missing bytes: a 1000-byte file resumed after 300 bytes
					// requests bytes=300-999.
					con.setRequestProperty("Range", "bytes=" + compeleteSize + "-" + endPos);
					InputStream is = con.getInputStream();
					new File(location).getParentFile().mkdirs();
					RandomAccessFile file = new RandomAccessFile(location, "rwd");
					file.seek(compeleteSize);
					byte[] buffer = new byte[4096];
					int length;
					int recorded = compeleteSize;
					// pause is checked before each read, so a pause takes effect once the buffer
					// in progress has been written.
					while (!pause && (length = is.read(buffer)) != -1) {
						file.write(buffer, 0, length);
						compeleteSize += length;
						// 每 64 KB 记一次进度
						if (compeleteSize - recorded >= 64 * 1024) {
							dao.updataInfos(compeleteSize, courseid, username, accountid);
							recorded = compeleteSize;
						}
					}
					dao.updataInfos(compeleteSize, courseid, username, accountid);
					file.close();
					is.close();
					// Only a byte count exactly one past endPos marks the course finished; a
					// paused download saves its count and stays unfinished.
					if (compeleteSize == endPos + 1) {
						dao.updatefinish(1, courseid);
					}
					ok = true;
				} catch (Exception e) {
					// 断网等：行仍是 downstatus 1，网络恢复后 CheckNetService 续传
					e.printStackTrace();
				}
				dao.closeDb();
				final boolean goOn = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Removes the entry only if it still points at this downloader, so a newer
						// downloader for the same course stays in the map.
						if (map.get(courseid) == Downloader.this) {
							map.remove(courseid);
						}
						if (goOn) {
							service.next();
						}
					}
				});
			}
		}.start();
	}

	public void pause() {
		pause = true;
	}
}
