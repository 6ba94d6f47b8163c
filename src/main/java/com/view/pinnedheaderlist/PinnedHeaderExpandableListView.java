/*
 * After the normal rows are drawn, draws the title of the topmost visible expanded group over the
 * list. The header view comes from setHeaderView and the adapter's getGroupView refills it on
 * every frame. It is measured to the list's width and pushed up by the next group's title row once
 * that row reaches the header's bottom edge.
 */
package com.view.pinnedheaderlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的 ExpandableListView：最上面一组展开时，它的标题（setHeaderView 给的视图，由 adapter 的
 * getGroupView 填上文字）画在列表顶部，下一组标题上来时把它顶上去。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View header;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View v) {
		header = v;
		// Redraws so the new header appears without waiting for a scroll.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (header == null || adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		// The first visible flat position is mapped to its group, so the header follows the group
		// whose rows are at the top even after its own title row has scrolled away.
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		adapter.getGroupView(group, true, header, this);
		measureChild(header, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		int h = header.getMeasuredHeight();
		header.layout(0, 0, header.getMeasuredWidth(), h);
		int offset = 0;
		if (group + 1 < adapter.getGroupCount()) {
			// Subtracting first turns the next group's flat position into a child index; the
			// result is null when that row is off screen.
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
			if (next != null && next.getTop() < h) {
				// The shift is negative: with a 40 px header and the next title at top 25, offset
				// is -15, so the header slides up instead of covering that title.
				offset = next.getTop() - h;
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
