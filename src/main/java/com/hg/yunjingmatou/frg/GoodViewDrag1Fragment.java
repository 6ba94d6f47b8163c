/*
 * Fills the upper half of the product page: name, price in two currencies, type text, an image
 * pager, a favourite toggle and a quantity counter. onCreateView only builds the views and wires
 * the clicks. The host must later call initData, which reads the product JSON and favourite flag
 * from GoodActivity1. The favourite toggle posts the same request body to an add or a delete
 * endpoint. Only on a true status does it switch the icon and local flag and push the new state
 * back to the activity.
 */
package com.hg.yunjingmatou.frg;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodViewDrag1Fragment extends BaseFragment implements
		View.OnClickListener {

	private ViewPager good_vp;
	private TextView name;
	private ImageView shoucang;
	private TextView price;
	private TextView about;
	/**
	 * Product JSON taken from the host in initData; it stays null until then.
	 */
	private JSONObject data;
	private BitmapUtils bitmapUtils;
	/** 数量 */
	private int num = 1;
	private TextView tv_num;
	/**
	 * Mirrors the host's favourite flag and changes only after a successful server reply.
	 */
	private boolean isshoucang = false;
	private View rootView;
	private DecimalFormat df;//保留两位小数  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initUtil();
		initView();
		initEvent();
		return rootView;
	}

	private void initUtil() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
	}

	private void initEvent() {
		shoucang.setOnClickListener(this);
		rootView.findViewById(R.id.jia).setOnClickListener(this);
		rootView.findViewById(R.id.jian).setOnClickListener(this);
	}

	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.frg_good_viewdrag1, null);
		good_vp = (ViewPager) rootView.findViewById(R.id.good_vp);
		name = (TextView) rootView.findViewById(R.id.name);
		shoucang = (ImageView) rootView.findViewById(R.id.shoucang);
		price = (TextView) rootView.findViewById(R.id.price);
		about = (TextView) rootView.findViewById(R.id.about);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		
	}

	/**
	 * Needs onCreateView to have run first, because it writes to the views, and needs
	 * GoodActivity1 as host, because of the casts.
	 */
	public void initData() {
		data = ((GoodActivity1) getActivity()).getData();
		isshoucang = ((GoodActivity1) getActivity()).getShoucang();
		// A true flag shows the filled shoucang icon and false shows shoucang1.
		if (isshoucang) {
			shoucang.setImageResource(R.drawable.shoucang);
		} else {
			shoucang.setImageResource(R.drawable.shoucang1);
		}
		// With null data the text views keep their layout values and no pager adapter is set.
		if (data != null) {
			if (data.has("name")) {
				name.setText(data.optString("name"));
			}
			if (data.has("price")) {
				// For example, price 12.5 gives "12.50" and, with yuanRate 5.38, 12.5 * 5.38 = 67.25,
				// shown as "67.25".
				df =new DecimalFormat("0.00"); 
				
				Double d;
				d = data.optDouble("price");
				// The first amount is the raw price and the second is price times yuanRate; both
				// use the two-decimal format.
				price.setText(getResources().getString(R.string.meiyuan)+df.format(d)+"\t\t"+"("+getResources().getString(R.string.USD)+df.format(d*yuanRate)+")");
			}
			
			if (data.has("goodstype")) {
				about.setText(data.optString("goodstype"));
			}
			// The pager is only built once data is known, because each page reads data's img
			// field.
			initgood_vp();
		}
	}

	/**
	 * 返回商品名称
	 * 
	 * @return
	 */
	public String getProductName() {
		// Reads the displayed text, so it holds the product name only after initData has set it.
		return name.getText().toString();

	}

	private void initgood_vp() {
		good_vp.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// A fixed two pages, and both show the same img URL.
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = View.inflate(getActivity(), R.layout.good_vp_item,
						null);
				ImageView iv = (ImageView) v.findViewById(R.id.vp_iv);

				bitmapUtils.display(iv, MyUtil.setOkUrl(data.optString("img")));
				// The page view is both added to the container and returned as the key, which is
				// why isViewFromObject compares by identity and destroyItem removes the same
				// object.
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoucang:// 收藏
			if (isshoucang) {// 如果已经是收藏

				deleteShoucangHttp();
			} else {
				addShoucangHttp();
			}
			break;
		case R.id.jian:
			// The count never drops below 1.
			if (num > 1) {
				num--;
				tv_num.setText(num + "");
			}
			break;
		case R.id.jia:
			// There is no upper limit on the count.
			num++;
			tv_num.setText(num + "");
			break;
		}
		
	}

	/**
	 * 添加到商品收藏
	 */
	private void addShoucangHttp() {
		// The body is the collectionjson parameter: MyUtil.getJson()'s object plus salesman.sid
		// from preferences and goods.product_id from the host.
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject j = MyUtil.getJson();
		try {
			JSONObject salesman = new JSONObject();
			salesman.put("sid", SPFHelp.getSid(getActivity()));
			j.put("salesman", salesman);
			JSONObject goods = new JSONObject();
			
			goods.put("product_id", ((GoodActivity1)getActivity()).getId());
			j.put("goods", goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("collectionjson", j.toString());
		VolleyHttp.HttpPost(getActivity(), GoodsTest.AddNiceGood,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						// A false status changes nothing and shows no toast; only a failed request
						// shows collection_failure.
						if (MyUtil.getJson(response).optBoolean("status")) {
							shoucang.setImageResource(R.drawable.shoucang);
							isshoucang = true;
							((GoodActivity1) getActivity()).setShoucang(true);
						}
					}

				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						showToast(getResources().getString(R.string.collection_failure));
					}

				}, hm);
	}

	/**
	 * 从商品收藏中删除
	 */
	private void deleteShoucangHttp() {
		// Same body as addShoucangHttp, sent to the delete endpoint.
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject j = MyUtil.getJson();
		try {
			JSONObject salesman = new JSONObject();
			salesman.put("sid", SPFHelp.getSid(getActivity()));
			j.put("salesman", salesman);
			JSONObject goods = new JSONObject();
			goods.put("product_id", ((GoodActivity1)getActivity()).getId());
			j.put("goods", goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("collectionjson", j.toString());
		VolleyHttp.HttpPost(getActivity(), GoodsTest.DeleteNiceGood,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						// On a true status the icon returns to shoucang1 and both the local and
						// host flags become false.
						if (MyUtil.getJson(response).optBoolean("status")) {
							shoucang.setImageResource(R.drawable.shoucang1);
							isshoucang = false;
							((GoodActivity1) getActivity()).setShoucang(false);
						}
					}

				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						showToast(getResources().getString(R.string.failed_to_cancel));
					}

				}, hm);
	}



	/** 价格换算比例 */
	private double yuanRate =5.38;

	/**
	 * 获取商品数量
	 * @return
	 */
	public int getNum() {
		// Current quantity, at least 1.
		return num;
	}
}
