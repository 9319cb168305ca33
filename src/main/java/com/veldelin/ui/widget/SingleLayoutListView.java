package com.veldelin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row (so item positions are one ahead of the data) and a load-more footer:
 * when auto loading is on, reaching the end of the list asks the listener for the next page.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final TextView mFootView;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mAutoLoadMore = false;
	private boolean mCanLoadMore = true;
	private boolean mLoading = false;
	private boolean mFooterShown = false;

	public SingleLayoutListView(Context context) {
		this(context, null);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = new View(context);
		addHeaderView(header, null, false);
		mFootView = new TextView(context);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setPadding(0, 20, 0, 20);
		mFootView.setTextColor(Color.DKGRAY);
		mFootView.setText("加载更多");
		mFootView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		showFooter();
		super.setOnScrollListener(this);
	}

	private void showFooter() {
		if (!mFooterShown) {
			addFooterView(mFootView, null, false);
			mFooterShown = true;
		}
	}

	public void removeFooter() {
		if (mFooterShown) {
			removeFooterView(mFootView);
			mFooterShown = false;
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			showFooter();
		}
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFootView.setText("加载更多");
	}

	private void loadMore() {
		if (mLoadMoreListener == null || mLoading || !mCanLoadMore || !mFooterShown) {
			return;
		}
		mLoading = true;
		mFootView.setText("正在加载...");
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (mAutoLoadMore && hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
