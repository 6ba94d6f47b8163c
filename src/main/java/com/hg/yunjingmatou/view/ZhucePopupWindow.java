/*
 * Wraps a focusable popup that holds a message and an OK button. A tap on OK only calls the
 * registered listener, so the caller must dismiss the popup itself.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

/**
 * 注册成功（或密码设置成功）的提示弹窗，确定后由调用方关闭。
 */
public class ZhucePopupWindow extends PopupWindow {

	private TextView msg;
	private onOkClickListener listener;

	public ZhucePopupWindow(Context context, int width, int height) {
		super(View.inflate(context, R.layout.ppw_zhuce, null), width, height, true);
		// With a transparent background, only the inflated layout's own drawing shows.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		msg = (TextView) getContentView().findViewById(R.id.zhuce_msg);
		getContentView().findViewById(R.id.zhuce_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no listener is set, a tap on OK does nothing.
				if (listener != null) {
					listener.onOKClick();
				}
			}
		});
	}

	public void setMsg(String s) {
		msg.setText(s);
	}

	public void setOnOkClickListener(onOkClickListener l) {
		listener = l;
	}

	public interface onOkClickListener {
		void onOKClick();
	}
}
