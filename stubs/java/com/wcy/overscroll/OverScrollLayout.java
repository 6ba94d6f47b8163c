// Stand-in for the OverScrollLayout library's OverScrollLayout: a FrameLayout around one child
// (a list). Dragging past the child's top/bottom/left/right edge moves the child by the drag
// distance times the fraction; on release the child springs back and the listener is told which
// edge was over-scrolled.
package com.wcy.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class OverScrollLayout extends FrameLayout {

	private static final int NONE = 0, VERTICAL = 1, HORIZONTAL = 2;

	private final int touchSlop;
	private float fraction = 0.5f;
	private OnOverScrollListener listener;
	private float startX, startY;
	private int mode = NONE;
	private int sign;

	public OverScrollLayout(Context context) {
		this(context, null);
	}

	public OverScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** How far the child follows the finger while over-scrolled (0.5 = half the drag distance). */
	public void setFraction(float fraction) {
		this.fraction = fraction;
	}

	public void setOnOverScrollListener(OnOverScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
			mode = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == NONE) {
			startMode(ev);
		}
		return mode != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				startMode(ev);
			} else if (mode == VERTICAL) {
				child.setTranslationY(clamp((ev.getY() - startY) * fraction));
			} else {
				child.setTranslationX(clamp((ev.getX() - startX) * fraction));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(child);
			mode = NONE;
			break;
		}
		return true;
	}

	/** Starts an over-scroll when the drag passes the slop towards an edge the child cannot scroll past. */
	private void startMode(MotionEvent ev) {
		View child = getChildAt(0);
		float dx = ev.getX() - startX, dy = ev.getY() - startY;
		if (child == null) {
			return;
		}
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			sign = dy > 0 ? 1 : -1;
			if (!child.canScrollVertically(-sign)) {
				mode = VERTICAL;
			}
		} else if (Math.abs(dx) > touchSlop) {
			sign = dx > 0 ? 1 : -1;
			if (!child.canScrollHorizontally(-sign)) {
				mode = HORIZONTAL;
			}
		}
		if (mode != NONE) {
			startX = ev.getX();
			startY = ev.getY();
		}
	}

	private float clamp(float offset) {
		return offset * sign < 0 ? 0 : offset;
	}

	private void release(View child) {
		if (listener != null && mode == VERTICAL) {
			if (sign > 0) {
				listener.onTopOverScroll();
			} else {
				listener.onBottomOverScroll();
			}
		} else if (listener != null && mode == HORIZONTAL) {
			if (sign > 0) {
				listener.onLeftOverScroll();
			} else {
				listener.onRightOverScroll();
			}
		}
		child.animate().translationX(0).translationY(0).setDuration(200).start();
	}
}
