/*
 * Shows the share panel from ppw_good as a focusable popup with a transparent background and
 * routes every tap to one listener. Each listed view, including the root and the close button,
 * gets this class as its click handler; onClick always dismisses first, then maps the view id to a
 * callback.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.hg.yunjingmatou.R;

/**
 * 分享面板：微信、微博、QQ、朋友圈、QQ空间和关闭。点击后回调并关闭面板。
 */
public class GoodPopupWindow extends PopupWindow implements View.OnClickListener {

	private static final int[] IDS = { R.id.good_root, R.id.good_over, R.id.good_wx, R.id.good_wb,
			R.id.good_qq, R.id.good_pyq, R.id.good_kj };
	private onFenxClickListener listener;

	public GoodPopupWindow(Context context, int width, int height) {
		super(View.inflate(context, R.layout.ppw_good, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		for (int id : IDS) {
			getContentView().findViewById(id).setOnClickListener(this);
		}
	}

	public void setOnFenxClickListener(onFenxClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.good_wx) {
			listener.onWXClick();
		} else if (id == R.id.good_wb) {
			listener.onWBClick();
		} else if (id == R.id.good_qq) {
			listener.onQQClick();
		} else if (id == R.id.good_pyq) {
			listener.onPYQClick();
		} else if (id == R.id.good_kj) {
			listener.onKJClick();
		} else {
			// Both good_root and good_over end here, so tapping the root area reports onOverClick
			// just like the close button.
			listener.onOverClick();
		}
	}

	public interface onFenxClickListener {
		void onWXClick();

		void onWBClick();

		void onQQClick();

		void onPYQClick();

		void onKJClick();

		void onOverClick();
	}
}
