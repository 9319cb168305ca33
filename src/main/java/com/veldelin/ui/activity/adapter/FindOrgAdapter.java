/*
 * Binds organisation search results to a ListView, showing each organisation's name, its topic
 * names after a 领域 label, and a photo. Photos come from SyncImageLoader, which calls back with the
 * row position; the callback finds the row by the view id set to that position in getView. The
 * adapter installs its own scroll listener that locks loading while the list moves and, on idle,
 * limits loading to the visible range and unlocks it; any scroll-state change that leaves the last
 * row visible also posts message 11 to the caller's handler.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.app.entity.FindCourseByOrganizationBean;
import com.veldelin.ui.activity.SearchByJiGou;
import com.veldelin.ui.util.SyncImageLoader;
import com.gongkaow.R;

import java.util.List;

public class FindOrgAdapter extends BaseAdapter{

	LayoutInflater mInflater;
	Context mContext;
	Handler handler;
	List<FindCourseByOrganizationBean> lists = SearchByJiGou.sfinfo;
	SyncImageLoader syncImageLoader;
	ListView mListView;
	public FindOrgAdapter(Context context,ListView mListView,List<FindCourseByOrganizationBean> list,Handler mHandler){
		// The constructor argument replaces the list the field initialiser took from
		// SearchByJiGou.sfinfo, since field initialisers run before the constructor body.
		this.lists = list;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.handler = mHandler;
		syncImageLoader = new SyncImageLoader();
		mListView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holders holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.findorg_item, null);
			holder = new Holders();
			holder.name = (TextView) convertView.findViewById(R.id.org_name);
			holder.image = (ImageView) convertView.findViewById(R.id.org_image);
			holder.lingyu = (TextView) convertView.findViewById(R.id.lingyu);
			convertView.setTag(holder);
		}else{
			holder = (Holders) convertView.getTag();
		}
		// The position becomes the row's view id so OnImageLoad can find this row again when its
		// image arrives.
		convertView.setId(position);
		String name = lists.get(position).screenName;
		holder.name.setText(name);
		List<String> list = lists.get(position).topicNames;
		StringBuffer buffer = new StringBuffer();
		// Each topic is followed by a space, so ["Math", "Art"] becomes "Math Art " with a
		// trailing space.
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i)+" ");
		}
		Log.i("FindOrg", buffer.toString());
		holder.lingyu.setText("领域:"+buffer);
		syncImageLoader.loadImage(position, lists.get(position).photoURL, imageLoadListener);
		return convertView;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void OnImageLoad(Integer position, Drawable drawable) {
			// A row scrolled away or rebound to another position no longer carries this id, so
			// findViewById returns null and the image is not shown.
			View view = mListView.findViewById(position);
			if(view != null){
				ImageView iv = ((Holders)view.getTag()).image;
				iv.setImageDrawable(drawable);
			}
		}
	};
	
	class Holders {
		TextView name;
		ImageView image;
		TextView lingyu;
	}
	
	
	
	
	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			}

			// reached the end of the list: ask for the next page
			if(view.getLastVisiblePosition() == view.getCount()-1){
				// Checked on every scroll-state change, so the same end-of-list message can be
				// sent several times; the handler has to tolerate repeats.
				Message message = new Message();
				message.what = 11;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Clamps to the last adapter item, e.g. a last visible position of 10 with 10 items gives
		// end 9; an empty list gives -1.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
}
