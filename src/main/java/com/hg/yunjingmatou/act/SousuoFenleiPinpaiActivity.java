package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

/**
 * Goods of one category or brand: the "name" extra is the title and is posted to goods_search
 * as the field "name". The list, the goods page and its result work as in SousuoActivity.
 */
public class SousuoFenleiPinpaiActivity extends SousuoActivity {
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchHttp("name", name);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.act_sousuo_fenlei_pinpai);
		initBack();
		name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.title)).setText(name);
	}
}
