/*
 * Lays out recommended courses two per row, each half sized from the screen width, with images
 * fetched through Universal Image Loader. The constructor pads an odd-sized recommendation list
 * with a trailing null so that every row index p has slots 2p and 2p+1. getView binds both slots
 * and hides any slot holding null. Tapping a visible slot opens the course detail screen if the
 * network is connected.
 */
package com.veldelin.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.ui.activity.CourseDetailActivity_New;
import com.veldelin.ui.util.UIHelper;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * 首页推荐课程 Adapter，每行显示两门课程
 */
public class AsHomeAdapter extends BaseAdapter {

	private final LayoutInflater listContainer;
	CourseList mData;

	Context mContext;

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private final AppContext appContext;
	
	/**
	 * 缓存设置
	 */
	private final DisplayImageOptions options;

	/**
	 * Width in pixels of each half of a row, and the photo height derived from it; both are set
	 * once in the constructor.
	 */
	double screenWidth;
	double screenHeight;
	public AsHomeAdapter(Context context, CourseList data) {
		mContext = context;
		appContext = (AppContext) mContext.getApplicationContext();
		mData = data;
		// Mutates the caller's list: 5 courses become 6 entries, the last one null, giving 3 full
		// rows.
		if (mData.getRecommandList().size()%2!=0) {
			mData.getRecommandList().add(null);
		}

		listContainer = LayoutInflater.from(context);

		// Loading, empty-URI and failure states all show loading_pic. Images are cached in memory
		// and on disk and decoded as RGB_565, which uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.loading_pic)
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.build(); 
		
		// 获取当前手机像素
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 根据手机像素,计算要设置的宽高度值
		screenWidth = (dm.widthPixels - 30) / 2;
		// The width above comes from integer division before widening, so a 1080-pixel screen
		// gives 525, and 525/1.8 ≈ 291.7 is later cast to 291. The Activity cast above needs the
		// context passed in to be an Activity.
		screenHeight = screenWidth/1.8;
		}


	@Override
	public int getCount() {
		// Row count is the list size halved and rounded up, and an empty list gives 0. After
		// constructor padding the size is even, so 6 entries give 3 rows.
		return mData.getRecommandList().size() != 0 ? ((mData.getRecommandList()
				.size() % 2 == 0) ? (mData.getRecommandList().size() / 2)
				: (mData.getRecommandList().size() / 2 + 1)) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not a Course.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View v = view;	
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(mContext);
		imageLoader.init(configuration);
		// 网络图片集合
		final List<Course> tmpCourseList = mData.getRecommandList();
		// With a null or empty list, a missing convertView is replaced by a bare View, so getView
		// never returns null.
		if (tmpCourseList != null && tmpCourseList.size() > 0) {
			v = itemIU(position, v, tmpCourseList);
		}

		if (v == null) {
			v = new View(mContext);
		}
		return v;
	}
	
	
	/**
	 * Forces a slot's width to the computed half width, replacing whatever the layout file set.
	 */
	private void layoutsize(LinearLayout lay) {
		android.view.ViewGroup.LayoutParams vp = lay.getLayoutParams();
		vp.width = (int) screenWidth;
		lay.setLayoutParams(vp);
	}
	private void photosize(ImageView img) {
		android.view.ViewGroup.LayoutParams vp = img.getLayoutParams();
		vp.width = (int) screenWidth;
		vp.height = (int) screenHeight;
		img.setLayoutParams(vp);
	}

	private View itemIU(final int position, View view,
			final List<Course> tmpCourseList) {
		ViewHolder holder;
		if (view == null) {
			view = listContainer.inflate(R.layout.ashome, null);
			holder = new ViewHolder();
			holder.layout1 = (LinearLayout) view.findViewById(R.id.layout1);
			holder.course_photo = (ImageView) view.findViewById(R.id.tuijian1);
			holder.course_name = (TextView) view.findViewById(R.id.tujianname1);
			holder.layout2 = (LinearLayout) view.findViewById(R.id.layout2);
			holder.course_photo2 = (ImageView) view.findViewById(R.id.tuijian2);
			holder.course_name2 = (TextView) view.findViewById(R.id.tujianname2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		layoutsize(holder.layout1);
		layoutsize(holder.layout2);
		
		// The left slot is entry 2p; the expression position + position used below is the same
		// index.
		if (tmpCourseList.get(position * 2) != null) {
			holder.layout1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(tmpCourseList.get(position * 2)
					.coursePhoto, holder.course_photo,
					options);
			holder.course_name
					.setText(tmpCourseList
							.get((position + position)).title);
			photosize(holder.course_photo);
			holder.layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intenitem(tmpCourseList, position + position);
				}

			});
		} else {
			// INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift.
			holder.layout1.setVisibility(View.INVISIBLE);
		}
		// The right slot is entry 2p+1. For the padded last row this is the null added by the
		// constructor, so it is hidden.
		if (tmpCourseList.get(position + position + 1) != null) {
			holder.layout2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(tmpCourseList.get(position + position + 1)
					.coursePhoto, holder.course_photo2,
					options);
			holder.course_name2
					.setText(tmpCourseList.get(position
							+ position + 1).title);
			photosize(holder.course_photo2);
			holder.layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intenitem(tmpCourseList, position
							+ position + 1);
				}

			});

		} else {
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	/**
	 * Opens the detail screen for the entry at this list index, or shows the not-connected toast
	 * when offline.
	 */
	private void Intenitem(final List<Course> tmpCourseList, int position) {
		if (appContext.isNetworkConnected()) {
			Intent intent = new Intent(mContext, CourseDetailActivity_New.class);
			intent.putExtra("course_id", tmpCourseList.get(position).id);
			mContext.startActivity(intent);
		} else {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
		}
	}

	static class ViewHolder {
		LinearLayout layout1;
		ImageView course_photo;
		TextView course_name;
		LinearLayout layout2;
		ImageView course_photo2;
		TextView course_name2;
	}

}
