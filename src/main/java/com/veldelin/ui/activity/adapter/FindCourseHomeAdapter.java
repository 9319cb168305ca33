/*
 * Turns a list of FindCourseTag into grey, centred text cells showing each category name; the
 * cells are plain TextViews built in code rather than inflated from a layout.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.app.entity.FindCourseTag;

import java.util.List;

/** 找课程页的课程分类格子 */
public class FindCourseHomeAdapter extends BaseAdapter {

	private final Context context;
	private final List<FindCourseTag> tags;

	public FindCourseHomeAdapter(Context context, List<FindCourseTag> tags) {
		this.context = context;
		this.tags = tags;
	}

	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is already a TextView styled below, so only its text changes; the
		// styling runs only when a new cell is made.
		TextView tag = (TextView) convertView;
		if (tag == null) {
			tag = new TextView(context);
			tag.setGravity(Gravity.CENTER);
			tag.setPadding(8, 24, 8, 24);
			tag.setTextColor(Color.DKGRAY);
			tag.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
		tag.setText(tags.get(position).getCategoryName());
		return tag;
	}
}
