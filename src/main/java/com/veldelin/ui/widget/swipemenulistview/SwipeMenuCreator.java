package com.veldelin.ui.widget.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
