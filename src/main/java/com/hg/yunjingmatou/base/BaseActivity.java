package com.hg.yunjingmatou.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: back button, toast, one shared progress dialog, and a list of the
 * open screens so that logout can close them all.
 */
public class BaseActivity extends FragmentActivity {

	/** Every open screen of the app, added in onCreate and removed in onDestroy. */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		overProgressDialog();
		activities.remove(this);
		super.onDestroy();
	}

	/** Hides the soft keyboard of the window the view belongs to. */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** The layout's R.id.back closes the screen. */
	public void initBack() {
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** Also shows the title in the layout's own title bar (R.id.title), if it has one. */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		View v = findViewById(R.id.title);
		if (v instanceof TextView) {
			((TextView) v).setText(title);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the screen's progress dialog; does nothing if it is already showing. */
	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.setCanceledOnTouchOutside(false);
		}
		if (!pd.isShowing() && !isFinishing()) {
			pd.show();
		}
	}

	/** Closes the progress dialog; safe when none is showing. */
	public void overProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/** Logout: finishes every open screen of the app. */
	public void over() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}

	public OkHttpClientManager OkHttp() {
		return OkHttpClientManager.getInstance();
	}
}
