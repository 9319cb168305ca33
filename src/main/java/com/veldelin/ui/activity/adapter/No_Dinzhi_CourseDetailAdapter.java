/*
 * Shows course rows of the zixuan_item layout: a title, study progress as text and as a read-only
 * SeekBar, a course-type badge and a cover image. The rows come from the static
 * DingzhiDetailActivity.no_courseDetailList, read once when the adapter is created. The
 * constructor fixes the image size from the display width and sets up the shared ImageLoader.
 * getView applies that size and starts the image load on each bind.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" }) 
public class No_Dinzhi_CourseDetailAdapter extends BaseAdapter {
	// Holds the list object the static field referred to at construction. Later changes to that
	// list's contents show up here, but assigning a new list to the static field does not.
	List<Custom_courseDetailInfo> lists = DingzhiDetailActivity.no_courseDetailList;
	ListView mListView;
	LayoutInflater mInflater;
	Handler handler;
	Context mContext;
	private final ImageLoader imageLoader;
	DisplayImageOptions options;
	private final double width;
	private final double height;

	public No_Dinzhi_CourseDetailAdapter(Context context, ListView mListView,Handler handler) {
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		mContext = context;

		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();
		// An int width divided by a double: 1080 gives 432.0, and height becomes 432.0 / 1.8 =
		// 240.0.
		width = wm.getDefaultDisplay().getWidth() / 2.5;
		height = width / 1.8;

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.loading_pic)
				.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();

	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so callers get no row data
		// from them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
			holder = new Holder();
			holder.course_name = (TextView) convertView
					.findViewById(R.id.choose_organization);
			holder.progress = (TextView) convertView
					.findViewById(R.id.custom_choose_progress);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar  = (SeekBar)convertView.findViewById(R.id.custom_choose_sb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		convertView.setId(position);
		
		//不让拖动进度条
		holder.seekbar.setEnabled(false);

		String course_name = lists.get(position).courseTitle;
		holder.course_name.setText(course_name);
		
		//获取进度
		int course_progress = lists.get(position).studyProgress;
		// The same value drives the label and the bar: 45 shows "45%" and sets the bar to 45 of a
		// SeekBar's default maximum of 100.
		holder.progress.setText(course_progress+"%");
		
		holder.seekbar.setProgress(course_progress);

		//判断课程类型
		String course_type = lists.get(position).courseType;

		// Only "package" gets the second badge, while "normal", "threewin" and "external_link" all
		// get the first. Any other type sets no badge here, and a null type throws
		// NullPointerException.
		if (course_type.equals("package")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number2);
		}
		if (course_type.equals("normal")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("threewin")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("external_link")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}

		// The fixed image size is written on every bind, recycled rows included, before the image
		// load starts.
		ViewGroup.LayoutParams layoutParams = holder.coursephoto
				.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) height;
		holder.coursephoto.setLayoutParams(layoutParams);

		imageLoader.displayImage(lists.get(position).coursePhoto,
				holder.coursephoto, options);

		return convertView;
	}

	static class Holder {
		TextView course_name;
		TextView progress;
		ImageView coursephoto;
		ImageView coursetype;
		SeekBar seekbar;
	}
}
