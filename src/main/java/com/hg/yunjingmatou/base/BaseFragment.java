package com.hg.yunjingmatou.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's fragments: status-bar padding, screen width, and toast / progress dialog
 * through the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

	/** Sets (not adds) the view's top padding to the status bar height. */
	public void setPaddingTop(View v) {
		int h = 0;
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			h = getResources().getDimensionPixelSize(id);
		}
		v.setPadding(v.getPaddingLeft(), h, v.getPaddingRight(), v.getPaddingBottom());
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void showToast(String msg) {
		Activity a = getActivity();
		if (a != null) {
			Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgressDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressDialog();
		}
	}

	public void overProgressDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).overProgressDialog();
		}
	}
}
