/*
 * Shows a version-update prompt whose confirm button reports to a listener and leaves the dialog
 * open. The caller then drives the download display with startDownLoad, repeated setProgress calls
 * and overDownLoad, which swap the button row for the progress row and back again. Cancel simply
 * dismisses the dialog.
 */
package com.hg.yunjingmatou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

/**
 * 版本更新对话框：显示新版本信息，确定后开始下载并切换为进度显示。
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private TextView msg, percent;
	private View ok, llBtn, llProgress;
	private ProgressBar progress;
	private OnIphoneListener listener;

	public UpdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		msg = (TextView) findViewById(R.id.update_msg);
		percent = (TextView) findViewById(R.id.update_percent);
		progress = (ProgressBar) findViewById(R.id.update_progress);
		llBtn = findViewById(R.id.update_ll_btn);
		llProgress = findViewById(R.id.update_ll_progress);
		ok = findViewById(R.id.update_ok);
		ok.setOnClickListener(this);
		findViewById(R.id.update_cancel).setOnClickListener(this);
	}

	public void setMsg(String s) {
		msg.setText(s);
	}

	public void setOnIphoneListener(OnIphoneListener l) {
		listener = l;
	}

	/** 切换到下载进度显示 */
	public void startDownLoad() {
		// Resets the bar and the text to 0% before the row appears, so a second download does not
		// start from the previous value.
		setProgress(0);
		llBtn.setVisibility(View.GONE);
		llProgress.setVisibility(View.VISIBLE);
	}

	public void setProgress(int p) {
		progress.setProgress(p);
		// The text shows p unchanged with a percent sign, so callers pass a percentage; for
		// example, 42 shows "42%".
		percent.setText(p + "%");
	}

	/** 下载结束，恢复为按钮显示 */
	public void overDownLoad() {
		llProgress.setVisibility(View.GONE);
		llBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {
			// 对话框保持打开，用来显示下载进度
			if (listener != null) {
				listener.onOk();
			}
		} else {
			// The only other view with this listener is the cancel button, so it closes the
			// dialog.
			dismiss();
		}
	}

	public interface OnIphoneListener {
		void onOk();
	}
}
