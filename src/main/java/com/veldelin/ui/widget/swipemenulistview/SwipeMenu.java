package com.veldelin.ui.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** 一行的滑动菜单 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
