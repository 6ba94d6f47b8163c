package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 搜索: posts the keyword to goods_search and lists the goods found. A row opens the goods page;
 * its "go to cart" result (item 0) is handed back to the caller, as the favourites list does.
 * SousuoFenleiPinpaiActivity reuses the list and the request with the field "name".
 */
public class SousuoActivity extends BaseActivity {
	private EditText et;
	private BitmapUtils bitmaputils;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initList();
	}

	/** Sets the layout and the search bar. */
	protected void initView() {
		setContentView(R.layout.act_sousuo);
		initBack();
		et = (EditText) findViewById(R.id.et);
		findViewById(R.id.sousuo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = et.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showToast(getResources().getString(R.string.act6_keyword_empty));
					return;
				}
				HideKeyboard(et);
				searchHttp("keyword", keyword);
			}
		});
	}

	private void initList() {
		bitmaputils = BitmapHelp.getBitmapUtils(this);
		ListView lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(SousuoActivity.this, GoodActivity1.class);
				i.putExtra("id", adapter.data.get(position).optString("product_id"));
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Item 0 means "go to cart": pass the intent on so the home page switches to the cart.
		if (requestCode == 0 && i != null && i.getIntExtra("item", 3) == 0) {
			setResult(0, i);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, i);
	}

	/** Posts goods_search with one form field (keyword or name) and shows the goods found. */
	protected void searchHttp(String field, String value) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(field, value);
		adapter.load(GoodsTest.goods_search, hm);
	}

	class MyAdapter extends JsonListAdapter {
		private DecimalFormat df = new DecimalFormat("0.00");

		MyAdapter(BaseActivity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(SousuoActivity.this, R.layout.sousuo_item, null);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			JSONObject j = data.get(position);
			bitmaputils.display(vh.iv, MyUtil.setOkUrl(j.optString("productimg")));
			vh.name.setText(j.optString("productname"));
			vh.price.setText(getResources().getString(R.string.meiyuan)
					+ df.format(j.optDouble("productprice")));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView name;
		TextView price;
	}
}
