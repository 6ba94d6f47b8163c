/*
 * Draws a rounded track, green when on and grey when off, with a white knob at the matching end,
 * sized 50dp by 30dp by default. On release, movement beyond the touch slop sets the state from
 * the drag direction, and a shorter touch counts as a click that toggles. Listener callbacks fire
 * only on real changes; setState changes the look silently.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 开关控件：点击切换，或向右/向左滑动打开/关闭，状态变化时回调 SlideListener。
 */
public class SlideSwitch extends View {

	private boolean state;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float downX;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setState(boolean open) {
		state = open;
		invalidate();
	}

	public void setSlideListener(SlideListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(state ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(state ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true on ACTION_DOWN is required to receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				change(dx > 0);
			} else {
				performClick();
			}
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// performClick is also what accessibility and programmatic clicks call, so they toggle the
		// same way.
		change(!state);
		return super.performClick();
	}

	private void change(boolean open) {
		// A swipe toward the current state, such as right while already on, changes nothing and
		// fires no callback.
		if (open == state) {
			return;
		}
		setState(open);
		if (listener != null) {
			if (open) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	public interface SlideListener {
		void open();

		void close();
	}
}
