/*
 * Builds the user's own profile screen and keeps it in sync with the user info stored in
 * preferences. The layout is inflated once and reused, and each onCreateView refills name, member
 * number and head picture. The head picture comes from a cached icon file first, otherwise from
 * the server. Once the header is laid out, a scaled and blurred copy of the picture becomes its
 * background. Menu clicks open other screens; results with request code 1 reload the user data,
 * and results with code 2 may switch the main screen's tab.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GerenziliaoActivity;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MingpianActivity;
import com.hg.yunjingmatou.act.MyDingdanActivity;
import com.hg.yunjingmatou.act.MyShoucangActivity;
import com.hg.yunjingmatou.act.SettingActivity;
import com.hg.yunjingmatou.act.ZhanghuActivity;
import com.hg.yunjingmatou.act.MyMengyouActivity;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.CircleImageView;
import com.hg.yunjingmatou.view.MySelfScrollView;

import java.io.File;

import org.json.JSONObject;

public class MySelfFragment extends BaseFragment implements View.OnClickListener {
	private View rl_user_bg;

	private TextView name;
	private TextView id;
	private ImageView iv_user_bg;
	private MySelfScrollView myScrollView;
	private CircleImageView icon;
	private View rootView;
	/**
	 * Guards initView so the inflated rootView and its click listeners are created only once;
	 * later onCreateView calls hand back the same view.
	 */
	private boolean isFirst = true;
	/**
	 * Current head picture; setHeadPic later replaces it with the scaled, blurred copy, so it only
	 * stays the original until layout.
	 */
	private Bitmap bitmap;
	private JSONObject user;
	/**
	 * Local copy of the icon: downloads are written here, and update reads it before asking the
	 * network.
	 */
	private File file;
	/** Failed head picture downloads so far; the error path retries only while it is below 3. */
	private int headPicFailures = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isFirst) {
			// initView must come first, because getHeadPic reads file, which initView sets.
			initView();
			getHeadPic();
			isFirst = false;
		}
		update();
		// Waits until rl_user_bg has been measured before handing it and the screen width to the
		// scroll view, then removes itself so this call runs once per registration.
		rl_user_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				myScrollView.setBg(rl_user_bg, getScreenWidth());
				rl_user_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		boolean isLogin = SPFHelp.getConfig(getActivity()).getBoolean("isLogin", false);
		if (!isLogin) {
			// Login uses request code 1, so returning from it triggers update in onActivityResult.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			name.setText(getResources().getString(R.string.please_login));
			id.setText("");
		}

		setStatusBar();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BaseActivity activity = (BaseActivity) getActivity();
	}

	private void setStatusBar() {
		BaseActivity activity = (BaseActivity) getActivity();
	}

	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.frg_myself, null);
		iv_user_bg = (ImageView) rootView.findViewById(R.id.iv_user_bg);
		rl_user_bg = rootView.findViewById(R.id.rl_user_bg);

		icon = (CircleImageView) rootView.findViewById(R.id.icon);
		icon.setOnClickListener(this);
		file = MyUtil.getUserIconFile(getActivity());

		name = (TextView) rootView.findViewById(R.id.name);
		id = (TextView) rootView.findViewById(R.id.id);
		myScrollView = (MySelfScrollView) rootView.findViewById(R.id.myScrollView);
		rootView.findViewById(R.id.dingdan).setOnClickListener(this);
		rootView.findViewById(R.id.shoucang).setOnClickListener(this);
		rootView.findViewById(R.id.mingpian).setOnClickListener(this);
		rootView.findViewById(R.id.setting).setOnClickListener(this);
		rootView.findViewById(R.id.zhanghu).setOnClickListener(this);
		rootView.findViewById(R.id.mengyou).setOnClickListener(this);
	}

	private void getHeadPic() {
		// The stored "user" string is parsed into JSON; when that yields null, no request is made.
		user = MyUtil.getJson(SPFHelp.getUserInfo(getActivity()).getString("user", ""));
		if (user == null) {
		} else {
			String url = user.optString("headPic");
			if (!TextUtils.isEmpty(url)) {
				// relative paths ('/') are resolved against the server base
				if (url.charAt(0) == '/') {
					// Rebuilds from the stored value, which equals url here; "/img/a.png" becomes
					// VolleyHttp.HG followed by "/img/a.png".
					url = VolleyHttp.HG + user.optString("headPic");
					Log.e("sadasddsa", "------" + url);
				}
				VolleyHttp.HttpGetBitmap(getActivity(), url, new VolleyHttp.doGetBitmapListener() {

					@Override
					public void doGet(Bitmap response) {
						if (response != null) {
							bitmap = response;
							// Saving the download to file lets the next update show it without a
							// request.
							MyUtil.copyBitmap(response, file);
							setHeadPic();
						}

					}

				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						// Only when nothing is shown yet does the error path fall back to the icon
						// file; without one it asks again, at most twice, while the fragment is
						// still added.
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							// The counter is never reset, so retries stop for good after the third
							// failure: failures 1 and 2 each request again, and failure 3 does
							// not.
							if (bitmap == null && ++headPicFailures < 3 && isAdded()) {
								getHeadPic();
							}
						}
					}
				});
			}
		}
	}

	private void update() {
		user = MyUtil.getJson(SPFHelp.getUserInfo(getActivity()).getString("user", ""));
		if (user == null) {
		} else {
			name.setText(user.optString("name"));
			// The number is the resource text with sid appended; optInt gives 0 when sid is
			// absent.
			id.setText(getResources().getString(R.string.member_numbe) + user.optInt("sid"));
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// The network is only asked when the cached file can't be decoded.
			if (bitmap == null) {
				getHeadPic();
			} else {
				setHeadPic();
			}

		}

	}

	private void setHeadPic() {
		// Needs a non-null bitmap; both callers check this before calling.
		Log.e("das", "------" + bitmap.toString());
		icon.setImageBitmap(bitmap);
		// The header height is only known after layout. The picture is scaled to a
		// height-by-height square and passed to fastblur with 10. A zero height still removes the
		// listener but leaves the background unchanged.
		rl_user_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				rl_user_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (bitmap != null && rl_user_bg.getHeight() > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, rl_user_bg.getHeight(), rl_user_bg.getHeight(), true);
					bitmap = MyUtil.fastblur(bitmap, 10);
					iv_user_bg.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 comes back from login or the profile screen, so the stored user is re-read.
		if (requestCode == 1) {
			update();
		}
		if (requestCode == 2 && data != null) {
			// The default 3 means a result without "item" leaves the tab unchanged; only 0
			// switches the main screen to the cart tab (2).
			if (data.getIntExtra("item", 3) == 0) {
				((MainActivity) getActivity()).setItem(2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the collection screen is opened with code 2, so only its result can switch tabs.
		// The order, business-card, settings, account and mengyou screens are started without a
		// result.
		switch (v.getId()) {
		case R.id.icon:
			boolean isLogin = SPFHelp.getConfig(getActivity()).getBoolean("isLogin", false);
			if (!isLogin) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			} else {
				Intent intent = new Intent(getActivity(), GerenziliaoActivity.class);
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.shoucang: {
			Intent intent = new Intent(getActivity(), MyShoucangActivity.class);
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.dingdan: {
			Intent intent = new Intent(getActivity(), MyDingdanActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.mingpian: {
			Intent intent = new Intent(getActivity(), MingpianActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting: {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.zhanghu:
			startActivity(new Intent(getActivity(), ZhanghuActivity.class));
			break;
		case R.id.mengyou:
			startActivity(new Intent(getActivity(), MyMengyouActivity.class));
			break;
		}
	}
}
