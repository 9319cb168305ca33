/*
 * Lists class members with a photo, a name and an admin tag, recycling rows through HolderView.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.util.ImageLoader1;
import com.veldelin.ui.util.URLs;
import com.gongkaow.R;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberAdapter extends BaseAdapter{

	private List<ClassMembers> list = new ArrayList<ClassMembers>();
	private Context cx;
	
	public ClassMemberAdapter(Context cx){
		this.cx = cx;
	}
	
	/**
	 * Replaces the backing list by reference without notifying, so rows change only after
	 * notifyDataSetChanged. Before setList the list is empty and getCount is 0.
	 */
	public void setList(List<ClassMembers> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		HolderView hv;
		if(null == contentView){
			hv = new HolderView();
			contentView = View.inflate(cx, R.layout.classmember_item, null);
			hv.admin = (TextView) contentView.findViewById(R.id.admin);
			hv.username = (TextView) contentView.findViewById(R.id.username);
			hv.userphoto = (ImageView) contentView.findViewById(R.id.userphoto);
			hv.member_del = (Button) contentView.findViewById(R.id.member_del);
			contentView.setTag(hv);
		}else{
			hv = (HolderView) contentView.getTag();
		}
		ClassMembers cm = list.get(position);
		ImageLoader1 il = new ImageLoader1(cx);
		// The photo URL is USERPHOTOURL followed by the member's photo value; a new ImageLoader1
		// is created for each bind.
		il.DisplayImage(URLs.USERPHOTOURL+cm.getMemberPhoto(), hv.userphoto);
		// Authority 1 shows the admin tag; any other value sets it to GONE so it takes no space.
		if(cm.getAuthority() == 1){//判断是不是群管理员			
			hv.admin.setVisibility(View.VISIBLE);
		}else
			hv.admin.setVisibility(View.GONE);
		hv.username.setText(cm.getMemeberName());
		// The delete button is always hidden here but still keeps its space.
		hv.member_del.setVisibility(View.INVISIBLE);
		return contentView;
	}
	
	private class HolderView{
		TextView admin;
		ImageView userphoto;
		TextView username;
		Button member_del;
	}
}
