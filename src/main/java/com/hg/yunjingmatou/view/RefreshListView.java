/*
 * Combines a pull-to-refresh header and a load-more footer, both plain TextViews hidden by
 * shrinking their top padding. A downward drag at the top reveals the header by half the finger
 * distance, moving from PULL to RELEASE once that exceeds the header height; lifting in RELEASE
 * enters REFRESHING and calls onPullRefresh. Reaching the end while idle calls onLoadingMore.
 * completeRefresh must follow either one to hide the bar and allow the next request.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。completeRefresh() 结束两者，setOverData(true) 后不再加载更多。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final TextView header, footer;
	private final int pad;
	private int headerHeight, footerHeight, state = NONE;
	private float downY = -1;
	private boolean loadingMore, overData;
	private OnRefreshListener listener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		header = newTip(context, R.string.view_pull_refresh);
		headerHeight = header.getMeasuredHeight();
		show(header, headerHeight, 0);
		addHeaderView(header);
		footer = newTip(context, R.string.view_loading);
		footerHeight = footer.getMeasuredHeight();
		show(footer, footerHeight, 0);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	private TextView newTip(Context context, int text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setPadding(0, pad, 0, pad);
		// measure(0, 0) is an UNSPECIFIED measure, giving the natural height before attachment,
		// which the constructor stores as the full height.
		tv.measure(0, 0);
		return tv;
	}

	/** 让提示条显示出 shown 像素（0 = 隐藏，h = 全部显示） */
	private void show(TextView v, int h, int shown) {
		// Top padding is pad minus the hidden part: with pad 45 and height 120, shown 0 gives -75
		// and collapses the view, while shown 120 gives 45.
		v.setPadding(0, pad - h + shown, 0, pad);
	}

	public void setHead(android.view.View v) {
		addHeaderView(v);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void setOverData(boolean over) {
		overData = over;
	}

	/** 结束下拉刷新或加载更多 */
	public void completeRefresh() {
		if (state == REFRESHING) {
			state = NONE;
			show(header, headerHeight, 0);
		}
		if (loadingMore) {
			loadingMore = false;
			show(footer, footerHeight, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getY();
			}
			// Only half the drag counts, so the header reaches RELEASE once the finger moves more
			// than twice its height.
			int dy = (int) (ev.getY() - downY) / 2;
			if (state != REFRESHING && dy > 0 && getFirstVisiblePosition() == 0) {
				show(header, headerHeight, dy);
				state = dy > headerHeight ? RELEASE : PULL;
				header.setText(state == RELEASE ? R.string.view_release_refresh : R.string.view_pull_refresh);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				show(header, headerHeight, headerHeight);
				header.setText(R.string.view_refreshing);
				if (listener != null) {
					listener.onPullRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				show(header, headerHeight, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && !overData
				&& getLastVisiblePosition() >= getCount() - 2) {
			loadingMore = true;
			show(footer, footerHeight, footerHeight);
			setSelection(getCount() - 1);
			if (listener != null) {
				listener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onPullRefresh();

		/** 加载更多 */
		void onLoadingMore();
	}
}
