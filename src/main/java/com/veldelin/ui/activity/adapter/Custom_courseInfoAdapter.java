package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.veldelin.ui.activity.ZixuanCourseActivity;

public class Custom_courseInfoAdapter extends BaseAdapter {

	public Custom_courseInfoAdapter(Context context, ListView listView, Handler handler) {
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
		return convertView;
	}
}
