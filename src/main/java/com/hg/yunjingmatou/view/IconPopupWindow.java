/*
 * Shows the ppw_icon popup offering album or camera. Unlike the share panel it stays open when a
 * choice is made, so the caller closes it; the root and cancel views dismiss it directly.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.hg.yunjingmatou.R;

/**
 * 选择头像来源的弹窗：相册或拍照。调用方在回调里关闭弹窗。
 */
public class IconPopupWindow extends PopupWindow implements View.OnClickListener {

	private OnIconListener listener;

	public IconPopupWindow(Context context, int width, int height) {
		super(View.inflate(context, R.layout.ppw_icon, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = getContentView();
		v.findViewById(R.id.icon_root).setOnClickListener(this);
		v.findViewById(R.id.icon_cancel).setOnClickListener(this);
		v.findViewById(R.id.icon_xiangce).setOnClickListener(this);
		v.findViewById(R.id.icon_paizhao).setOnClickListener(this);
	}

	public void setOnIconListener(OnIconListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Without a listener the two choice buttons fall through to the else branch and simply
		// close the popup.
		if (v.getId() == R.id.icon_xiangce && listener != null) {
			listener.onXiangce();
		} else if (v.getId() == R.id.icon_paizhao && listener != null) {
			listener.onPaizhao();
		} else {
			dismiss();
		}
	}

	public interface OnIconListener {
		/** 从相册选择 */
		void onXiangce();

		/** 拍照 */
		void onPaizhao();
	}
}
