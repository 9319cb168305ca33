/*
 * Lists search results as knowlegdebase_item rows, each with a publisher label, title,
 * description, service-type badge, cover image and a favorite button. Rows come from the list
 * passed to the constructor. Each bind fills the holder from the KnowledgeBaseInfo at its position
 * and wires the favorite button to the hosting SearchAllActivity's addcourseFavorite. The context
 * must be that activity, since the click handler casts it.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.UIHelper;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

public class SearchAllAdapter extends BaseAdapter {
	/**
	 * The initializer runs before the constructor body, which then replaces this value with the
	 * list argument. The static SearchAllActivity.sfinfo is therefore held only until construction
	 * finishes.
	 */
	List<KnowledgeBaseInfo> lists =SearchAllActivity.sfinfo;
	ListView mListView;
	LayoutInflater mInflater;
	Context mContext;
	Handler handler;
	private final ImageLoader imageLoader;
	DisplayImageOptions options;
	public SearchAllAdapter(Context context, ListView mListView,List<KnowledgeBaseInfo> lists,Handler handler) {
		
		this.lists = lists;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		mContext=context;
		this.handler=handler;
		
		// Shares the process-wide loader. The stub, empty-URI and failure images are all
		// loading_pic, and images are cached in memory and on disc and decoded as RGB_565.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.loading_pic)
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
		// Returns the position itself, boxed, rather than the row's KnowledgeBaseInfo.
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
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView
					.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.basetype);
			holder.btn_shoucang = (ImageView) convertView
					.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);
		} else {
			holder = (HolderKnowledge) convertView.getTag();
		}
		
		// A new listener is set on every bind and replaces the one from the row's previous
		// position. A click on a recycled row therefore favorites the item last bound to it.
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((SearchAllActivity)mContext).addcourseFavorite(lists.get(position));
			}
		});
		
		convertView.setId(position);
		Iterator<KnowledgeBaseInfo> it = lists.iterator();
		// True whenever the list has any element, which holds for every row getView is asked for,
		// so this branch fills every row.
		if (it.hasNext()) {
			try {
				String organization_name = lists.get(position).screenName;
				// A screen name that is the text "null" in any case falls back to username. Names
				// longer than 9 characters become their first 8 plus "...". A 9-character name
				// stays whole. Any exception here, such as a missing name, is printed and the label
				// is emptied, so it shows no recycled text.
				if("null".equalsIgnoreCase(organization_name)){
					organization_name=lists.get(position).username;
				}
				if(organization_name.length()>9){		
					organization_name = organization_name.substring(0, 8)
							+ "...";
				}
				holder.organization_name.setText(UIHelper
						.parseActiveReply(organization_name,"发布"));
			} catch (Exception e) {
				e.printStackTrace();
				holder.organization_name.setText("");
			}
			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);
			String description = lists.get(position).description;
			// A description that StringUtils.isEmpty reports as empty, or the text "null", shows a
			// single space.
			holder.description.setText(StringUtils.isEmpty(description)
					|| "null".equals(description) ? " " : description);

			String coursetype = lists.get(position).serviceType;
			// "cs", "pk" and "ps" map to icons 1, 2 and 3. Other values show no icon. A null
			// serviceType throws NullPointerException.
			holder.coursetype.setImageDrawable(null);
			if (coursetype.equals("cs")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number1);
			}
			if (coursetype.equals("pk")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number2);
			}
			if (coursetype.equals("ps")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number3);
			}
			// The image is loaded last, after all text is set, and the loader shows loading_pic
			// until the load completes or fails.
			imageLoader.displayImage(lists.get(position).coursePhoto,
					holder.coursephoto, options);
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
}
