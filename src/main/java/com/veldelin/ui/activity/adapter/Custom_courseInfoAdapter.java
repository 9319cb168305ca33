/*
 * Shows the courses in ZixuanCourseActivity.list as rows with photo, title and a read-only
 * progress bar. The adapter keeps no copy of the data: count, items and rows all read that static
 * list at call time, so whoever changes the list must call notifyDataSetChanged before the list
 * view next lays out.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.ui.activity.ZixuanCourseActivity;
import com.veldelin.ui.domain.Custom_courseInfo;
import com.veldelin.ui.util.BitmapManager;

/** 自选课程：课程图片、名称和学习进度 */
public class Custom_courseInfoAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final BitmapManager bitmapManager = new BitmapManager();

	public Custom_courseInfoAdapter(Context context, ListView listView, Handler handler) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return ZixuanCourseActivity.list.size();
	}

	public Object getItem(int position) {
		return ZixuanCourseActivity.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a fresh row only when the list view offers none to recycle; a recycled row
			// gets every field set again below, so nothing from its earlier course stays visible.
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
		}
		Custom_courseInfo info = ZixuanCourseActivity.list.get(position);
		((TextView) convertView.findViewById(R.id.choose_organization)).setText(info.courseTitle);
		((TextView) convertView.findViewById(R.id.custom_choose_progress)).setText(info.studyProgress + "%");
		// 进度条只显示进度，不让拖动
		SeekBar seekbar = (SeekBar) convertView.findViewById(R.id.custom_choose_sb);
		seekbar.setEnabled(false);
		// The same studyProgress number fills both the label and the bar, e.g. 45 gives "45%" and
		// a bar value of 45.
		seekbar.setProgress(info.studyProgress);
		bitmapManager.loadBitmap(info.coursePhoto, (ImageView) convertView.findViewById(R.id.custom_choose_head));
		return convertView;
	}
}
