/*
 * Draws five stars in equal cells across the width, filling stars 0 through count in gold and the
 * rest in grey. The view measures itself 20dp tall and five times that wide unless the parent
 * decides otherwise. When clicks are enabled, touching or dragging sets count from the touched
 * cell.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五颗星的评分控件。count 从 0 开始（0 = 一颗星，-1 = 没有星）。
 * setNeedOnClick(true) 时用户可以点击/滑动选择星数。
 */
public class ChooseStarView extends View {

	private int count = 4;
	private boolean needOnClick = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public ChooseStarView(Context context) {
		this(context, null);
	}

	public ChooseStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setNeedOnClick(boolean need) {
		needOnClick = need;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveSize((int) (20 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		setMeasuredDimension(resolveSize(h * 5, widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 5f;
		float r = Math.min(cell, getHeight()) / 2f * 0.9f;
		for (int i = 0; i < 5; i++) {
			float cx = cell * i + cell / 2, cy = getHeight() / 2f;
			path.reset();
			for (int k = 0; k < 10; k++) {
				// Ten points alternate between the outer radius r and the inner radius 0.4r, 36
				// degrees apart, starting straight up at -90 degrees.
				double a = Math.PI / 5 * k - Math.PI / 2;
				float rr = k % 2 == 0 ? r : r * 0.4f;
				float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			path.close();
			paint.setColor(i <= count ? 0xFFFFB400 : 0xFFDDDDDD);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!needOnClick) {
			return super.onTouchEvent(event);
		}
		// The x position picks a cell: on a 500px view each cell is 100px, so x=250 gives 2;
		// clamping keeps drags past either edge within 0..4, so touch never sets -1.
		int c = (int) (event.getX() / (getWidth() / 5f));
		setCount(Math.max(0, Math.min(4, c)));
		return true;
	}
}
