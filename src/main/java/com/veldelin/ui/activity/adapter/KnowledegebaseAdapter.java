/*
 * Binds knowledge-base search results, passed in as a list, to rows showing a title, a cleaned
 * description, a service-type icon and a course photo loaded through the cube image loader. The
 * photo size is computed once from the screen width and applied to each row after binding. Each
 * row's favourite button calls addcourseFavorite on the hosting KnowledgebaseActivity with that
 * row's item.
 */
package com.veldelin.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.StringUtils;
import com.gongkaow.R;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.util.Iterator;
import java.util.List;

/*
 * 搜索知识库的适配器
 */
public class KnowledegebaseAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context mContext;
	List<KnowledgeBaseInfo> lists;
	private ImageLoader imageLoader;
	DefaultImageLoadHandler handler;

	double width, screenWidth, screenHeight;
	

	public KnowledegebaseAdapter(Context context, List<KnowledgeBaseInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The load handler shows loading_pic both while a photo loads and when loading fails.
		handler = new DefaultImageLoadHandler(context);
		handler.setLoadingResources(R.drawable.loading_pic);
		handler.setErrorResources(R.drawable.loading_pic);
		imageLoader = ImageLoaderFactory.create(context, handler);
		lists = list;

		WindowManager wm = ((Activity) mContext).getWindowManager();
		// A 720-pixel-wide screen gives a photo 288 wide and 160 high (720 / 2.5, then 288 / 1.8);
		// the context must be an Activity for the cast above.
		width = wm.getDefaultDisplay().getWidth();
		screenWidth = width / 2.5;
		screenHeight = (int) (screenWidth / 1.8);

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderKnowledge holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView
					.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.basetitle);

			holder.description = (TextView) convertView
					.findViewById(R.id.basedesc);
			holder.coursephoto = (CubeImageView) convertView
					.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.basetype);
			holder.btn_shoucang = (ImageView) convertView
					.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);
		} else
			holder = (HolderKnowledge) convertView.getTag();

		// Set again on every bind so a recycled row's button adds the item at its current
		// position, not the one it first showed; the context must be a KnowledgebaseActivity.
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((KnowledgebaseActivity) mContext)
						.addcourseFavorite(lists.get(position));
			}
		});
		convertView.setId(position);
		Iterator<KnowledgeBaseInfo> iterator = lists.iterator();
		// The check passes whenever the list has any item, which holds for every position getView
		// is asked for.
		if (iterator.hasNext()) {
			// 课程名称
			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);

			// 描述
			String description = lists.get(position).description;
			// Line breaks and tabs are removed, e.g. "Intro\r\n\tText" becomes "IntroText";
			// description must not be null, since replaceAll is called on it.
			description = description.replaceAll("\n", "").replaceAll("\r", "")
					.replaceAll("\t", "");
			// A description that StringUtils.isEmpty reports as empty, or the literal text "null",
			// is shown as a single space.
			holder.description.setText(StringUtils.isEmpty(description) ? " "
					: "null".equals(description) ? " " : description);

			// 课程类型
			String coursetype = lists.get(position).serviceType;

			// "cs", "pk" and "ps" select the first, second and third type icons; other values
			// leave the icon of the item the recycled row showed before. serviceType must not be
			// null.
			if (coursetype.equals("cs")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number1);
			} else if (coursetype.equals("pk")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number2);
			} else if (coursetype.equals("ps")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number3);
			}
			holder.coursephoto.loadImage(imageLoader,lists.get(position).coursePhoto);
			
		}
		// Applied on every bind, after the photo is requested, so all rows use the same photo box.
		photosize(holder.coursephoto);
		return convertView;
	}
	/**
	 * 描述：搜索关键字的高亮
	 * 		
	 * 参数: 
	 * 		解析关键字
	 * 参数: 
	 * 		标题
	 * 返回值:
	 *      SpannableString
	 */
	public static SpannableString parseActiveReply(String replyUser,
			String replyText) {

		// Joins the two strings with one space and colours only the first replyUser.length()
		// characters: ("java", "Intro") gives "java Intro" with "java" in #23b5eb.
		String prefix = " ";
		SpannableString sp = new SpannableString(replyUser + prefix + replyText);

		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span uncoloured.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#23b5eb")), 0,
				replyUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}
	/**
	 * 描述：课程Item的图片高度
	 * 		
	 * 参数: 
	 * 		@param 图片
	 * 返回值:
	 *      void
	 */
	private void photosize(ImageView imge) {
		android.view.ViewGroup.LayoutParams layoutParams = imge
				.getLayoutParams();
		layoutParams.width = (int) screenWidth;
		layoutParams.height = (int) screenHeight;

		imge.setLayoutParams(layoutParams);
	}

	static class HolderKnowledge {
		CubeImageView coursephoto;
		TextView course_name;
		ImageView btn_shoucang;
		TextView description;
		TextView organization_name;
		ImageView coursetype;
	}
}
