/*
 * Fills a grid from a MyshoolBean: each cell shows the image and title of one entry of
 * getRnqiList. The constructor sets up the shared ImageLoader and fixes a cell size from the
 * display width. getView applies that size to the cell's layout and image on each bind, then loads
 * the picture. The context must be an Activity, or the constructor's cast throws.
 */
package com.veldelin.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.entity.MyshoolBean;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class MyShoolPopularotyAdapter extends BaseAdapter{
	private Context context;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MyshoolBean shooldata;
	private double screenWidth;
	private double screenHeight;
	public MyShoolPopularotyAdapter(Context context,MyshoolBean shooldata){
		this.shooldata=shooldata;
		this.context = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    // widthPixels is an int, so the division is integer: 1080 gives (1080 - 30) / 2 = 525, and
	    // screenHeight becomes 525 / 1.8 ≈ 291.67.
	    this.screenWidth	= (dm.widthPixels-30)/2;
	    screenHeight=screenWidth / 1.8;
	}
	public int getCount() {
		// The count follows the bean's list at call time, while getItem and getItemId return null
		// and 0 for every position.
		return shooldata.getRnqiList().size();
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.schoolgridview, null);
			holder = new Holder();
			holder.layout=(LinearLayout)convertView.findViewById(R.id.schooladapter);
			holder.img = (ImageView)convertView.findViewById(R.id.schoolimg);
			holder.titleview=(TextView)convertView.findViewById(R.id.schooltitle);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The margin, width and image size are set on every bind, for new and recycled cells
		// alike.
		layouttop(holder.layout);
		layoutsize(holder.layout);
		photosize(holder.img);
		imageLoader.displayImage(shooldata.getRnqiList().get(position).getRenqi_img(),
				holder.img,options);
		holder.titleview.setText(shooldata.getRnqiList().get(position).getRenqi_title());
		return convertView;
	}
	class Holder{
		ImageView img; 
		LinearLayout layout;
		TextView titleview;
	}
	private void layouttop(LinearLayout layout){
		// The cast requires the layout's parent to be a LinearLayout, and the 15 is raw pixels.
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)layout.getLayoutParams();
		layoutParams.topMargin=15;
		layout.setLayoutParams(layoutParams);
	}
	private void photosize(ImageView imge){
		ViewGroup.LayoutParams layoutParams = imge.getLayoutParams();
		layoutParams.width =(int) screenWidth;
		// The cast binds before the subtraction: with screenHeight 291.67 the image is 291 - 5 =
		// 286 pixels high.
		layoutParams.height = (int) screenHeight-5;
		imge.setLayoutParams(layoutParams);
	}
	private void layoutsize(LinearLayout layout){
		android.view.ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// Only the width is set, to the same value as the image width; the height keeps its layout
		// value.
		layoutParams.width =(int) screenWidth;
		layout.setLayoutParams(layoutParams);
	}
}
