/*
 * A title-less confirmation dialog built from dialog_iphone, whose views are bound once in init,
 * which both constructors call. A tap on either button dismisses it, and only the OK button calls
 * onOk first.
 */
package com.hg.yunjingmatou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

/**
 * 确认对话框：一条提示和确定/取消两个按钮。确定回调 onOk 后关闭，取消直接关闭。
 * 默认提示是退出登录（设置页不设文字直接弹出）。
 */
public class IphoneDialog extends Dialog implements View.OnClickListener {

	private TextView msg, ok, cancel;
	private OnIphoneListener listener;

	public IphoneDialog(Context context) {
		super(context);
		init();
	}

	public IphoneDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		// requestWindowFeature has to run before setContentView, otherwise the dialog throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_iphone);
		msg = (TextView) findViewById(R.id.iphone_msg);
		ok = (TextView) findViewById(R.id.iphone_ok);
		cancel = (TextView) findViewById(R.id.iphone_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public void setMsg(String s) {
		msg.setText(s);
	}

	public void setText(String s, String okText, String cancelText) {
		msg.setText(s);
		ok.setText(okText);
		cancel.setText(cancelText);
	}

	public void setOnIphoneListener(OnIphoneListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Comparing the view object instead of ids works because only ok and cancel register this
		// listener.
		if (v == ok && listener != null) {
			listener.onOk();
		}
		dismiss();
	}

	public interface OnIphoneListener {
		void onOk();
	}
}
