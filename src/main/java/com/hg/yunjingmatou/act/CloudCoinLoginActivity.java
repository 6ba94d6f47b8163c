/*
 * Logs the user into the cloud-coin service before payment. readAccount fills the fields from the
 * "info" preferences, onClick writes the typed values back there, and loginHttp posts the stored
 * values. Only a res_code of "0000" opens CloudCoinPayActivity with the same order_id and coin.
 * Any other code, or a body that is not JSON, shows a failure toast.
 */
package com.hg.yunjingmatou.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galrivia.test.interf.CloudCoinTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseLoginActivity;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCoinLoginActivity extends BaseLoginActivity implements View.OnClickListener {
	private EditText et_name,et_pd;
	private double coin;
	private String order_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cloudcoinlogin);
		initBack();
		order_id=getIntent().getExtras().getString("order_id");
		coin=getIntent().getExtras().getDouble("coin");
		Log.i("user12", "------"+order_id+"---"+coin);
		et_name=(EditText) findViewById(R.id.name);
		et_pd=(EditText) findViewById(R.id.pd);
		findViewById(R.id.login).setOnClickListener(this);
		readAccount();
	}
	public void readAccount() {
		// The "info" preferences carry the credentials between steps: they are read here, written
		// in onClick and read again in loginHttp.
		SharedPreferences sp=getSharedPreferences("info", Activity.MODE_PRIVATE);
		String name=sp.getString("user_id","");
		String pd=sp.getString("pwd","");
		et_name.setText(name);
		et_pd.setText(pd);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.login:
				final String name=et_name.getText().toString().trim();
				String pd=et_pd.getText().toString().trim();
				// The values are saved before the empty checks, so empty input also overwrites
				// what was stored.
				SharedPreferences sp=getSharedPreferences("info",Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed=sp.edit();
				ed.putString("user_id",name);
				ed.putString("pwd",pd);
				ed.commit();
				// The account is checked first, so when both fields are empty only the account
				// message is shown.
				if(TextUtils.isEmpty(name)) {
					showToast(getResources().getString(R.string.account_cannot_be_empty));
					return;
				}
				if(TextUtils.isEmpty(pd)) {
					showToast(getResources().getString(R.string.password_cannot_be_empty));
					return;
				}
				loginHttp();
				break;
			default:
				break;
		}
	}
	private void loginHttp(){
		HashMap<String,String> map=new HashMap<>();
		SharedPreferences sp=getSharedPreferences("info",Activity.MODE_PRIVATE);
		// The request reads the values back from preferences rather than from the fields; they
		// match because commit in onClick is synchronous.
		map.put("user_id",sp.getString("user_id",""));
		map.put("pwd",sp.getString("pwd",""));
		Log.i("user124", "--------"+sp.getString("user_id",""));
		VolleyHttp.HttpPost(this, CloudCoinTest.CLOUDCOINLOGIN, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String response) {
				Log.i("user11", "------"+response);
				try {
					JSONObject j=new JSONObject(response);
					j.optString("reg_id");
					j.optString("work_code");
					String res_code=j.optString("res_code");
					j.optString("user_id");
					j.optString("user_name");
					j.optString("trans_date");
					j.optString("trans_msg");
					j.optString("trans_key");
					// Success passes order_id and coin on, and finish drops this screen from the
					// back stack.
					if(res_code.equals("0000")){
						Intent intent=new Intent(CloudCoinLoginActivity.this,CloudCoinPayActivity.class);
						Bundle bundle=new Bundle();
						bundle.putDouble("coin",coin);
						bundle.putString("order_id",order_id);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}else{
						showToast("登录失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("登录失败！");
				}
			}
		},map);
	}
}
