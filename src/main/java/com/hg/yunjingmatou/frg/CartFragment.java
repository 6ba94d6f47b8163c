/*
 * Shows the signed-in user's shopping cart as a list and keeps it in step with the server.
 * AllListHttp fetches the cart, replaces data, fills the total and count labels and refreshes
 * MyAdapter. The plus, minus and delete buttons on each row post their change and then call
 * AllListHttp again, so the screen always shows what the server returned last. Checkout posts an
 * order save and opens the confirmation page with request code 0. onActivityResult reloads the
 * cart for request codes 0 and 1.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.QuerendingdanActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.base.MyApplication;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//购物车
public class CartFragment extends BaseFragment implements View.OnClickListener {
	private BitmapUtils bitmapUtils;
	private MyAdapter adapter;
	/**
	 * Holds the cart rows. It is null until the first successful fetch, and each successful fetch
	 * replaces it with a new list. MyAdapter and the checkout check both treat null as an empty
	 * cart.
	 */
	private ArrayList<JSONObject> data;
	private TextView heji;
	private MyApplication app;
	private DecimalFormat df;
	private TextView num;
	private ListView lv;
	private String totalprice;
	/**
	 * Multiplies the total to get the second figure shown in brackets in heji; for example, a
	 * total of 10 shows 53.80.
	 */
	private double yuanRate=5.38;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//判断是否登录，弹出登陆页面
		boolean isLogin = SPFHelp.getConfig(getActivity()).getBoolean("isLogin", false);
		// The view is still built and the cart is still requested here. Request code 1 makes
		// onActivityResult fetch the cart again once the login page closes.
		if (!isLogin) {
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(login, 1);
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
		View v = View.inflate(getActivity(), R.layout.frg_cart, null);
		v.findViewById(R.id.jiesuan).setOnClickListener(this);
		heji = (TextView) v.findViewById(R.id.heji);
		num = (TextView) v.findViewById(R.id.num);
		lv = (ListView) v.findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(getActivity(),GoodActivity1.class);
				// The product id sits inside the row's "goods" object. Request code 1 makes the
				// cart reload on return from the product page.
				String productId =  data.get(position).optJSONObject("goods").optString("product_id");
				i.putExtra("id", productId);
				startActivityForResult(i , 1);
				
				
			}
		});
		AllListHttp();
		setPaddingTop(v);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the checkout page. The cast requires the host activity to be
		// MainActivity.
		if (requestCode==0) {
			AllListHttp();
			((MainActivity) getActivity()).setItem(0);
		}
		if (requestCode==1) {
			AllListHttp();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}


	/**
	 * Posts the stored sid to the cart query. On a true status it formats the total, rebuilds data
	 * from the "data" array and updates the item count.
	 */
	private void AllListHttp() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("sid", SPFHelp.getSid(getActivity()) + "");
		Log.e("sid", SPFHelp.getSid(getActivity()) + "");
		VolleyHttp.HttpPost(getActivity(), OrdersTest.QUERYSHOPCART, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject json=MyUtil.getJson(response);
				Log.i("user1002", "------11"+response);
				boolean status=json.optBoolean("status");
				if(status){
					String totalText=json.optString("totalprice");
					// The labels are null-checked because this callback arrives after the request
					// has finished.
					if (heji != null) {
						df = new DecimalFormat("0.00");
						// Both figures use two decimals; for example, "12.5" shows 12.50, with
						// 67.25 in the brackets.
						double total=Double.parseDouble(totalText);
						heji.setText(getResources().getString(R.string.meiyuan) + df.format(total)+"("+getResources().getString(R.string.USD)+ "" + df.format(yuanRate*total)+")");
					}
					// A new list is built instead of adding to the old one, so rows the server no
					// longer returns are dropped.
					data=new ArrayList<JSONObject>();
					JSONArray arr=json.optJSONArray("data");
					for (int i=0; i<arr.length(); i++) {
						JSONObject temp=arr.optJSONObject(i);
						data.add(temp);
					}
					if (num != null) {
						num.setText(getResources().getString(R.string.total) + data.size()
								+ getResources().getString(R.string.pieces_goods));
					}
				}
				// This runs for every reply. On a false status, data keeps its earlier rows and
				// the list is redrawn unchanged.
				adapter.notifyDataSetChanged();
			}
		}, hm);
		
	}

	/**
	 * qty is the new absolute quantity for cart row cid, not a delta. The whole cart is reloaded
	 * afterwards.
	 */
	private void updateHttp(int qty, int cid) {
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject j = new JSONObject();
		try {
			j.put("id", cid);
			j.put("qty", qty);
			Log.i("user", "------"+cid+","+qty);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only id and qty are sent as form fields; the JSONObject above is not part of the
		// request.
		hm.put("id", cid+"");
		hm.put("qty", qty+"");
		VolleyHttp.HttpPost(getActivity(), OrdersTest.UPADATESHOPCART, new VolleyHttp.doGetListener() {
		@Override
		public void doGet(String response) {
			// The cart is reloaded whatever the reply says, so the shown quantity is always the
			// server's value.
			AllListHttp();
		}},hm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiesuan:
			// Checkout is blocked until at least one row has loaded.
			if (data == null||data.size()==0) {
				showToast(getResources().getString(R.string.oh_yeah_shopp_is_empty));
				return;
			}
			jiesuanHttp();
			break;

		default:
			break;
		}

	}

	private void jiesuanHttp() {
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(getActivity()));
		Log.i("user", "--------"+SPFHelp.getToken(getActivity()));
		// The confirmation page opens only for a saved order. On false status with code 800, the
		// login page opens instead and the stored login flag and user info are cleared.
		VolleyHttp.HttpPost(getActivity(), OrdersTest.DINGDANSAVE, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String response) {
				Log.i("user0001", "--------"+response);
				String code=MyUtil.getJson(response).optString("code");
				boolean status=MyUtil.getJson(response).optBoolean("status");
				if (status) {
					Intent i = new Intent(getActivity(), QuerendingdanActivity.class);
					// The whole raw response is passed on, and the confirmation page reads the
					// saved order from it.
					i.putExtra("data",response);

					startActivityForResult(i, 0);
				}
				if (status==false&&code.equals("800")) {
					showToast(getResources().getString(R.string.please_re_login));
					Intent intent=new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					SPFHelp.getConfig(getActivity()).edit().putBoolean("isLogin", false).commit();
					SPFHelp.getUserInfo(getActivity()).edit().clear().commit();
				}
			}
		},hm);
		
	}

	/**
	 * Reads the fragment's data field directly, so each AllListHttp fetch followed by
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (data != null) ? data.size() : 0;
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
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.cart_item,null);
				vh = new ViewHolder();
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				vh.about = (TextView) convertView.findViewById(R.id.about);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				vh.num = (TextView) convertView.findViewById(R.id.num);
				vh.jia = convertView.findViewById(R.id.jia);
				vh.jian = convertView.findViewById(R.id.jian);
				vh.shanchu=convertView.findViewById(R.id.shanchu);
				convertView.setTag(vh);
			} else {

				vh = (ViewHolder) convertView.getTag();
			}
			// 2.数据 与视图的绑定
			JSONObject json=data.get(position).optJSONObject("goods");// 取出key为goods的商品对象
			// quantity and cid are fixed when the row is bound, and the buttons use these values.
			// For example, with quantity 3, two taps on plus before the reload both send 4.
			final int quantity=data.get(position).optInt("quantity");   //数量
			final int cid=data.get(position).optInt("id");//购物车的主键
			bitmapUtils.display(vh.icon, MyUtil.setOkUrl(json.optString("productimg")));//图片
			vh.about.setText(json.optString("productname"));//描述
			df = new DecimalFormat("0.00");
			vh.price.setText(getResources().getString(R.string.meiyuan)+df.format(json.optDouble("productprice")));//单价
			vh.num.setText(quantity+"");
			Log.e("cid", "---------"+cid);
			//3.事件的绑定
			vh.shanchu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IphoneDialog dialog = new IphoneDialog(getActivity());
					dialog.setMsg(getResources().getString(R.string.confirm_delete_this_product));
					dialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener(){

						@Override
						public void onOk() {
							HashMap<String, String> hm=new HashMap<String, String>();
							hm.put("id", cid+"");
							// Unlike the quantity update, the delete request also sends the login
							// token.
							hm.put("logintoken", SPFHelp.getToken(getActivity()));
							VolleyHttp.HttpPost(getActivity(), OrdersTest.DELETESHOPCARTBYID, new VolleyHttp.doGetListener() {
								
								@Override
								public void doGet(String response) {
									AllListHttp();
								}
							},hm);
						}
						
					});
					dialog.show();
				}
			});
			vh.jia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						int qty = quantity+1;
						updateHttp(qty, cid);
				}
			});
			vh.jian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					   int qty = quantity-1;
						// With quantity 1, qty becomes 0, so a toast is shown instead of an
						// update. The row can only be removed with the delete button.
						if (qty > 0) {
							updateHttp(qty, cid);
						}else{
							showToast(getResources().getString(R.string.oh_yeah_please_delete));
						}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView about;
		TextView price;
		TextView num;
		View jia,shanchu;
		View jian;

	}

}
