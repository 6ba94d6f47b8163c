/*
 * Shows one order passed in as JSON under the "data" extra, reloads it from the server, and lets
 * the user act on it according to its status string. onCreate fills the price fields from the
 * passed order, each written once after the meiyuan string and once, after the USD string,
 * multiplied by app.getUSD(). getDataHttp then replaces status and order_s with the server copy,
 * calls updateStatus to relabel the views, and refills the shared data list that MyAdapter draws.
 * The pay button, the payment icons, the cancel dialog and the address picker all branch on
 * status. Unpaid orders are submitted with the saved address and then routed to a payment screen
 * chosen by zhifu, while a PayPal service runs from onCreate until onDestroy.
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
import android.widget.Button;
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
import com.hg.yunjingmatou.http.VolleyHttp.doErrorListener;
import com.hg.yunjingmatou.http.VolleyHttp.doGetListener;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.hg.yunjingmatou.view.IphoneDialog.OnIphoneListener;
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

/**
 * Every click listener registered in onCreate and updateStatus is this activity, so all taps
 * arrive in onClick.
 */
public class DingdanAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private TeamListView lv;
	private View ll_noAddress;
	private View hasAddress;
	private TextView nameAddphone;
	private TextView address;
	private TextView adrcode;

	private MyApplication app;
	private TextView time;// 下单时间
	private TextView dingdanhao;// 订单号
	private BitmapUtils bitmapUtils;
	/**
	 * Supplies the order id to every request and the totalAmount used in pay() and PayOkHttp; it
	 * is never replaced by the server copy.
	 */
	private JSONObject order;// 上个页面传来的order
	/**
	 * Item rows taken from orderItemSet; null until getDataHttp succeeds, which getCount reports
	 * as zero rows.
	 */
	private ArrayList<JSONObject> data;
	private MyAdapter adapter;
	private TextView heji;// 合计
	private TextView zongji;// 总计
	private double totalprice; // 商品总价格
	private double goodyunfei; // 商品运费
	private DecimalFormat df;
	private ImageView ccpay;// 云币支付
	private ImageView xxpay;// 线下支付
	private Button pay;
	private View ll_wl;// 物流显示
	private TextView peisong;// 配送方式
	private TextView yunfei;// 商品运费
	private boolean isAddress;

	/**
	 * Chosen payment method. 0 is 云币支付 and 2 is 线下支付, and submitHttp and pay() act only on these
	 * two values. PayOkHttp also checks for 1 (银联支付). The method the server recorded sets it too.
	 */
	private int zhifu = 0;
	private View ll_heji;
	private TextView wuliu;
	private TextView orderStatus;
	private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

	// 创建PayPalConfiguration实例,之后需根据需要进行设置
	private static PayPalConfiguration config = new PayPalConfiguration()

			// 使用生产环境
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)

			.clientId(CONFIG_CLIENT_ID);

	/**
	 * Order status, first from the passed order and then from the server copy. optString returns
	 * "" rather than null for a missing key, so the equals calls made on it throughout the class
	 * do not throw.
	 */
	private String status;
	/**
	 * Server copy of the order; null until getDataHttp succeeds, so the evaluate branch in onClick
	 * adds it to the intent only when it has been set.
	 */
	private JSONObject order_s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dingdanabout);
		initBack();
		app = (MyApplication) getApplication();
		// 上个页面传来的order
		order = MyUtil.getJson(getIntent().getStringExtra("data"));
		Log.i("user000", "-------" + order);
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());

		ll_noAddress = findViewById(R.id.ll_noAddress);
		hasAddress = findViewById(R.id.ll_hasAddress);
		nameAddphone = (TextView) findViewById(R.id.nameAddphone);
		address = (TextView) findViewById(R.id.address);
		adrcode = (TextView) findViewById(R.id.adrcode);
		heji = (TextView) findViewById(R.id.heji);
		zongji = (TextView) findViewById(R.id.zongji);
		ll_heji = findViewById(R.id.ll_heji);
		ll_wl = findViewById(R.id.ll_wl);
		pay = (Button) findViewById(R.id.pay);
		yunfei = (TextView) findViewById(R.id.yunfei);
		peisong = (TextView) findViewById(R.id.peisong);
		orderStatus = (TextView) findViewById(R.id.orderStatus);
		// optDouble returns NaN for a missing or non-numeric key, and that NaN then flows into the
		// formatted text below.
		totalprice = order.optDouble("totalAmount");
		goodyunfei = order.optDouble("deliveryFee");
		// Two decimals with zero padding: a totalprice of 10 with a getUSD of 0.15 shows the
		// meiyuan string, 10.00, then "(", the USD string, 1.50 and ")".
		df = new DecimalFormat("0.00");
		zongji.setText(getResources().getString(R.string.meiyuan)
				+ df.format(totalprice) + "("
				+ getResources().getString(R.string.USD)
				+ df.format(totalprice * app.getUSD().doubleValue()) + ")");
		heji.setText(getResources().getString(R.string.meiyuan)
				+ df.format(totalprice) + "("
				+ getResources().getString(R.string.USD)
				+ df.format(totalprice * app.getUSD().doubleValue()) + ")");
		yunfei.setText(getResources().getString(R.string.meiyuan)
				+ df.format(goodyunfei) + "("
				+ getResources().getString(R.string.USD)
				+ df.format(goodyunfei * app.getUSD().doubleValue()) + ")");
		// getString throws when deliveryTypeName is absent; the exception is only printed, and
		// peisong keeps its layout text.
		try {
			peisong.setText(order.getString("deliveryTypeName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dingdanhao = (TextView) findViewById(R.id.dingdanhao);
		time = (TextView) findViewById(R.id.time);
		time.setText(order.optString("createDate"));
		dingdanhao.setText(order.optString("orderSn"));

		ccpay = (ImageView) findViewById(R.id.ccpay);
		xxpay = (ImageView) findViewById(R.id.xxpay);
		findViewById(R.id.ll_ccpay).setOnClickListener(this);
		findViewById(R.id.ll_xxpay).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.shanchu).setOnClickListener(this);
		wuliu = (TextView) findViewById(R.id.wuliu);
		wuliu.setOnClickListener(this);
		lv = (TeamListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// Shows the passed status at once, before getDataHttp replies and calls updateStatus again
		// with the server value.
		status = order.optString("orderStatus");
		updateStatus();
		getDataHttp();
		// 配置PayPal环境
		config.acceptCreditCards(false);
		// 启动PayPal服务
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		// Stops the PayPal service that onCreate started.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	/**
	 * Handles a PayPal PaymentActivity result. On RESULT_OK with a confirmation it logs the
	 * confirmation JSON and shows a toast, while a cancel or invalid extras are only logged.
	 */
	protected void onActivityResult1(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = data
					.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null) {
				try {
					Log.i("paymentExample", confirm.toJSONObject().toString(4));
					Toast.makeText(getApplicationContext(), "PayPal已接收支付信息",
							Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					Log.e("paymentExample",
							"an extremely unlikely failure occurred: ", e);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.i("paymentExample", "The user canceled.");
		} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
			Log.i("paymentExample",
					"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
		}
	}

	/**
	 * The raw status is written first, so a value matching none of the branches is shown as
	 * received. Views that a branch leaves alone keep their earlier state, so a second call does
	 * not undo visibility set by the first.
	 */
	private void updateStatus() {
		orderStatus.setText(status);
		if (status.equals("unshipped")) { // 待发货
			orderStatus.setText("待发货");
			ll_heji.setVisibility(View.VISIBLE);
			ll_wl.setVisibility(View.GONE);
			pay.setText(getResources().getString(R.string.already_paid));
		} else if (status.equals("unpaid")) {
			orderStatus.setText("待支付");
			ll_heji.setVisibility(View.VISIBLE);
			ll_wl.setVisibility(View.GONE);
			// Only the unpaid branch makes the address area clickable; onClick checks unpaid again
			// before opening the picker.
			findViewById(R.id.fl_address).setOnClickListener(this);
			initAddress();
		} else if (status.equals("unreceived")) { // 待收货
			orderStatus.setText("待收货");
			pay.setText(getResources().getString(R.string.confirm_receipt));
		} else if (status.equals("unassessed")) {
			orderStatus.setText("待评价");
			ll_heji.setVisibility(View.VISIBLE);
			ll_wl.setVisibility(View.GONE);
			pay.setText(getResources().getString(R.string.evaluation_order));
		} else if (status.equals("completed")) { // 已经完成
			orderStatus.setText("已完成");
			pay.setText(getResources().getString(R.string.already_complete));
		} else if (status.equals("invalid")) { // 已作废
			orderStatus.setText("已作废");
			pay.setText(getResources().getString(R.string.already_cancelled));
			ll_wl.setVisibility(View.GONE);
		}
	}

	// 获得订单对象
	private void getDataHttp() {
		// Posts the token and order id. On status true it refreshes the payment choice, status,
		// address and items. On code 800 it sends the user to log in, and on a network error it
		// only closes the progress dialog.
		showProgressDialog();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(this));
		hm.put("id", order.optString("id"));
		VolleyHttp.HttpPost(this, OrdersTest.order_OrderDetail,
				new doGetListener() {
					@Override
					public void doGet(String response) {
						Log.i("userqqqq", "----------" + response);
						overProgressDialog();
						JSONObject j = MyUtil.getJson(response);
						if (j.optBoolean("status")) {
							order_s = j.optJSONObject("data");

							String paymentConfigName = order_s
									.optString("paymentConfigName");
							// Marks and chooses the payment method the server recorded. Any other name
							// leaves both icons and the choice unchanged.
							if (paymentConfigName.equals("云币支付")) {
								ccpay.setImageResource(R.drawable.xuanz);
								xxpay.setImageResource(R.drawable.weixuanz);
								zhifu = 0;
							} else if (paymentConfigName.equals("线下支付")) {
								ccpay.setImageResource(R.drawable.weixuanz);
								xxpay.setImageResource(R.drawable.xuanz);
								zhifu = 2;
							}
							// 获得订单状态
							status = order_s.optString("orderStatus");
							updateStatus();
							// updateStatus has just run, so an unpaid order already shows the
							// saved address from initAddress; any other status shows the shipping
							// address stored on the order instead.
							if (!status.equals("unpaid")) {
								String name = order_s.optString("shipName");
								String phone = order_s.optString("shipPhone");
								String areaPath = order_s
										.optString("shipAreaPath");
								String addr = order_s.optString("shipAddress");
								nameAddphone.setText(name + " " + phone);
								address.setText(getResources().getString(
										R.string.address)
										+ areaPath + "  " + addr);
							}

							// The list is replaced wholesale, and notifyDataSetChanged makes
							// getCount and getView read the new one.
							data = MyUtil.jsonToList(order_s
									.optJSONArray("orderItemSet"));
							adapter.notifyDataSetChanged();
						} else if (j.optString("code").equals("800")) {
							showToast(getResources().getString(
									R.string.please_re_login));
							Intent i = new Intent(DingdanAboutActivity.this,
									LoginActivity.class);
							startActivity(i);
							SPFHelp.getConfig(DingdanAboutActivity.this).edit()
									.putBoolean("isLogin", false).commit();
							SPFHelp.getUserInfo(DingdanAboutActivity.this)
									.edit().clear().commit();
						}
					}
				}, new doErrorListener() {
					@Override
					public void doError(VolleyError error) {
						overProgressDialog();
					}
				}, hm);
	}

	/**
	 * 初始化地址信息
	 */
	private void initAddress() {
		// Reads the saved address JSON from the user-info preferences under "address". It is
		// called from updateStatus for unpaid orders and again whenever the address picker
		// returns.
		String savedAddress = SPFHelp.getUserInfo(this).getString("address", "");
		if (TextUtils.isEmpty(savedAddress) && status.equals("unpaid")) {
			ll_noAddress.setVisibility(View.VISIBLE);
			hasAddress.setVisibility(View.GONE);
			isAddress = false;
		} else {
			ll_noAddress.setVisibility(View.GONE);
			hasAddress.setVisibility(View.VISIBLE);
			isAddress = true;
			updateAddress(MyUtil.getJson(savedAddress));
		}
	}

	/**
	 * Reads the keys phone, areaPath, address, name and zipCode; a missing key becomes "" in the
	 * text.
	 */
	private void updateAddress(JSONObject json) {
		String phone = json.optString("phone");
		String areaPath = json.optString("areaPath");
		String addr = json.optString("address");
		String name = json.optString("name");
		String shipZipCode = json.optString("zipCode");
		nameAddphone.setText(name + " " + phone);
		address.setText(getResources().getString(R.string.address) + areaPath
				+ "  " + addr);
		adrcode.setText(getResources().getString(R.string.zip_code) + shipZipCode);
	}

	@Override
	public void onClick(View v) {

		// Every action except the logistics link depends on the current status value.
		switch (v.getId()) {

		case R.id.fl_address:
			// 判断是否启动地址Activity
			if (status.equals("unpaid")) {
				Intent i = new Intent(this, AddressActivity.class);
				// Request code 1 is what makes onActivityResult reload the address.
				startActivityForResult(i, 1);
			}
			break;
		case R.id.ll_ccpay:
			if (status.equals("unpaid")) {
				ccpay.setImageResource(R.drawable.xuanz);
				xxpay.setImageResource(R.drawable.weixuanz);
				zhifu = 0;
			}

			break;
		case R.id.ll_xxpay:
			if (status.equals("unpaid")) {
				ccpay.setImageResource(R.drawable.weixuanz);
				xxpay.setImageResource(R.drawable.xuanz);
				zhifu = 2;
			}
			break;
		// completed and invalid fall through every branch, so the button does nothing for them.
		case R.id.pay:// 提交订单并跳转到支付页面
			// An already paid order only has its labels applied again; no request is sent.
			if (status.equals("unshipped")) { // 已经支付，待发货
				ll_heji.setVisibility(View.VISIBLE);
				ll_wl.setVisibility(View.GONE);
				pay.setText(getResources().getString(R.string.already_paid));
			} else if (status.equals("unpaid")) {
				ll_heji.setVisibility(View.VISIBLE);
				ll_wl.setVisibility(View.GONE);
				// submitHttp sends the address and payment choice, and only a status true reply
				// leads on to the payment screen.
				submitHttp();
			} else if (status.equals("unreceived")) { // 待收货
				pay.setText(getResources().getString(R.string.confirm_receipt));
				// On success receivedHttp reloads the order, so the status and button move on from
				// unreceived.
				receivedHttp();
			} else if (status.equals("unassessed")) { // 待评价
				ll_heji.setVisibility(View.VISIBLE);
				ll_wl.setVisibility(View.GONE);
				pay.setText(getResources().getString(R.string.evaluation_order));
				Intent i = new Intent(this, PingjiaActivity.class);
				if (order_s != null)
					i.putExtra("data", order_s.toString());
				startActivity(i);
			}

			break;
		case R.id.shanchu:// 取消订单
			// The dialog is built on every tap but shown only for unpaid orders, so cancelling is
			// offered only before payment.
			IphoneDialog id = new IphoneDialog(this);
			id.setMsg(getResources().getString(R.string.confirm_cancel_order));
			id.setOnIphoneListener(new OnIphoneListener() {
				@Override
				public void onOk() {
					deleteHttp();// 执行取消
				}
			});
			// 判断是否需要取消确认框
			if (status.equals("unpaid")) {
				id.show();
			}
			break;
		case R.id.wuliu:// 物流
			wuliu();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消订单
	 */
	private void deleteHttp() {

		// Sends the token and order id. The reload runs after any reply, even one whose status is
		// false, so the screen shows whatever state the server now holds. A network error only
		// shows a toast.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(this));
		hm.put("id", order.optString("id"));
		Log.i("user", "------22" + order.optString("id"));
		VolleyHttp.HttpPost(this, OrdersTest.order_cancel_order,
				new doGetListener() {
					@Override
					public void doGet(String response) {
						if (MyUtil.getJson(response).optBoolean("status")) {
							showToast("取消订单成功！");
						}
						getDataHttp();
					}
				}, new doErrorListener() {
					@Override
					public void doError(VolleyError error) {
						showToast(getResources().getString(R.string.network_problems));
					}
				}, hm);
	}

	private void wuliu() {
		Intent i = new Intent(this, WuLiuActivity.class);
		startActivity(i);
	}

	/**
	 * Precondition: a saved address must exist, otherwise the user is asked to add one and nothing
	 * is sent.
	 */
	private void submitHttp() {
		// 在地址不为空的情况下才提交订单
		String savedAddress = SPFHelp.getUserInfo(this).getString("address", "");
		if (TextUtils.isEmpty(savedAddress)) {
			showToast(getResources().getString(R.string.add_receipt_address));
			return;
		} else {
			// The saved address fields are renamed into the ship* keys that the server order uses;
			// for example, name is sent as shipName.
			JSONObject addr = MyUtil.getJson(savedAddress);
			HashMap<String, String> hm = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			try {
				json.put("shipName", addr.optString("name"));
				json.put("shipAreaPath", addr.optString("areaPath"));
				json.put("shipPhone", addr.optString("phone"));
				json.put("shipAddress", addr.optString("address"));
				json.put("id", order.optString("id"));

				String orderString = json.toString();
				if (TextUtils.isEmpty(orderString)) {
					showToast(getResources().getString(
							R.string.add_receipt_address));
					return;
				} else {
					hm.put("orderString", orderString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 云币支付在前，线下支付在后
			if (zhifu == 0) {
				hm.put("paymentConfigName", "云币支付");
			} else if (zhifu == 2) {
				hm.put("paymentConfigName", "线下支付");
			}
			hm.put("logintoken", SPFHelp.getToken(this));
			VolleyHttp.HttpPost(this, OrdersTest.DINGDANUPDATE,
					new doGetListener() {
						@Override
						public void doGet(String response) {
							JSONObject j = MyUtil.getJson(response);
							// A status true reply hands off to pay(), which opens the screen for
							// the chosen method.
							if (j.optBoolean("status")) {
								pay();
							} else if (j.optString("code").equals("800")) {
								showToast(getResources().getString(
										R.string.please_re_login));
								Intent i = new Intent(DingdanAboutActivity.this,
										LoginActivity.class);
								startActivity(i);
								SPFHelp.getConfig(DingdanAboutActivity.this)
										.edit().putBoolean("isLogin", false)
										.commit();
								SPFHelp.getUserInfo(DingdanAboutActivity.this)
										.edit().clear().commit();
							}
						}
					}, hm);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked, so even a cancelled picker rereads the saved address.
		if (requestCode == 1) {
			// 设置地址
			initAddress();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 支付
	 */
	private void pay() {
		// 云币支付在前，线下支付在后
		if (zhifu == 0) {
			Intent intent = new Intent(this, CloudCoinActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("coin", order.optDouble("totalAmount"));
			bundle.putString("order_id", order.optString("id"));
			Log.i("user0", "-------" + order.optDouble("totalAmount"));
			Log.i("user1", "-------" + order.optString("orderSn"));
			intent.putExtras(bundle);
			// Request code 0 is not handled in onActivityResult, which acts only on request 1.
			startActivityForResult(intent, 0);
		} else if (zhifu == 2) {// 线下支付
			Intent intent = new Intent(this, XianxiaPayActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 支付
	 */
	private void PayOkHttp() {
		// Posts the order id and its totalAmount as paymentFee, adding a paymentConfigName only
		// when zhifu is 1. The activity finishes on any reply, and errors are ignored.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(DingdanAboutActivity.this));
		JSONObject j = new JSONObject();
		try {
			j.put("id", order.optString("id"));
			j.put("paymentFee", order.optDouble("totalAmount"));
			if (zhifu == 1) {
				j.put("paymentConfigName", "银联支付");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("orderString", j.toString());
		VolleyHttp.HttpPost(this, OrdersTest.ORDER_PAYORDER,
				new doGetListener() {
					@Override
					public void doGet(String response) {
						finish();
					}
				}, new doErrorListener() {
					@Override
					public void doError(VolleyError error) {
					}
				}, hm);
	}

	/**
	 * 收货
	 */
	private void receivedHttp() {
		// Posts the token and order id to confirm receipt. Only a status true reply reloads the
		// order, and a network error shows a toast.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(this));
		hm.put("id", order.optString("id"));
		Log.i("user2r", "------" + order.optString("id"));
		VolleyHttp.HttpPost(this, OrdersTest.order_received_app,
				new doGetListener() {
					@Override
					public void doGet(String response) {
						Log.i("user3r", "-------" + response);
						JSONObject j = MyUtil.getJson(response);
						if (j.optBoolean("status")) {
							getDataHttp();
						}
					}
				}, new doErrorListener() {
					@Override
					public void doError(VolleyError error) {
						showToast(getResources().getString(R.string.network_problems));
					}
				}, hm);
	}

	/**
	 * PayPal支付
	 */
	private void payForPP() {
		// PayPalPayment 封装了支付信息，包括金额，币种，支付类型
		PayPalPayment payment = new PayPalPayment(new BigDecimal("0.01"), "USD",
				"hipster jeans", PayPalPayment.PAYMENT_INTENT_SALE);

		// 创建一个PayPalPayment 并初始化它后，启动新的PaymentActivity
		Intent intent = new Intent(this, PaymentActivity.class);
		// 传递实例化的PayPal
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

		// Launches PayPal's PaymentActivity with a fixed 0.01 USD sale. Request code 0 is also
		// used by pay() for CloudCoinActivity, so a result cannot be told apart by its request
		// code alone.
		startActivityForResult(intent, 0);

	}

	/**
	 * Draws one row per entry in data. Each entry is expected to carry a goods object, because its
	 * image, name and price are read from it without a null check.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Called only for positions below getCount, so data is non-null whenever rows exist.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			convertView = View.inflate(DingdanAboutActivity.this,
					R.layout.querendingdan_item, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView type = (TextView) convertView.findViewById(R.id.type);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			JSONObject json = data.get(position);
			bitmapUtils.display(icon, MyUtil.setOkUrl(json.optJSONObject(
					"goods").optString("img")));
			name.setText(json.optJSONObject("goods").optString("name"));
			df = new DecimalFormat("0.00");
			// The unit price is shown the same way as the totals; for example, 4 with a getUSD of
			// 0.15 gives 4.00 and then 0.60 after the USD string.
			double d = json.optJSONObject("goods").optDouble("price");
			price.setText(getResources().getString(R.string.meiyuan)
					+ df.format(d) + "("
					+ getResources().getString(R.string.USD)
					+ df.format(app.getUSD().doubleValue() * d) + ")");
			// The quantity is prefixed with x, so 3 shows as x3; a missing key gives x0.
			num.setText("x" + json.optInt("productQuantity"));
			// The type label is shown only when the item has a "type" key; otherwise it keeps its
			// visibility from the layout.
			if (json.has("type")) {
				type.setText(json.opt("type").toString());
				type.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
