/*
 * Builds one TextView tab per ViewPager page inside a horizontal LinearLayout and keeps the
 * selected tab coloured, scrolled into view and underlined. setViewPager registers a page listener
 * and builds the tabs; notifyDataSetChanged has to be called again whenever the adapter's page
 * count or titles change. The current field links select and onDraw, which draws a 3dp bar under
 * that tab.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条：每页一个标签（取 adapter.getPageTitle），点击切换页面，选中的标签高亮并画下划线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_NORMAL = 0xFF333333, COLOR_SELECTED = 0xFFE4393C;

	private final LinearLayout container;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private boolean shouldExpand;
	private int current;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// ViewGroups skip onDraw by default; without this the underline would never be painted.
		setWillNotDraw(false);
		paint.setColor(COLOR_SELECTED);
		container = new LinearLayout(context);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Rebuilding is needed because the choice between equal-weight and content-width tabs is
		// made only when tabs are created.
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		notifyDataSetChanged();
	}

	/** 按 adapter 重新生成全部标签 */
	public void notifyDataSetChanged() {
		// With no pager or adapter there is nothing to build, and any existing tabs stay as they
		// are.
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		container.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			container.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Selecting again after the rebuild restores the colour and underline for the pager's
		// current page.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		current = position;
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		View tab = container.getChildAt(position);
		if (tab != null) {
			// Centres the tab: with a 720px strip, a 200px tab at left 900 scrolls to 900 - 260 =
			// 640.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = container.getChildAt(current);
		if (tab != null) {
			int h = getHeight();
			canvas.drawRect(tab.getLeft(), h - 3 * getResources().getDisplayMetrics().density, tab.getRight(), h, paint);
		}
	}
}
