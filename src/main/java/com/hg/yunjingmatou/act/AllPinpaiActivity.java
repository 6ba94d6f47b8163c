/*
 * Loads a letter-sorted brand list with one GET through JsonListAdapter and shows it in one
 * ListView. rows flattens the reply's letter groups into a single brand list and fills the
 * parallel letters list at the same time, so getView reads both by the same position. Tapping a
 * row starts SousuoFenleiPinpaiActivity with the brand's productname as its "name" extra.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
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
	/** The letter shown above the row, or null inside a letter group. */
	private ArrayList<String> letters = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_pinpai);
		initBack();
		bitmaputils = BitmapHelp.getBitmapUtils(this);
		ListView lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(AllPinpaiActivity.this, SousuoFenleiPinpaiActivity.class);
				i.putExtra("name", adapter.data.get(position).optString("productname"));
				startActivity(i);
			}
		});
		// Null params makes load send a GET, and the progress dialog stays up until the reply or
		// the error arrives.
		adapter.load(GoodsTest.goodstype_list_sort_abcd, null);
	}

	class MyAdapter extends JsonListAdapter {

		MyAdapter(BaseActivity activity) {
			super(activity);
		}

		/** All brands, one row each, in the order of their letter groups. */
		@Override
		protected ArrayList<JSONObject> rows(JSONObject reply) {
			ArrayList<JSONObject> brands = new ArrayList<JSONObject>();
			// letters must match the returned list index for index, so it is rebuilt from scratch
			// here; rows runs only for a reply whose status is true, so a failed load keeps both
			// old lists.
			letters.clear();
			for (JSONObject group : MyUtil.jsonToList(reply.optJSONArray("data"))) {
				String letter = group.optString("letter");
				for (JSONObject brand : MyUtil.jsonToList(group.optJSONArray("list"))) {
					brands.add(brand);
					letters.add(letter);
					// Only a group's first brand keeps the letter: groups A:[b1,b2] and B:[b3]
					// give letters A, null, B. A group with an empty list adds no row, so its
					// letter never shows.
					letter = null;
				}
			}
			return brands;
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
			// Visibility is set on every bind because a recycled view may come from a header row;
			// a null letter hides the header.
			vh.letter.setVisibility(letter == null ? View.GONE : View.VISIBLE);
			vh.letter.setText(letter);
			JSONObject j = data.get(position);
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
