/*
 * Stretches a header view when the user drags down while scrolled to the top, then animates it
 * back to its rest height on release. setBg must be called after the header is laid out, since it
 * records the header's current height as the rest height; until then touches go straight to
 * ScrollView.
 */
package com.hg.yunjingmatou.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 顶部下拉时把头部背景拉高（最多拉高半个屏宽），松手后弹回原高度。
 */
public class MySelfScrollView extends ScrollView {

	private View header;
	private int height, maxHeight;
	private float lastY = -1, startY;
	private boolean pulling;

	public MySelfScrollView(Context context) {
		super(context);
	}

	public MySelfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBg(View header, int width) {
		this.header = header;
		height = header.getHeight();
		// The stretch is capped at half the given width: with width 1080 and rest height 400 the
		// header grows to at most 940.
		maxHeight = height + width / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null) {
			return super.onTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!pulling && lastY >= 0 && y > lastY && getScrollY() == 0) {
				pulling = true;
				startY = y;
			}
			lastY = y;
			if (pulling) {
				// Half the finger distance is applied, so a 200px drag adds 100px.
				int h = height + (int) (y - startY) / 2;
				if (h > height) {
					setHeaderHeight(Math.min(h, maxHeight));
					return true;
				}
				setHeaderHeight(height);
				pulling = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				ValueAnimator va = ValueAnimator.ofInt(header.getLayoutParams().height, height);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setHeaderHeight((Integer) animation.getAnimatedValue());
					}
				});
				va.setDuration(200).start();
				return true;
			}
			break;
		default:
			lastY = y;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int h) {
		header.getLayoutParams().height = h;
		header.requestLayout();
	}
}
