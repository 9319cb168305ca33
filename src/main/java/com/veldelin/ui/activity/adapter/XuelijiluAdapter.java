package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldelin.ui.activity.StudyRecordActivity;

public class XuelijiluAdapter extends BaseAdapter {

	public XuelijiluAdapter(Context context) {
	}

	public int getCount() {
		return StudyRecordActivity.list.size();
	}

	public Object getItem(int position) {
		return StudyRecordActivity.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
