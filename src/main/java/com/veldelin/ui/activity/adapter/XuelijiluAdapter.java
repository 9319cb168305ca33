/*
 * Shows StudyRecordActivity.list as rows of course photo, title and study time. Like the other
 * list adapters here, it reads that static list on every call and holds no copy, so changes to the
 * list show only after notifyDataSetChanged.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.ui.activity.StudyRecordActivity;
import com.veldelin.ui.domain.Xuelijilu;
import com.veldelin.ui.util.BitmapManager;

/** 学习记录：课程图片、名称和学习时间 */
public class XuelijiluAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final BitmapManager bitmapManager = new BitmapManager();

	public XuelijiluAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// Inflated only when no row is offered for reuse; every field is overwritten below, so
			// a reused row carries nothing over from its earlier record.
			convertView = mInflater.inflate(R.layout.xuexijilu_item, null);
		}
		Xuelijilu item = StudyRecordActivity.list.get(position);
		((TextView) convertView.findViewById(R.id.xuexijilu_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.xuexijilu_time)).setText(item.studyTime);
		bitmapManager.loadBitmap(item.coursePhoto, (ImageView) convertView.findViewById(R.id.xuexijilu_photo));
		return convertView;
	}
}
