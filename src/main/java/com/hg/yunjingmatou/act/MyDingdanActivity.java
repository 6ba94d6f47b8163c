/*
 * Fetches the user's orders and shows them in five swipeable tabs: all orders, then orders waiting
 * for payment, shipping, receipt and review. getDataHttp posts the login token and, on success,
 * caches the raw response and hands it to upDateData. upDateData sorts each order into buckets by
 * orderStatus and rebinds the five MyLvAdapter instances. Each pager page is a ListView bound to
 * the adapter at the same index. A row tap opens DingdanAboutActivity, and a return with result
 * code 0 triggers a fresh fetch.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.base.MyApplication;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.PagerSlidingTabStrip;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDingdanActivity extends BaseActivity implements View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private String[] titles;
	private ViewPager vp;
	private MyVpAdapter adapter;
	/**
	 * One list adapter per tab, in the same order as titles: 0 all, 1 unpaid, 2 unshipped, 3
	 * unreceived, 4 unassessed.
	 */
	private MyLvAdapter[] adpts = new MyLvAdapter[5];
	private BitmapUtils bitmapUtils;
	private MyApplication app;
	private DecimalFormat df;
	/**
	 * data holds every order and data2 to data5 hold the status buckets. All five stay null until
	 * the first successful response.
	 */
	private ArrayList<JSONObject> data;
	private ArrayList<JSONObject> data2;
	private ArrayList<JSONObject> data3;
	private ArrayList<JSONObject> data4;
	private ArrayList<JSONObject> data5;
	/**
	 * Holds the five buckets in tab order so that index i feeds adpts[i].
	 */
	private ArrayList<ArrayList<JSONObject>> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mydingdan);
		initBack();
		app = (MyApplication) getApplication();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		initView();
		initData();
	}

	/**
	 * 初始化网络请求
	 */
	private void initData() {
		showProgressDialog();
		getDataHttp();
	}

	private void getDataHttp() {
		// Requests page 1 with a page size of 100 in a single call; no later pages are requested.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(this));
		hm.put("pageindex", "1");
		hm.put("pagesize", "100");
		VolleyHttp.HttpPost(this, OrdersTest.QUERYORDER, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				Log.i("user", ""+response);
				JSONObject json = MyUtil.getJson(response);
				// On success the raw JSON is stored under "mydingdan" in the user-info preferences
				// before it is parsed.
				if (json.optBoolean("status")) {
					SPFHelp.getUserInfo(MyDingdanActivity.this).edit().putString("mydingdan", response).commit();
					upDateData(response);
				}else {
					// Code "800" sends the user to LoginActivity, sets isLogin to false and wipes
					// all user-info preferences. Any other failure code only closes the dialog.
					if (json.optString("code").equals("800")) {
						showToast(getResources().getString(R.string.please_re_login));
						Intent loginIntent = new Intent(MyDingdanActivity.this,LoginActivity.class);
						startActivity(loginIntent);
						SPFHelp.getConfig(MyDingdanActivity.this).edit().putBoolean("isLogin", false).commit();
						SPFHelp.getUserInfo(MyDingdanActivity.this).edit().clear().commit();
					}
				}
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {
			
			@Override
			public void doError(VolleyError error) {
				showToast(getResources().getString(R.string.network_problems));
				overProgressDialog();
			}
		}, hm);
	}

	private void upDateData(String response) {
		 data = new ArrayList<JSONObject>();
		 data2 = new ArrayList<JSONObject>();
		 data3 = new ArrayList<JSONObject>();
		 data4 = new ArrayList<JSONObject>();
		 data5 = new ArrayList<JSONObject>();
		// Every order goes into data. Only the four listed statuses are also bucketed, so an order
		// with status "completed" or "invalid" appears only on the first tab. Example: statuses
		// unpaid, completed, unpaid give data 3 entries and data2 2 entries.
		JSONArray array = MyUtil.getJson(response).optJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			data.add(json);
			String status = json.optString("orderStatus");
			if (status.equals("unshipped")) {
				data3.add(json);
			}else if (status.equals("unpaid")) {
				data2.add(json);
			}else if (status.equals("unreceived")) {
				data4.add(json);
			}else if (status.equals("unassessed")) {
				data5.add(json);
			}
		}
		// initView filled lists with the references that were null at that time. It is cleared and
		// refilled so that it points at the new ArrayLists.
		lists.clear();
		
		lists.add(data);
		lists.add(data2);
		lists.add(data3);
		lists.add(data4);
		lists.add(data5);
		for (int i = 0; i < 5; i++) {
			// setAl filters the bucket again through deleteNull. After that the list, the pager
			// and the tab strip are each told to redraw.
			adpts[i].setAl(lists.get(i));
			adpts[i].notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			tabs.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		titles = new String[] {
				getResources().getString(R.string.whole),
				getResources().getString(R.string.stay_pay),
				getResources().getString(R.string.to_be_shipped),
				getResources().getString(R.string.receipt_of_goods),
				getResources().getString(R.string.to_be_evaluated)
				
		};
		// data to data5 are still null here, so every adapter starts with a null list and reports
		// zero rows until upDateData runs.
		lists = new ArrayList<ArrayList<JSONObject>>();
		
		lists.add(data);
		lists.add(data2);
		lists.add(data3);
		lists.add(data4);
		lists.add(data5);
		for (int i = 0; i < 5; i++) {
			adpts[i] = new MyLvAdapter(lists.get(i));
		}
		vp = (ViewPager) findViewById(R.id.vp);
		vp.setPageMargin(20);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		adapter = new MyVpAdapter();
		vp.setAdapter(adapter);
		// The tab strip reads its page count and titles from the pager's adapter, so setAdapter
		// has to run before setViewPager.
		tabs.setViewPager(vp);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is Activity.RESULT_CANCELED, which is also what a plain back press
		// returns. Coming back from the order detail screen in either way reloads the list.
		if (resultCode==0) {
			getDataHttp();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pager with five fixed pages. Each page's root view is itself the key object, so
	 * isViewFromObject compares identity and destroyItem removes that view.
	 */
	class MyVpAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			View v = View.inflate(MyDingdanActivity.this, R.layout.mydingdan_item, null);
			ListView lv = (ListView) v.findViewById(R.id.lv);
			// Pages are inflated again when recreated, but they bind to the long-lived adapters,
			// so the loaded data survives paging.
			lv.setAdapter(adpts[position]);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(MyDingdanActivity.this,
							DingdanAboutActivity.class);
					// The tapped order's JSON text is passed as the "data" extra. Request code 0
					// routes the return to onActivityResult.
					i.putExtra("data", parent.getItemAtPosition(position).toString());
					startActivityForResult(i, 0);
				}
			});
			container.addView(v);
			return v;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	class MyLvAdapter extends BaseAdapter {
		private ArrayList<JSONObject> al;
		
		/**
		 * Returns a new list that keeps only orders whose "orderItemSet" has an object at index 0.
		 * A null input gives null, which getCount reports as zero rows.
		 */
		public ArrayList<JSONObject> deleteNull(ArrayList<JSONObject> list) {
			ArrayList<JSONObject> al;
			if (list==null) {
				 al = null;
			}else {
				al = new ArrayList<JSONObject>();
				for (int i = 0; i < list.size(); i++) {
					JSONObject order = list.get(i);
					JSONArray items = order.optJSONArray("orderItemSet");
					JSONObject firstItem = items.optJSONObject(0);
					if (firstItem!=null) {
						al.add(list.get(i));
					}}
			}
			return al;
		}
		

		public MyLvAdapter(ArrayList<JSONObject> list) {
			al = deleteNull(list);
			
		}

		public void setAl(ArrayList<JSONObject> al) {
			this.al = deleteNull(al);
			System.out.println(al);
		}

		@Override
		public int getCount() {
			return al==null ? 0:al.size();
		}

		@Override
		public Object getItem(int position) {
			return al.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh ;
			if (convertView==null) {
				convertView = View.inflate(MyDingdanActivity.this, R.layout.mydingdan_item_item, null);
				vh = new ViewHolder();
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				vh.about = (TextView) convertView.findViewById(R.id.about);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				vh.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			JSONObject order = al.get(position);
			JSONArray items = order.optJSONArray("orderItemSet");
			// Only the first item of an order is shown. The goods name then overwrites the item
			// name set one line earlier.
			JSONObject item = items.optJSONObject(0);
			if (item!=null) {
			vh.about.setText(item.optString("name"));
			JSONObject goods = item.optJSONObject("goods");
			bitmapUtils.display(vh.icon, MyUtil.setOkUrl(goods.optString("img")));
			vh.about.setText(goods.optString("name"));
			}
			df=new DecimalFormat("0.00");
			Double totalAmount = order.optDouble("totalAmount");
			// Shows totalAmount and totalAmount multiplied by app.getUSD(), both with two
			// decimals. Example: 20 and 0.25 give "20.00" and "(…5.00)".
			vh.price.setText(getResources().getString(R.string.meiyuan)+df.format(totalAmount)+"("+getResources().getString(R.string.USD)+df.format(totalAmount*app.getUSD())+")");
			String status = order.optString("orderStatus");
			// The label mirrors the tab buckets plus "invalid" and "completed". Those two labels
			// can only show on the first tab because upDateData never buckets them.
			if (status.equals("unshipped")) {
				vh.state.setText(getResources().getString(R.string.to_be_shipped));
				System.out.println(order.toString());
			}else if (status.equals("unpaid")) {
				vh.state.setText(getResources().getString(R.string.stay_pay));
			}else if (status.equals("unreceived")) {
				vh.state.setText(getResources().getString(R.string.receipt_of_goods));
			}else if (status.equals("unassessed")) {
				vh.state.setText(getResources().getString(R.string.to_be_evaluated));
			}else if (status.equals("invalid")) {
				vh.state.setText(getResources().getString(R.string.already_cancelled));
			}else if (status.equals("completed")) {
				vh.state.setText(getResources().getString(R.string.already_complete));
			}
			
			
			
			return convertView;
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView about;
		TextView price;
		TextView state;
	}
}
