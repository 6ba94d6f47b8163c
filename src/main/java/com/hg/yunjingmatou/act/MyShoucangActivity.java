/*
 * Lists the user's collected goods and lets entries be opened or removed. onCreate fetches the
 * list once into data, which MyAdapter renders as image, name, converted price and a delete
 * button. Delete asks for confirmation through one shared IphoneDialog, then posts the removal and
 * drops the row on success. A row tap opens GoodActivity1. If that screen returns "item" 0, this
 * activity passes the same result on and finishes.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.base.MyApplication;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.lidroid.xutils.BitmapUtils;
import com.wcy.overscroll.OnOverScrollListener;
import com.wcy.overscroll.OverScrollLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShoucangActivity extends BaseActivity {
	private ListView lv;
	private BitmapUtils bitmaputils;
	private DecimalFormat df;
	private MyApplication app;
	private MyAdapter adapter;
	/**
	 * Null until the first successful fetch, which getCount reports as zero rows. Each fetch
	 * replaces the whole list.
	 */
	private ArrayList<JSONObject> data;
	private IphoneDialog iphoneDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myshoucang);
		initBack();
		app = (MyApplication) getApplication();
		bitmaputils = BitmapHelp.getBitmapUtils(this);
		initIphoneDialog();
		initView();
		selectNiceGoodHttp();
		// The over-scroll layout uses a fraction of 0.5, and its four callbacks only write log
		// lines.
		final OverScrollLayout layout = (OverScrollLayout) findViewById(R.id.overscroll);
		layout.setFraction(.5f);
		layout.setOnOverScrollListener(new OnOverScrollListener() {
			private String TAG = "xx";

			@Override
			public void onTopOverScroll() {
				Log.i(TAG, "====onTopOverScroll=======");
			}

			@Override
			public void onLeftOverScroll() {
				Log.i(TAG, "====onLeftOverScroll=======");
			}

			@Override
			public void onRightOverScroll() {
				Log.i(TAG, "====onRightOverScroll=======");
			}

			@Override
			public void onBottomOverScroll() {
				Log.i(TAG, "====onBottomOverScroll=======");
			}
		});
	}

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MyShoucangActivity.this, GoodActivity1.class);
				// The goods id comes from the nested "goods" object of the tapped entry.
				i.putExtra("id", data.get(position).optJSONObject("goods").optString("product_id"));
				startActivityForResult(i, 0);
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		if (requestCode==0 && i!=null) {
			// "item" defaults to 3 when absent. Only 0 forwards the same intent with result code 0
			// and closes this screen, so the result passes through to whoever opened it.
			int item = i.getIntExtra("item", 3);
			if (item==0) {
				setResult(0, i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, i);
	}

	private void selectNiceGoodHttp() {
		showProgressDialog();
		HashMap<String, String> hm = new HashMap<String, String>();
		// The list request sends the stored sid under the key "id".
		hm.put("id", SPFHelp.getSid(this)+"");
		VolleyHttp.HttpPost(this, GoodsTest.SelectNiceGood, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				Log.i("user", "--------"+response);
				JSONObject j = MyUtil.getJson(response);
				System.out.println(response);
				// When status is false the current list and rows are left as they were.
				if (j.optBoolean("status")) {
					data = MyUtil.jsonToList(j.optJSONArray("data"));
					adapter.notifyDataSetChanged();
				}
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {
			
			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				
			}
		}, hm);
	}
	
	private void initIphoneDialog() {
		iphoneDialog = new IphoneDialog(this);
		iphoneDialog.setText(getResources().getString(R.string.do_not_lost),
				getResources().getString(R.string.confirm),
				getResources().getString(android.R.string.cancel));
	}

	private void showIphoneDialog(final int position,final String id) {
		// The listener is replaced on every show, so a confirm acts on the row whose delete button
		// was tapped last.
		iphoneDialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {

			@Override
			public void onOk() {
				deleteShoucangHttp(position,id);
			}
		});
		iphoneDialog.show();
	}
	
	private void deleteShoucangHttp(final int position,String id) {
		showProgressDialog();
		HashMap<String, String> hm = new HashMap<String, String>();
		// Builds {"salesman":{"sid":…},"goods":{"product_id":…}} and sends it as the string
		// parameter "collectionjson".
		JSONObject j = MyUtil.getJson();
		try {
			JSONObject salesman = new JSONObject();
			salesman.put("sid", SPFHelp.getSid(this));
			j.put("salesman", salesman );
			JSONObject goods = new JSONObject();
			goods.put("product_id", id);
			j.put("goods", goods );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("collectionjson", j.toString());
		VolleyHttp.HttpPost(this, GoodsTest.DeleteNiceGood, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				JSONObject j = MyUtil.getJson(response);
				if (j.optBoolean("status")) {
					// Removes the entry at the position captured when the row's delete button was
					// bound, then redraws.
					data.remove(position);
					adapter.notifyDataSetChanged();
				}
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {
			
			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				// The failure toast appears only on a network error. A reply with status false
				// just closes the dialog.
				showToast(getResources().getString(R.string.failed_to_cancel));
				
			}
		}, hm);
		
	}


	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data==null ? 0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MyShoucangActivity.this,
						R.layout.shoucang_item, null);
				vh.iv = (ImageView) convertView.findViewById(R.id.icon);
				vh.about = (TextView) convertView.findViewById(R.id.about);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Name, image and price come from the entry's nested "goods" object under the keys
			// productname, productimg and productprice.
			final JSONObject j = data.get(position).optJSONObject("goods");
			bitmaputils.display(vh.iv, MyUtil.setOkUrl(j.optString("productimg")));
			vh.about.setText(j.optString("productname"));
			// 美元
			df = new DecimalFormat("0.00");
			Double d = j.optDouble("productprice");
			// 乘以 app.getUSD() 折算后的价格
			vh.price.setText(getResources().getString(R.string.meiyuan)+df.format(d)
					+ "("+getResources().getString(R.string.USD)
					+ df.format(d * app.getUSD()) + ")");
			// The click listener is attached again on every getView, so a recycled row always
			// targets the entry now at its position.
			convertView.findViewById(R.id.shanchu).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showIphoneDialog(position,j.optString("product_id"));
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView about;
		TextView price;
	}
}
