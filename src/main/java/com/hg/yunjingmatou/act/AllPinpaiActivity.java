package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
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
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 全部品牌: the brands of brand_list_sort_abcd in server order, grouped by letter. The first brand
 * of each letter shows the letter above it. A brand opens its goods (SousuoFenleiPinpaiActivity).
 */
public class AllPinpaiActivity extends BaseActivity {
	private BitmapUtils bitmaputils;
	private MyAdapter adapter;
	/** All brands, one row each. */
	private ArrayList<JSONObject> brands = new ArrayList<JSONObject>();
	/** The letter shown above the row, or null inside a letter group. */
	private ArrayList<String> letters = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_pinpai);
		initBack();
		bitmaputils = BitmapHelp.getBitmapUtils(this);
		ListView lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(AllPinpaiActivity.this, SousuoFenleiPinpaiActivity.class);
				i.putExtra("name", brands.get(position).optString("productname"));
				startActivity(i);
			}
		});
		getDataHttp();
	}

	private void getDataHttp() {
		showProressDialog();
		VolleyHttp.HttpGet(this, GoodsTest.goodstype_list_sort_abcd, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject j = MyUtil.getJson(response);
				if (j.optBoolean("status")) {
					brands.clear();
					letters.clear();
					for (JSONObject group : MyUtil.jsonToList(j.optJSONArray("data"))) {
						String letter = group.optString("letter");
						for (JSONObject brand : MyUtil.jsonToList(group.optJSONArray("list"))) {
							brands.add(brand);
							letters.add(letter);
							letter = null;
						}
					}
					adapter.notifyDataSetChanged();
				}
				overProressDialog();
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				overProressDialog();
				showToast(getResources().getString(R.string.network_problems));
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(AllPinpaiActivity.this, R.layout.pinpai_item, null);
				vh.letter = (TextView) convertView.findViewById(R.id.tv);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String letter = letters.get(position);
			vh.letter.setVisibility(letter == null ? View.GONE : View.VISIBLE);
			vh.letter.setText(letter);
			JSONObject j = brands.get(position);
			bitmaputils.display(vh.iv, MyUtil.setOkUrl(j.optString("imagepath")));
			vh.name.setText(j.optString("productname"));
			return convertView;
		}
	}

	class ViewHolder {
		TextView letter;
		ImageView iv;
		TextView name;
	}
}
