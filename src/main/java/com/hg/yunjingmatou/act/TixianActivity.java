package com.hg.yunjingmatou.act;

import android.os.Bundle;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;

/**
 * 提现: opened from the account screen. No server path exists for it, so it is only the titled
 * screen with back.
 */
public class TixianActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tixian);
		initBack();
	}
}
