/*
 * Binds custom-course rows of a ListView to the entries of DingzhiActivity.dingzhiList, reading
 * that list through the reference captured when the adapter is constructed. Each row shows the
 * course name, study time, completed-over-total course count, a progress text with a matching
 * ProgressBar, and an organisation photo fetched by the Universal Image Loader singleton with one
 * shared set of display options. Rows are recycled through a Holder stored as the view's tag.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiActivity;
import com.veldelin.ui.domain.Dingzhi_CourseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressLint("ParserError")
public class Dingzhi_courseAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ListView mListView;
	SyncImageLoader syncImageLoader;
	Handler handler;
	/**
	 * The static list is read once, at construction, so reassigning DingzhiActivity.dingzhiList
	 * later is not seen here, though items added to the same list object are counted by getCount.
	 */
	List<Dingzhi_CourseInfo> lists = DingzhiActivity.dingzhiList;
	Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options;
	
	public Dingzhi_courseAdapter(Context context, ListView mListViews,
			Handler mHandler) {
		mListView = mListViews;
		mInflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		handler = mHandler;
		mContext = context;
		
		// Built once per adapter and passed to every displayImage call, so all rows share the same
		// placeholders, exact scaling, RGB_565 decoding and caching.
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder;
		// A row is inflated only when there is no recycled view; its child views are looked up
		// once and kept in a Holder set as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dingzhikecheng_item, null);
			holder = new Holder();
			holder.org_photo = (ImageView) convertView.findViewById(R.id.custom_courseitem_orgphoto);
			holder.org_name = (TextView) convertView.findViewById(R.id.custom_course_org_name);
			holder.studytime = (TextView) convertView.findViewById(R.id.custom_course_studytime);
			holder.studycourses = (TextView) convertView.findViewById(R.id.custom_course_studycourse);
			holder.pb_study = (ProgressBar) convertView.findViewById(R.id.bus_pb);
			holder.study_progress = (TextView) convertView.findViewById(R.id.custom_course_study_progress);
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		{
			// This block follows the if/else rather than belonging to it, so it runs for both new
			// and recycled rows and rebinds every field from the item at position.
			convertView.setId(position);
			String orgname = lists.get(position).customCourseName;
			holder.org_name.setText(orgname);
			String studytime = lists.get(position).studyTime;
			holder.studytime.setText(studytime);
			int compcourse = lists.get(position).completeCourseCount;
			int coursecount = lists.get(position).courseCount;
			
			// Shown as completed over total, e.g. 3 of 8 courses gives "3/8".
			holder.studycourses.setText(compcourse+"/"+coursecount);
			
			String studyprogress = lists.get(position).studyProgress;
			// studyProgress is expected as an integer followed by a percent sign: "45%" splits to
			// ["45"], giving 45 for the bar while the text keeps "45%"; a value with no leading
			// integer makes parseInt throw.
			int pro = Integer.parseInt(studyprogress.split("%")[0]);
			holder.study_progress.setText(studyprogress);
			holder.pb_study.setProgress(pro);
			// The current item's URL is handed to the loader on each bind, so a recycled row is
			// given the photo for its new position.
			imageLoader.displayImage(lists.get(position).photoUrl, holder.org_photo, options);
		}
		return convertView;
	}

	public class Holder {
		ImageView org_photo;
		TextView org_name;
		TextView studytime;
		TextView studycourses;
		ProgressBar pb_study;
		TextView study_progress;
		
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
