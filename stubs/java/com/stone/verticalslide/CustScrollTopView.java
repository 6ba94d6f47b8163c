// Stand-in for the vertical-slide CustScrollTopView: a ScrollView that calls
// OnBottomListener.onBottom() each time it is scrolled down to its bottom.
package com.stone.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustScrollTopView extends ScrollView {

	public interface OnBottomListener {
		void onBottom();
	}

	private OnBottomListener onBottomListener;

	public CustScrollTopView(Context context) {
		super(context);
	}

	public CustScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBottomListener(OnBottomListener listener) {
		onBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBottomListener != null && t > oldt && !canScrollVertically(1)) {
			onBottomListener.onBottom();
		}
	}
}
