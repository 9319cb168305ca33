/*
 * Binds course-detail rows of a ListView to DingzhiDetailActivity.all_courseDetailList, captured
 * by reference when the adapter is constructed. Each row shows the course title, a read-only
 * SeekBar and percent text for study progress, an icon chosen from the course type, and a course
 * photo loaded by the Universal Image Loader singleton. The photo size is derived from the screen
 * width measured once in the constructor, so every row's image box is the same. The constructor
 * also initialises the loader, which has to happen before any row is bound.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
public class Dinzhi_CourseDetailAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ListView mListView;
	SyncImageLoader syncImageLoader;
	Handler handler;
	List<Custom_courseDetailInfo> lists = DingzhiDetailActivity.all_courseDetailList;
	Context mContext;
	private final double width;
	private final double height;
	private final ImageLoader imageLoader ;
	DisplayImageOptions options;
	
	public Dinzhi_CourseDetailAdapter(Context context, ListView mListViews,
			Handler mHandler) {
		mListView = mListViews;
		mInflater = LayoutInflater.from(context);
		
		handler = mHandler;
		mContext = context;
		
		// The context must be an Activity, because the cast is needed to reach its WindowManager;
		// any other Context type throws ClassCastException here.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		// Photo width is the screen width divided by 2.5 and height is that width divided by 1.8:
		// a 1080-pixel-wide screen gives 432 by 240.
		width = wm.getDefaultDisplay().getWidth() / 2.5;
		height = width / 1.8;
		

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				 .showStubImage(R.drawable.loading_pic)          //设置图片下载期间显示的图片
				 .showImageForEmptyUri(R.drawable.loading_pic)  //设置图片Uri为空或是错误的时候显示的图片
				 .imageScaleType(ImageScaleType.EXACTLY)
				 .showImageOnFail(R.drawable.loading_pic)       //设置图片加载或解码过程中发生错误显示的图片     
				 .displayer(new SimpleBitmapDisplayer()) 
				 .cacheOnDisc(true)                         //设置下载的图片是否缓存在SD卡中
				 .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
				 .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
				 .build();
		
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
			holder = new Holder();
			holder.course_name = (TextView) convertView.findViewById(R.id.choose_organization);
			holder.progress = (TextView) convertView.findViewById(R.id.custom_choose_progress);
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar = (SeekBar) convertView.findViewById(R.id.custom_choose_sb);
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		{
			// Runs for new and recycled rows alike, since this block follows the if/else rather
			// than being its else branch.
			convertView.setId(position);
			// Disabled so the bar only displays progress and cannot be dragged by the user.
			holder.seekbar.setEnabled(false);
			String course_name = lists.get(position).courseTitle;
			holder.course_name.setText(course_name);
			int course_progress = lists.get(position).studyProgress;
			// studyProgress is an integer used both as text with a percent sign, e.g. 75 becomes
			// "75%", and as the bar's progress value.
			holder.progress.setText(course_progress+"%");
			holder.seekbar.setProgress(course_progress);
			// courseType must not be null, since equals is called on it. "package" selects the
			// second type icon; "normal", "threewin" and "external_link" select the first; any
			// other value sets no icon, so a recycled row keeps the icon of its previous item.
			String course_type = lists.get(position).courseType;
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
			
			// The size computed in the constructor is applied on each bind so every row's photo
			// box has the same dimensions before the image loads into it.
			ViewGroup.LayoutParams layoutParams = holder.coursephoto.getLayoutParams();
			layoutParams.width = (int) width;
			layoutParams.height = (int) height;
			holder.coursephoto.setLayoutParams(layoutParams);
			imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto, options);
		}
		return convertView;
	}

	// Child views of one row, cached as its tag so recycled rows skip findViewById.
	static class Holder {
		ImageView coursephoto;
		TextView course_name;
		TextView progress;
		SeekBar seekbar;
		ImageView coursetype;
	}
	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:// 开始滑动
				syncImageLoader.lock();// 停止加载图片
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指触碰拖动
				syncImageLoader.lock();// 触屏时停止加载图片
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动
				
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};
	
	
}
