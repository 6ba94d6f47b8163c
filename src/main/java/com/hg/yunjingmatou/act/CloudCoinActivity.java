/*
 * Shows the coin amount passed in for an order and forwards that order and amount to the
 * cloud-coin login screen.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;

public class CloudCoinActivity extends BaseActivity implements View.OnClickListener{
	private String order_id;
	private double coin;
	private TextView zongji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cloudcoin);
		initBack();
		// Expects the launching Intent to carry order_id and coin; getDouble yields 0.0 when coin
		// is absent.
		order_id=getIntent().getExtras().getString("order_id");
		coin=getIntent().getExtras().getDouble("coin");
		Log.i("user", "------"+order_id+"---"+coin);
		zongji=(TextView) findViewById(R.id.zongji);
		// The label is shown followed by the raw double, so an amount of 12 appears as 12.0.
		zongji.setText(getResources().getString(R.string.yunbi)+coin);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
     switch (v.getId()){
		 case R.id.login:
			Intent intent=new Intent(CloudCoinActivity.this, CloudCoinLoginActivity.class);
			Bundle bundle=new Bundle();
			bundle.putDouble("coin",coin);
			bundle.putString("order_id",order_id);
			intent.putExtras(bundle);
			startActivity(intent);
			 // Finishing here removes this screen, so going back from the login screen does not
			 // return to it.
			 finish();
			break;
	 }
	}
}
