/*
 * Fills the lower half of the product page with two tabs that switch between Good_1Fragment and
 * Good_2Fragment. Both children live in one container, and switching hides the visible one and
 * shows the other. An indicator line slides to the chosen half of the screen. The host calls
 * initData after the view exists, and it forwards the call to both children.
 */
package com.hg.yunjingmatou.frg;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.base.BaseFragment;

import org.json.JSONObject;

public class GoodViewDrag2Fragment extends BaseFragment implements
		View.OnClickListener {

	private GoodActivity1 act;
	/**
	 * Array index matches the tab index used by tvs and anim.
	 */
	private Fragment[] fs = { new Good_1Fragment(), new Good_2Fragment() };
	private TextView[] tvs = new TextView[2];
	private View line;
	/**
	 * Index of the tab now shown; anim ignores a tap on this index.
	 */
	int currentIndex = 0;
	private FragmentManager fm;
	private int mScreenWidth;
	private View rootView;
	private int line_width;
	private JSONObject data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView();
		return rootView;
	}

	/**
	 * act is set in initView, so this needs onCreateView to have run first.
	 */
	public void initData() {
		data = act.getData();
		((Good_1Fragment) fs[0]).initData();
		((Good_2Fragment) fs[1]).initData();
	}

	private void initView() {
		act = (GoodActivity1) getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		rootView = View.inflate(getActivity(), R.layout.frg_good_viewdrag2, null);
		tvs[0] = (TextView) rootView.findViewById(R.id.tv1);
		tvs[0].setOnClickListener(this);
		tvs[1] = (TextView) rootView.findViewById(R.id.tv2);
		tvs[1].setOnClickListener(this);
		line = rootView.findViewById(R.id.line);
		tvs[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 指示线与标签等宽，并在半屏内居中
				line_width = tvs[0].getWidth();
				line.getLayoutParams().width = line_width;
				// The spacer centres the line in its half. For example, on a 1080-pixel screen
				// with 200-pixel tabs: (540 - 200) / 2 = 170.
				rootView.findViewById(R.id.x).getLayoutParams().width = (mScreenWidth / 2 - line_width) / 2;
				// Removed after the first layout so the widths are set only once.
				tvs[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		fm = getChildFragmentManager();
		// The second child is hidden so that tab 0 shows first, matching currentIndex = 0.
		fm.beginTransaction().add(R.id.fl, fs[0]).add(R.id.fl, fs[1]).hide(fs[1]).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			anim(0);
			break;
		case R.id.tv2:
			anim(1);
			break;
		}
	}

	public void anim(int index) {
		if (currentIndex != index) {
			// The offset is half the screen times the index: 0 for tab 0, or 540 for tab 1 on a
			// 1080-pixel screen.
			ObjectAnimator oa = ObjectAnimator.ofFloat(line, "translationX", mScreenWidth / 2 * index);
			oa.setDuration(200);
			oa.start();

			for (int i = 0; i < 2; i++) {
				tvs[i].setTextColor(getResources().getColor(R.color.tv));
			}
			tvs[index].setTextColor(getResources().getColor(R.color.tv_red));
			FragmentTransaction ft = fm.beginTransaction();
			// Moving to a higher index slides content in from the right (push_left), and moving to
			// a lower one slides it in from the left.
			if (index > currentIndex) {
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
			}
			// Hides whichever child is visible before showing the chosen one, so only one is ever
			// shown.
			for (int i = 0; i < 2; i++) {
				if (!fs[i].isHidden()) {
					ft.hide(fs[i]);
				}
			}
			ft.show(fs[index]).commit();
			currentIndex = index;
		}
	}

}
