/*
 * Shows the user's cloud coin balance and pays an order with it. onCreate reads the order id and
 * amount from the launching intent, starts a balance query whose reply fills the account and
 * balance labels, and wires the pay and exit buttons. Pay posts the user id, order id and amount,
 * and on result code "0000" opens the order list and closes this screen. statusHttp polls the
 * order status and, once it matches, records the payment through PayOkHttp. These requests share
 * order_id and coin, which onCreate must set before any of them sends those values.
 */
package com.hg.yunjingmatou.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.CloudCoinTest;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.Constants;
import com.hg.yunjingmatou.http.OkHttpClientManager;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCoinPayActivity extends BaseActivity implements View.OnClickListener{
    
	private Button pay;
	private TextView coinuser;
	private TextView coinmoney;
	private TextView zongji;
	private String order_id;
	/**
	 * Amount to pay, read from the intent extra "coin" and sent both as the coin amount and as the
	 * payment fee.
	 */
	private double coin;
	/**
	 * Two-decimal pattern for the balance label, so 12.5 is shown as 12.50.
	 */
	private DecimalFormat df;
	private TextView exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cloudcoinpay);
		initBack();
		
		// The reply handler uses coinuser, coinmoney and df, which are assigned further down, so
		// it depends on the answer arriving after onCreate returns.
		queryCloudCoinHttp();
		// getExtras() must not be null, so the launching intent has to carry the "order_id" and
		// "coin" extras.
		order_id = getIntent().getExtras().getString("order_id");
		// A missing "coin" extra reads as 0.0.
		coin = getIntent().getExtras().getDouble("coin");
		Log.i("user13", "------"+order_id+"---"+coin);
		zongji = (TextView) findViewById(R.id.zongji);
		zongji.setText(getResources().getString(R.string.yunbi)+coin);
		coinuser = (TextView) findViewById(R.id.coinuser);
		coinmoney = (TextView) findViewById(R.id.coinmoney);
		df = new DecimalFormat("0.00");
		
		
        
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			cloudCoinPayHttp();
			
			break;
		case R.id.exit:
			// Exit leaves without paying: it opens the order list and closes this screen.
			Intent intent = new Intent(this,MyDingdanActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}
	  
	// Polls the order status every 3 seconds until it reports "unshipped"
	private void statusHttp() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", order_id);
		
		OkHttp().post(Constants.WAI_WebName1, 1, map, new OkHttpClientManager.HttpCallback() {
			
			@Override
			public void onSuccess(String result, int code) {
				 try {
					JSONObject j = new JSONObject(result);
					Log.i("user33","-------"+result);
					// optString returns "" for a missing key, so a reply without "result" counts
					// as not yet matched and schedules another poll.
					if(j.optString("result").equals("unshipped")){
						Log.i("user11","---------"+j);

					Log.i("user22","---------");

					showToast("支付成功！");
					Log.i("user33","---------");

					// Records the payment with the order service once the status has changed.
					PayOkHttp();
					Log.i("user44","---------");

					Log.i("user55","---------");

				 }else{
					    // Each retry builds a new one-shot Timer whose thread calls statusHttp
					    // again 3000 ms later. Polling ends once the status matches, the request
					    // fails or the reply is not JSON.
					    TimerTask task = new TimerTask(){
					        public void run(){
					        	statusHttp();
					        }
					    };
					    Timer timer = new Timer();
					    timer.schedule(task, 3000);

				 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart(int code) {
				
			}
			
			@Override
			public void onFailure(int code) {
				Log.i("aaaa", "----支付失败");
			}
		});
		
	}

	private void queryCloudCoinHttp() {
		HashMap<String, String> hm = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// If no user id is stored, an empty string is sent.
		hm.put("user_id", sp.getString("user_id", ""));
		Log.i("bbbbbb", "-------"+sp.getString("user_id", ""));
		VolleyHttp.HttpPost(this, CloudCoinTest.QUERYCLOUDCOIN, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				try {
					JSONObject j = new JSONObject(response);
					String reg_id = j.optString("reg_id");
					String res_code = j.optString("res_code");
					Log.i("user", "---------"+res_code);
					String user_id = j.optString("user_id");
					String cur_coin = j.optString("cur_coin");
					String trans_date = j.optString("trans_date");
					String trans_msg = j.optString("trans_msg");
					String trans_key = j.optString("trans_key");
					// Only the success code "0000" fills the labels; any other code shows a
					// failure toast.
					if(res_code.equals("0000")){
						coinuser.setText(user_id);
						// cur_coin is parsed as a double and formatted with two decimals, so "7.5"
						// appears as 7.50 after the yunbi prefix.
						Double d = Double.valueOf(cur_coin);
						coinmoney.setText(getResources().getString(R.string.yunbi)+df.format(d));
					}else{
						showToast("查询失败！");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, hm);
	}
	
	private void cloudCoinPayHttp() {
		// The dialog is closed in both onSuccess and onFailure, so every reply path hides it.
		showProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		map.put("user_id", sp.getString("user_id", ""));
		map.put("order_id", order_id);
		// The double is sent as text, so an amount of 10 is sent as "10.0".
		map.put("coin", coin+"");
		Log.i("user", "-------"+sp.getString("user_id", "")+"\n"+order_id);
		OkHttp().post(Constants.WAI_WebName, 1, map, new OkHttpClientManager.HttpCallback() {
			
			@Override
			public void onSuccess(String result, int code) {
				overProgressDialog();
				try {
					
					JSONObject j = new JSONObject(result);
					String reg_id = j.optString("reg_id");
					String res_code = j.optString("res_code");
					String user_id = j.optString("user_id");
					String re_order_id = j.optString("re_order_id");
					String re_coin = j.optString("re_coin");
					String trans_date = j.optString("trans_date");
					String trans_msg = j.optString("trans_msg");
					String trans_key = j.optString("trans_key");
					Log.i("user", "-------"+reg_id);
					Log.i("user", "-------"+res_code);
					// Only "0000" counts as paid. The order list then opens and this screen
					// finishes, so Back does not return to it.
					if(res_code.equals("0000")){
						showToast("支付成功！");

						Intent intent = new Intent(CloudCoinPayActivity.this,MyDingdanActivity.class);
						startActivity(intent);
						
						finish();
                  
					}else{
						showToast("支付失败！");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON also shows the failure toast.
					showToast("支付失败！");
				}
			}
			
			@Override
			public void onStart(int code) {
				
			}
			
			@Override
			public void onFailure(int code) {
				Log.i("aaaa", "----支付失败");
				overProgressDialog();
				showToast("支付失败！");
			}
		});
	}
	
	private void PayOkHttp() {
		HashMap<String, String> hm = new HashMap<String, String>();
		// The login token is sent as its own form field, and the order details go as one JSON
		// string under "orderString".
		hm.put("logintoken", SPFHelp.getToken(this));
		JSONObject j = new JSONObject();
		try {
			j.put("id", order_id);
			// paymentFee is the same amount that was paid in coins.
			j.put("paymentFee", coin);
			j.put("paymentConfigName", "云币支付");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("orderString", j.toString());
		VolleyHttp.HttpPost(CloudCoinPayActivity.this, OrdersTest.ORDER_PAYORDER, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				// The reply body is not checked: any response opens the order list, but this
				// screen stays open.
				Log.i("user44","-----"+response);

				Intent intent = new Intent(CloudCoinPayActivity.this,MyDingdanActivity.class);
				startActivity(intent);
			}
		},new VolleyHttp.doErrorListener() {
			
			@Override
			public void doError(VolleyError error) {
				// Errors are only logged, and the user sees no message.
				Log.i("error55","---------");
			}
		}, hm);
	}
}
