/*
 * Shows a grid of brand entries fetched from GoodsTest.brand_list_home. A successful response is
 * stored in shared preferences under "class_p" before it is parsed. A failed request parses that
 * stored string instead. getInstance hands out one shared fragment, so its fields, including data
 * and rootView, outlive a single onCreateView call. Tapping the header opens AllPinpaiActivity,
 * and tapping a brand image opens SousuoFenleiPinpaiActivity with that brand's productname.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.AllPinpaiActivity;
import com.hg.yunjingmatou.act.SousuoFenleiPinpaiActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFragment_Product extends BaseFragment {

	private static ClassFragment_Product instance;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static ClassFragment_Product getInstance() {
		if (instance == null) {
			instance = new ClassFragment_Product();
		}
		return instance;
	}

	private GridView gv;
	private MyAdapter adapter;
	/** 根布局 */
	private View rootView;
	private LinearLayout all_product;
	private boolean isFirst = true;
	private BitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once per instance. Later calls return the same rootView, and
		// the progress dialog is shown only the first time.
		if (isFirst) {
			isFirst = false;
			initUtil();
			initView();
			showProgressDialog();
			initData();
		}
		// Runs on every call, so a list that is still empty when the view is shown again triggers
		// a fresh request.
		if (data == null || data.size() == 0) {
			initData();
		}
		return rootView;
	}

	private void initUtil() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
	}

	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.frg_class_p, null);
		gv = (GridView) rootView.findViewById(R.id.gv);
		all_product = (LinearLayout) rootView.findViewById(R.id.all_product);
		all_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AllPinpaiActivity.class);
				startActivity(i);
			}
		});
		adapter = new MyAdapter();
		gv.setAdapter(adapter);
	}

	/**
	 * Each element is one brand object whose productname and imagepath the adapter reads;
	 * updateData replaces the whole list rather than appending to it.
	 */
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();

	private void initData() {
		getDatahttp();

	}

	/**
	 * 分类品牌网络请求
	 */
	private void getDatahttp() {

		VolleyHttp.HttpGet(getActivity(), GoodsTest.brand_list_home,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						overProgressDialog();
						// The raw response is cached before parsing, so a later failed request has
						// something to fall back to.
						SPFHelp.getGoods(getActivity()).edit()
								.putString("class_p", response).commit();
						updateData(response);
					}

				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						// 请求失败时使用缓存的数据
						overProgressDialog();
						// The cached string goes through the same parsing as a live response.
						updateData(SPFHelp.getGoods(getActivity()).getString(
								"class_p", ""));
					}

				});

	}

	/**
	 * 更新数据
	 * 
	 * @param response
	 */
	private void updateData(String response) {
		JSONObject json = MyUtil.getJson(response);
		// If MyUtil.getJson gives null, the current list and grid are left as they were.
		if (json == null) {
			return;
		}
		// Only a response whose status is true replaces the list; any other status keeps the old
		// entries on screen.
		if (json.optBoolean("status")) {
			JSONArray arr = json.optJSONArray("data");
			// The adapter reads the data field on each call, so assigning a new list and then
			// notifying is enough for the grid to pick it up.
			data = MyUtil.jsonToList(arr);
			adapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so row data is always read from the data list by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LvViewHolder vh;
			if (convertView == null) {
				vh = new LvViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.class_p_item_item, null);
				convertView.setTag(vh);
			} else {
				vh = (LvViewHolder) convertView.getTag();
			}
			// The child views are looked up on every bind, for new and recycled rows alike.
			vh.iv = (ImageView) convertView.findViewById(R.id.iv);
			vh.tv = (TextView) convertView.findViewById(R.id.tv);
			JSONObject j = data.get(position);
			vh.tv.setText(j.optString("productname"));

			// Copied into a final local so the click listener captures this row's name, not the
			// name of whichever row the view is later recycled for.
			final String name = j.optString("productname");
			bitmapUtils.display(vh.iv, j.optString("imagepath"));

			// The listener is reset on each bind, so a recycled view opens the brand it currently
			// shows; the request code is 10.
			vh.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							SousuoFenleiPinpaiActivity.class);
					intent.putExtra("name", name);
					startActivityForResult(intent, 10);
				}
			});
			return convertView;
		}

	}

	class LvViewHolder {
		ImageView iv;
		TextView tv;
	}
}
