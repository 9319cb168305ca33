package com.veldelin.ui.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts at a tracked edge moves the content, and
 * releasing it past a third of the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;
	public static final int EDGE_RIGHT = 2;

	private final Activity mActivity;
	private final int mEdgeSize;
	private int mTrackingEdges = EDGE_LEFT;
	private View mContent;
	private float mDownX;
	private int mTrackedEdge = 0;

	public SwipeBackLayout(Context context, Activity activity) {
		super(context);
		mActivity = activity;
		mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mTrackingEdges = edgeFlags;
	}

	/** 用本布局包住 activity 的内容 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		decor.removeView(child);
		addView(child);
		mContent = child;
		decor.addView(this);
	}

	private int edgeAt(float x) {
		if ((mTrackingEdges & EDGE_LEFT) != 0 && x <= mEdgeSize) {
			return EDGE_LEFT;
		}
		if ((mTrackingEdges & EDGE_RIGHT) != 0 && x >= getWidth() - mEdgeSize) {
			return EDGE_RIGHT;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mTrackedEdge = edgeAt(mDownX);
		}
		return mTrackedEdge != 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTrackedEdge == 0 || mContent == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		if (mTrackedEdge == EDGE_LEFT ? dx < 0 : dx > 0) {
			dx = 0;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContent.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTrackedEdge = 0;
			if (Math.abs(dx) > getWidth() / 3f) {
				mActivity.finish();
			} else {
				mContent.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
