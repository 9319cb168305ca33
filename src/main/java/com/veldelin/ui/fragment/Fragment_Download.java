/*
 * Lists the current user's downloads with their progress and lets the user pause, resume or delete
 * each one. While the fragment is resumed, a handler reloads the list every second from two Dao
 * queries. Pause looks up the running Downloader in the map chosen by biaozhi. Resume marks the
 * row as waiting and starts AgainDownloadService, whose next() may start it once no downloader is
 * running.
 */
package com.veldelin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.download.Downloader;
import com.veldelin.ui.download.DownloaderUnFinished;
import com.veldelin.ui.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 离线课程：当前用户下载中的课程（进度、暂停/继续）和已下载的课程，都可删除 */
public class Fragment_Download extends Fragment {

	/** 0: DownloadService 的下载器在工作，1: AgainDownloadService 的 */
	public static int biaozhi = 0;

	private Activity activity;
	private Dao dao;
	private List<DownloaderUnFinished> list = new ArrayList<DownloaderUnFinished>();
	private DownloadAdapter adapter = new DownloadAdapter();
	private Handler handler = new Handler();

	/** 每秒刷新一次列表和进度 */
	private Runnable refresh = new Runnable() {
		public void run() {
			load();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.download_fragment, container, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			rootView.setPadding(0, UIUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		activity = getActivity();
		dao = new Dao(activity);
		ListView listView = (ListView) rootView.findViewById(R.id.download_list);
		listView.setEmptyView(rootView.findViewById(R.id.download_empty));
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing the callback first keeps a single refresh chain even if onResume runs again
		// before onPause.
		handler.removeCallbacks(refresh);
		refresh.run();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the one-second reloads while the fragment is paused.
		handler.removeCallbacks(refresh);
	}

	private void load() {
		SharedPreferences sp = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String accountid = sp.getString("accountid", "");
		list.clear();
		// Rows from getAllInfos come first, then those from searchalldownload, each in the order
		// its query returns them.
		list.addAll(dao.getAllInfos(username, accountid));
		Cursor cursor = dao.searchalldownload(username, accountid);
		while (cursor.moveToNext()) {
			// Indexes follow download_info's column order: 7 title, 6 status, 2 start_pos, 3
			// end_pos, 4 compelete_size, 14 downstatus, 16 isexist, 8 courseid, 17 contenttype, 22
			// location.
			list.add(new DownloaderUnFinished(cursor.getString(7), cursor.getInt(6), cursor.getInt(2), cursor.getInt(3),
					cursor.getInt(4), cursor.getInt(14), cursor.getString(16), cursor.getString(8), cursor.getString(17),
					cursor.getString(22)));
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	private void pause(String courseid) {
		// When no downloader is found, e.g. for a course that is only waiting, just the row is
		// marked paused.
		Downloader downloader = (biaozhi == 0 ? DownloadService.downloaders : AgainDownloadService.downloaders).get(courseid);
		if (downloader != null) {
			downloader.pause();
		}
		dao.updatedownloadstatus(2, courseid);
	}

	private class DownloadAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.download_item, parent, false);
			}
			final DownloaderUnFinished info = list.get(position);
			// Long arithmetic keeps compeleteSize * 100 from overflowing int on large files; e.g.
			// 500 of 1000 bytes (endPos 999) gives 50.
			int percent = (int) (info.compeleteSize * 100L / (info.endPos + 1));
			((TextView) convertView.findViewById(R.id.download_title)).setText(info.title);
			((ProgressBar) convertView.findViewById(R.id.download_progress)).setProgress(percent);
			TextView state = (TextView) convertView.findViewById(R.id.download_state);
			Button button = (Button) convertView.findViewById(R.id.download_button);
			if (info.status == 1) {
				state.setText("已下载");
				button.setVisibility(View.GONE);
			} else {
				state.setText((info.downstatus == 2 ? "已暂停 " : info.downstatus == 1 ? "下载中 " : "等待中 ") + percent + "%");
				button.setVisibility(View.VISIBLE);
				button.setText(info.downstatus == 2 ? "继续" : "暂停");
			}
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Resuming sets the row to waiting rather than starting it directly;
					// AgainDownloadService.next starts it only when no other downloader is
					// running.
					if (info.downstatus == 2) {
						dao.updatedownloadstatus(0, info.courseid);
						activity.startService(new Intent(activity, AgainDownloadService.class));
					} else {
						pause(info.courseid);
					}
					// Reloads at once instead of waiting up to a second for the next refresh.
					load();
				}
			});
			convertView.findViewById(R.id.download_delete).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Pausing first lets the downloader's loop stop before its row and file are
					// removed.
					pause(info.courseid);
					dao.deleteone(info.courseid);
					new File(info.location).delete();
					load();
				}
			});
			return convertView;
		}
	}
}
