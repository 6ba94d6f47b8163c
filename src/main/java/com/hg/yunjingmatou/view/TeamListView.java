/*
 * Lets a list sit inside a scrolling parent: it measures at full content height, so every row is
 * laid out and the parent does the scrolling.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动容器里的 ListView：测量时展开全部行，自身不滚动。
 */
public class TeamListView extends ListView {

	public TeamListView(Context context) {
		super(context);
	}

	public TeamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The AT_MOST height is far larger than any real screen, so the list's height is limited
		// only by the total height of its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
