package com.veldelin.ui.widget.swipemenulistview;

import android.content.Context;

/** 滑动菜单中的一个按钮 */
public class SwipeMenuItem {

	final Context context;
	int background;
	int width;
	String title;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** 背景颜色资源 */
	public void setBackground(int resId) {
		background = resId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
