package com.veldelin.ui.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: when the left edge is tracked, a drag that starts there moves the
 * content, and releasing it past a third of the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	private final Activity mActivity;
	private final int mEdgeSize;
	private int mTrackingEdges = EDGE_LEFT;
	private View mContent;
	private float mDownX;
	private boolean mTracking;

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

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mTracking = (mTrackingEdges & EDGE_LEFT) != 0 && mDownX <= mEdgeSize;
		}
		return mTracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking || mContent == null) {
			return false;
		}
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContent.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (dx > getWidth() / 3f) {
				mActivity.finish();
			} else {
				mContent.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
