/*
 * Shows an order confirmation screen built from a JSON payload passed in the launching intent. The
 * screen lists the totals, delivery fee and method, order number, creation time and the order
 * items, and each amount also gets a second figure scaled by the application's USD rate. A default
 * receiver address is picked from the payload and saved to user preferences, and the address panel
 * is always drawn from that stored string. Pressing pay posts the shipping details and the chosen
 * payment method to the order-update endpoint, and a success moves on to the screen for that
 * method. A PayPal service runs from onCreate until onDestroy.
 */
package com.hg.yunjingmatou.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.base.MyApplication;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.TeamListView;
import com.lidroid.xutils.BitmapUtils;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerendingdanActivity extends BaseActivity implements View.OnClickListener {
	private TeamListView lv;
	private ImageView ccpay;
	private ImageView xxpay;
	private TextView zongji;
	private TextView heji;
	private TextView time;
	private TextView dingdanhao;
	private JSONObject json;
	private BitmapUtils bitmapUtils;
	private ArrayList<JSONObject> address_list;
	private MyAdapter adapter;
	/**
	 * Selected payment method code, 0 until the second option row sets 2; submitHttp and pay
	 * branch on these values.
	 */
	private int zhifu = 0;
	private ArrayList<JSONObject> data;
	private View hasAddress;
//	收货人地址
	private TextView nameAddphone;
	private TextView address;
	private TextView adrcode;
//	配送方式
	private TextView peisong;
	/**
	 * Read with optDouble, so a missing totalAmount becomes NaN rather than throwing.
	 */
	private double totalprice;
	private TextView num;
	private MyApplication app;
	private double goodyunfei;
	private TextView yunfei;
	private DecimalFormat df;
	private JSONObject order;
	private JSONObject address_default;//默认收货地址
	private View ll_noAddress;
	private boolean isAddress;
//	PayPal 支付相关
	 private static PayPalConfiguration config = new PayPalConfiguration()
	            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
	            .clientId("YOUR_PAYPAL_CLIENT_ID")
	            ;
	/**
	 * Order matters here: the default address is saved to preferences before initAddress reads it.
	 * If no receiver has isDefault set, whatever address was stored earlier is shown instead.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_querendingdan);
		initBack();

		app = (MyApplication) getApplication();
		// The payload must contain an "order" object, because its toString is called below without
		// a null check.
		json = MyUtil.getJson(getIntent().getStringExtra("data"));
		order = json.optJSONObject("order");
		Log.i("user110", "-------"+order);
		address_list = MyUtil.jsonToList(json.optJSONArray("receiverlist"));
		getDefaultAddr();
		
		System.out.println("order:"+order.toString());
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		ll_noAddress = findViewById(R.id.ll_noAddress);
		hasAddress = findViewById(R.id.ll_hasAddress);
		heji = (TextView) findViewById(R.id.heji);
		zongji = (TextView) findViewById(R.id.zongji);
		yunfei = (TextView) findViewById(R.id.yunfei);
		peisong = (TextView) findViewById(R.id.peisong);
		totalprice = order.optDouble("totalAmount");
		goodyunfei = order.optDouble("deliveryFee");
		// Each amount shows the local value plus a USD figure equal to amount times the app's
		// rate, e.g. a total of 100 at a rate of 0.15 gives a second figure of 15.
		zongji.setText(getResources().getString(R.string.meiyuan)+MyUtil.saveLastTwoNum(totalprice)+"("+getResources().getString(R.string.USD)+MyUtil.saveLastTwoNum((totalprice)*app.getUSD().doubleValue())+")");
		heji.setText(getResources().getString(R.string.meiyuan)+MyUtil.saveLastTwoNum(totalprice)+"("+getResources().getString(R.string.USD)+MyUtil.saveLastTwoNum(totalprice*app.getUSD().doubleValue())+")");
		yunfei.setText(getResources().getString(R.string.meiyuan)+MyUtil.saveLastTwoNum(goodyunfei)+"("+getResources().getString(R.string.USD)+MyUtil.saveLastTwoNum((goodyunfei)*app.getUSD().doubleValue())+")");
		// getString throws when deliveryTypeName is absent; the exception is caught, so the label
		// keeps its layout text.
		try {
			peisong.setText(order.getString("deliveryTypeName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dingdanhao = (TextView) findViewById(R.id.dingdanhao);
		time = (TextView) findViewById(R.id.time);
		time.setText(order.optString("createDate"));
		dingdanhao.setText(order.optString("orderSn"));
		// These order items back MyAdapter, one row each.
		data =MyUtil.jsonToList(order.optJSONArray("orderItemSet"));
		ccpay = (ImageView) findViewById(R.id.ccpay);
		xxpay = (ImageView) findViewById(R.id.xxpay);
		findViewById(R.id.ll_ccpay).setOnClickListener(this);
		findViewById(R.id.ll_xxpay).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.fl_address).setOnClickListener(this);
		initAddress();
		lv = (TeamListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		//PP支付
		config.acceptCreditCards(false);
		// The service is started with the configuration and is stopped again in onDestroy.
		Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
	}
	@Override
	public void onDestroy() {
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }
	/**
	 * On RESULT_OK with a confirmation extra, logs the confirmation indented by 4, shows a toast
	 * and reports the payment through PayOkHttp. Cancelled and invalid-extras results are only
	 * logged.
	 */
	protected void onActivityResult1(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                    // Show to the user that their payment completed.
                    Toast.makeText(getApplicationContext(), "PayPal已接收支付信息", Toast.LENGTH_LONG).show();
                    PayOkHttp();
                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }
	/**挑出默认的地址存起来**/
	private void getDefaultAddr() {
		for (int i = 0; i < address_list.size(); i++) {
	       JSONObject j=address_list.get(i);
	       if(j.optBoolean("isDefault")){
	    	   address_default=j;
	    	   SPFHelp.getUserInfo(getApplicationContext()).edit().putString("address", address_default.toString()).commit();
	    	   break;
		}
	 }
		
	}
	/** 初始地址 **/
	private void initAddress() {
		String address = SPFHelp.getUserInfo(this).getString("address", "");
		if (TextUtils.isEmpty(address)) {
			ll_noAddress.setVisibility(View.VISIBLE);
			hasAddress.setVisibility(View.GONE);
			isAddress = false;

		} else {
			ll_noAddress.setVisibility(View.GONE);
			hasAddress.setVisibility(View.VISIBLE);
			isAddress = true;
			updateAddress(MyUtil.getJson(address));
		}

	}

	/**
	 * Missing keys come back from optString as empty strings, e.g. name "A" with phone "1" shows
	 * "A 1".
	 */
	private void updateAddress(JSONObject data) {
		nameAddphone = (TextView) findViewById(R.id.nameAddphone);
		address = (TextView) findViewById(R.id.address);
		adrcode = (TextView) findViewById(R.id.adrcode);
		// 获取地址
		String phone = data.optString("phone");
		String areaPath = data.optString("areaPath");
		String addr = data.optString("address");
		String name = data.optString("name");
		String zipCode = data.optString("zipCode");
		nameAddphone.setText(name+" "+phone );
		address.setText(getResources().getString(R.string.address)+areaPath+" "+addr);
		adrcode.setText(getResources().getString(R.string.zip_code)+zipCode);
	}
	/**
	 * Renders one row per entry of data and inflates a fresh view on every call instead of reusing
	 * convertView.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null list reports zero rows instead of throwing.
			return data == null ? 0 : data.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(QuerendingdanActivity.this, R.layout.querendingdan_item, null);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView type = (TextView) v.findViewById(R.id.type);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView num = (TextView) v.findViewById(R.id.num);
			JSONObject json = data.get(position);
			// Each item needs a "goods" object; optJSONObject returns null otherwise, and the
			// chained call then throws.
			bitmapUtils.display(icon, MyUtil.setOkUrl(json.optJSONObject("goods").optString("img")));
			name.setText(json.optJSONObject("goods").optString("name"));
			// Pattern "0.00" always prints two decimals, e.g. a price of 12.5 shows "12.50", and
			// at a rate of 0.2 the USD figure shows "2.50".
			df = new DecimalFormat("0.00");
			
			double unitPrice = json.optJSONObject("goods").optDouble("price") ;
			price.setText(getResources().getString(R.string.meiyuan)+""+df.format(unitPrice)+"("+getResources().getString(R.string.USD)+""+df.format(app.getUSD().doubleValue()*unitPrice)+")");
			num.setText("x"+json.optInt("quantity"));
			// The type label is filled and made visible only when the item has a "type" key;
			// otherwise it keeps its layout visibility.
			if(json.has("type")){
				type.setText(json.opt("type").toString());
				type.setVisibility(View.VISIBLE);
			}
			if(json.has("type")){
				type.setText(json.opt("type").toString());
				type.setVisibility(View.VISIBLE);
			}
			return v;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			submitHttp();
			break;
		case R.id.fl_address:
			startActivityForResult(new Intent(this,AddressActivity.class),1);
			break;
		case R.id.ll_ccpay://云币支付
			// Swapping both images keeps exactly one payment option marked as selected.
			ccpay.setImageResource(R.drawable.xuanz);
			xxpay.setImageResource(R.drawable.weixuanz);
			zhifu = 0;
			break;
		case R.id.ll_xxpay://线下支付
			ccpay.setImageResource(R.drawable.weixuanz);
			xxpay.setImageResource(R.drawable.xuanz);
			zhifu = 2;
			break;
		}
	}
	
	/**
	 * Sends nothing without a stored address and shows a toast instead. Otherwise it posts
	 * orderString (ship name, area path, phone, address and order id), the payment method label
	 * and the login token. The response's status then decides between calling pay() and handling
	 * the error.
	 */
	private void submitHttp(){
		
		String address = SPFHelp.getUserInfo(this).getString("address", "");
		if (TextUtils.isEmpty(address)) {
			showToast(getResources().getString(R.string.add_receipt_address));
		}else{
			JSONObject address_default = MyUtil.getJson(address);
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("shipName", address_default.optString("name"));
			json.put("shipAreaPath",address_default.optString("areaPath"));
			json.put("shipPhone",address_default.optString("phone"));
			json.put("shipAddress", address_default.optString("address"));
			json.put("id", order.optString("id"));
			if (TextUtils.isEmpty(json.toString())) {
				showToast(getResources().getString(R.string.add_receipt_address));
				return;
			}
			hm.put("orderString", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The method is sent as a fixed Chinese label chosen by zhifu; any other value adds no
		// paymentConfigName.
		if(zhifu == 0){//云币支付
			hm.put("paymentConfigName", "云币支付");
		}else if(zhifu == 2){
			hm.put("paymentConfigName", "线下支付");
		}
		hm.put("logintoken",SPFHelp.getToken(this));
		VolleyHttp.HttpPost(QuerendingdanActivity.this, OrdersTest.DINGDANUPDATE, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String data) {
				Log.i("userllll", "-------"+data);
				JSONObject json = MyUtil.getJson(data);
				if(json.optBoolean("status")){
					pay();
				}else{
					// Code "800" is handled as an expired login. The login screen opens, isLogin
					// is set false and all user info is cleared, including the stored address.
					if(json.optString("code").equals("800")){
						showToast(getResources().getString(R.string.please_re_login));
						Intent intent = new Intent(QuerendingdanActivity.this,LoginActivity.class);
						startActivity(intent);
						SPFHelp.getConfig(QuerendingdanActivity.this).edit().putBoolean("isLogin", false).commit();
						SPFHelp.getUserInfo(QuerendingdanActivity.this).edit().clear().commit();
					}else{
						showToast(json.optString("msg"));
					}
				}
			}
		}, hm);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1){
			initAddress();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * For zhifu 0, opens CloudCoinActivity with coin set to the order's totalAmount and order_id
	 * set to its id, then finishes this screen. For zhifu 2, opens XianxiaPayActivity and leaves
	 * this screen open.
	 */
	private void pay(){
		if(zhifu == 0){
			 Intent intent = new Intent(QuerendingdanActivity.this, CloudCoinActivity.class);
			 Bundle bundle=new Bundle();	
			 bundle.putDouble("coin",order.optDouble("totalAmount"));
			 bundle.putString("order_id",order.optString("id"));
			 Log.i("user0", "-------"+order.optDouble("totalAmount"));
		      Log.i("user1", "-------"+order.optString("orderSn"));
		      intent.putExtras(bundle);	
		startActivityForResult(intent, 0);
		finish();
		}else if(zhifu == 2){
			 Intent intent = new Intent(QuerendingdanActivity.this, XianxiaPayActivity.class);
			 startActivity(intent);
		}
	}
	/**
	 * ppt支付
	 * */
	private void PayOkHttp() {
		// Posts the order id and totalAmount as paymentFee to the pay-order endpoint. The screen
		// finishes on any success response, and errors are dropped silently.
		HashMap<String,String> hashMap=new HashMap<String, String>();
		hashMap.put("logintoken", SPFHelp.getToken(this));
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id", order.optString("id"));//订单id
			jsonObject.put("paymentFee", order.optDouble("totalAmount"));//支付金额

			// paymentConfigName is added only when zhifu equals 1.
			if(zhifu == 1){
				jsonObject.put("paymentConfigName", "银联支付");//支付方式
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hashMap.put("orderString", jsonObject.toString());
		VolleyHttp.HttpPost(QuerendingdanActivity.this, OrdersTest.ORDER_PAYORDER, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String data) {
				System.out.println("----------------" + data);
				finish();
			}
		}, new VolleyHttp.doErrorListener() {
			@Override
			public void doError(VolleyError error) {
			}
		},hashMap);
	}
	/**
	 *paypal支付
	 */
	private void payForPP() {
		// "sale" makes the payment complete immediately.
        PayPalPayment payment = new PayPalPayment(new BigDecimal("0.01"), "USD", "hipster jeans",
                "sale");

        // Hands the payment to PayPal's PaymentActivity and starts it for a result with request
        // code 0.
        Intent intent = new Intent(this, PaymentActivity.class);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        startActivityForResult(intent, 0);
    }
}
