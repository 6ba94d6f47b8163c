/*
 * Shows the product's HTML description in a web view set up for zooming and fitting to the screen
 * width. The host's initData call loads it once from the product JSON's "content" field, which
 * needs a GoodActivity1 host.
 */
package com.hg.yunjingmatou.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.base.BaseFragment;
import com.stone.verticalslide.CustWebView;

import org.json.JSONObject;

/**
 * 商品图文详细
 */
public class Good_1Fragment extends BaseFragment {

	private CustWebView wv;
	private JSONObject data;
	private boolean isLoaded = false;
	private View rootView;
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (isFirst) {
			initView();
		}

		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.frg_good1, null);

		wv = (CustWebView) rootView.findViewById(R.id.wv);

		wv.getSettings().setJavaScriptEnabled(true);
		// 是否支持缩放
		wv.getSettings().setSupportZoom(true);
		// 是否显示缩放按钮
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setDisplayZoomControls(false);

	}

	public void initData() {
		// isLoaded becomes true only after content is loaded; with no activity, no data or no
		// "content", a later call tries again.
		if (!isLoaded) {
			System.out.println("getActivity():--------------"+getActivity());
			if (getActivity() != null) {
				data = ((GoodActivity1) getActivity()).getData();
				
				if (data != null) {
					
					if (data.has("content")) {
						// The prepended CSS removes paragraph margins, centres the text and scales
						// every image to the full width.
						String html = "<style type=\"text/css\">\tp{margin: 0px;text-align: center;}img{width: 100%;}</style>"
								+ data.optString("content");
						// The HTML is loaded from a string with about:blank as its base URL.
						wv.loadDataWithBaseURL("about:blank", html, "text/html",
								"utf-8", null);
						isLoaded = true;
					}
					
				}
			}
		}
		
		
	}
}
