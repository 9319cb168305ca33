/*
 * Binds a list of KnowledgeBaseInfo courses to schoollist_item rows, each showing a price label, a
 * lesson count, a title and a cover image. The constructor sets up the shared ImageLoader and
 * fixes one image size from the display width. getView then fills a new or recycled row and
 * applies that size again on each bind. The context must be an Activity, since the width is read
 * from its window manager.
 */
package com.veldelin.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

public class MyShooLlistAdapter extends BaseAdapter {
	List<KnowledgeBaseInfo> lists;

	ListView mListView;
	LayoutInflater mInflater;
	Context mContext;
	private final ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * width is the display width in pixels. The image is 2/5 of it wide, and its height is that
	 * width divided by 1.8; both are fixed at construction.
	 */
	double width;
	double  screenWidth;
	double  screenHeight;
	
	public MyShooLlistAdapter(Context context, ListView mListView,
			List<KnowledgeBaseInfo> lists) {
		this.lists = lists;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// loading_pic shows while an image loads, for an empty URI and on failure. Images are
		// cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.loading_pic)
				.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();
		
		WindowManager wm = ((Activity)context).getWindowManager();  
		width   = wm.getDefaultDisplay().getWidth();
		// Example: a 1080-pixel display gives screenWidth 432 and screenHeight (int)(432 / 1.8) =
		// 240.
		screenWidth	= width/2.5;
		screenHeight=(int) (screenWidth / 1.8);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the KnowledgeBaseInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderKnowledge holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.schoollist_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView
					.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.baseimage);
			convertView.setTag(holder);
		} else {
			holder = (HolderKnowledge) convertView.getTag();
		}
		
		
		System.out.println("testgo---0");
		convertView.setId(position);
		Iterator<KnowledgeBaseInfo> it = lists.iterator();
		System.out.println("testgo---2");
		// True whenever the list has any element, which holds for every row getView is asked for.
		if (it.hasNext()) {
			System.out.println("testgo---3");
			
			String Price =lists.get(position).getPrice();
			System.out.println("testgo---4");
			// A Price of exactly "0" shows the free label and anything else gets a ¥ prefix, so
			// "0.00" shows as "¥0.00". A null Price throws inside the try and shows the
			// unknown-price label.
			try {
				if(Price.equals("0")){
					holder.organization_name.setText("免费");
				}else{
					holder.organization_name.setText("¥"+lists.get(position).getPrice());
					System.out.println("testgo---5");
				}
			} catch (Exception e) {
				holder.organization_name.setText("未知价格");
			}

			// The content count gets the lesson-hour suffix, so 12 becomes "12课时".
			holder.description.setText(lists.get(position).getContentCnt()
					+ "课时");

			System.out.println("testgo---6");
			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);

			System.out.println("testgo---7");
			imageLoader.displayImage(lists.get(position).coursePhoto,
					holder.coursephoto, options);
			
			System.out.println("testgo---8");
			photosize(holder.coursephoto);
			
		}
		return convertView;
	}
	

	static class HolderKnowledge {
		TextView organization_name;
		TextView course_name;
		TextView description;
		ImageView coursephoto;
		ImageView coursetype;
		ImageView btn_shoucang;
	}
	
	/**
	 * Writes the fixed size into the ImageView's existing layout params on every bind, recycled
	 * rows included.
	 */
	private void photosize(ImageView imge){
		ViewGroup.LayoutParams layoutParams = imge.getLayoutParams();
		layoutParams.width =(int) screenWidth;
		layoutParams.height = (int) screenHeight;
		imge.setLayoutParams(layoutParams);
	}
}
