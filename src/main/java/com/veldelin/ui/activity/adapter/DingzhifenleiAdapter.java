/*
 * Builds category rows from DingzhiDetailActivity.dingzhifenleilist, each showing the category
 * name and an icon whose background reflects whether the category has children. Tapping the icon
 * broadcasts the category id under the action fenleiBrocast when it has children, and otherwise
 * shows a toast.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Dingzhifenlei;
import com.gongkaow.R;

import java.util.List;

public class DingzhifenleiAdapter extends BaseAdapter {

	List<Dingzhifenlei> list = DingzhiDetailActivity.dingzhifenleilist;
	LayoutInflater mInflater;
	Context mContext;
	public DingzhifenleiAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view and ignores convertView, so no row state carries over
		// between positions.
		View view = mInflater.inflate(R.layout.dingzhi_popwindow_item, null);
		TextView course_name = (TextView) view.findViewById(R.id.tv_fenlei);
		String name = list.get(position).categoryName;
		// Four leading spaces indent the name inside the row.
		course_name.setText("    "+name);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		// The first row's icon is hidden but keeps its space, since an INVISIBLE view still takes
		// part in layout.
		if (position==0) {
			imageView.setVisibility(View.INVISIBLE);
		}
		if(list.get(position).isHasChildren()){
			imageView.setBackgroundResource(R.drawable.can);
		}else{
			imageView.setBackgroundResource(R.drawable.cannot);
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read again when tapped, so the check uses the item at that position
				// at click time.
				if (list.get(position).isHasChildren()) {
					Intent intent = new Intent();
					intent.setAction("fenleiBrocast");
					intent.putExtra("categoryId", list.get(position).categoryId);
					mContext.sendBroadcast(intent);
				}else{
					Toast.makeText(mContext, "该分类下没有子类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

}
