/*
 * Shows a receiver address form. It adds a new address, or edits one passed in as a JSON string
 * under the intent extra "data". Save checks the five fields, builds or updates a JSON object with
 * the user's sid, and posts it as receiverjson to the add or update path. On a true status it
 * returns a result carrying rsp 1 and closes. The city text comes from the embedded CityPicker
 * panel.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.VeDate;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.zihao.city.CityPicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {
	
	private EditText name;
	private EditText phone;
	private TextView city;
	private EditText street;
	private EditText num;
	/**
	 * Null means add mode. It is filled from the intent in edit mode; an added address is built in
	 * a new object, so a failed add leaves the screen in add mode.
	 */
	private JSONObject data;
	private LinearLayout ll_choose_city;
	private CityPicker cp;
	/**
	 * True while the city picker panel is open; it stops the panel from being reopened until
	 * bt_city confirms a city.
	 */
	private boolean isXCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_address);
		
		initBack();
		ll_choose_city = (LinearLayout) findViewById(R.id.ll_choose_city);
		// Starts INVISIBLE, so it keeps its layout space. After the first confirm it becomes GONE
		// and no longer takes space.
		ll_choose_city.setVisibility(View.INVISIBLE);
		cp = (CityPicker) findViewById(R.id.citypicker);
		
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		city = (TextView) findViewById(R.id.city);
		street = (EditText) findViewById(R.id.street);
		num = (EditText) findViewById(R.id.num);
		findViewById(R.id.xCity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isXCity){
					ll_choose_city.setVisibility(View.VISIBLE);
					isXCity = true;					
					AddAddressActivity.HideKeyboard(v);
				}
			}
		});
		findViewById(R.id.bt_city).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Apart from the edit-mode prefill, this is the only place the city text
						// is set.
						city.setText(cp.getCity_string());
						ll_choose_city.setVisibility(View.GONE);
						isXCity = false;
					}
				});
		
		// Without this extra, data stays null and the title is not changed.
		if(getIntent().hasExtra("data"))
			data = MyUtil.getJson(getIntent().getStringExtra("data"));
		if (data != null) {
			name.setText(data.optString("name"));
			phone.setText(data.optString("phone"));
			city.setText(data.optString("areaPath"));
			street.setText(data.optString("address"));
			num.setText(data.optString("zipCode"));
			setTitle(getResources().getString(R.string.modify_address));
		}
		
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sname = name.getText().toString();
				// The checks run in order: name, phone, city, street, zip. The first failure shows
				// its toast and returns, so each tap shows at most one message.
				if (TextUtils.isEmpty(sname)) {
					showToast(getResources().getString(R.string.please_enter_the_name_of_the_consignee));
					return ;
				}
				String sphone = phone.getText().toString();
				// Phone and zip are checked with MyUtil.isPhone and MyUtil.isPost, not just for
				// emptiness.
				if (!MyUtil.isPhone(sphone)) {
					showToast(getResources().getString(R.string.please_enter_the_correct_cell_phone_number));
					return ;
				}
				String scity = city.getText().toString();
				if (TextUtils.isEmpty(scity)) {
					showToast(getResources().getString(R.string.please_select_a_city));
					return ;
				}
				String sstreet = street.getText().toString();
				if (TextUtils.isEmpty(sstreet)) {
					showToast(getResources().getString(R.string.please_enter_a_street_address));
					return ;
				}
				String snum = num.getText().toString();
				if (!MyUtil.isPost(snum)) {
					showToast(getResources().getString(R.string.please_enter_a_valid_zip_code));
					return ;
				}
				
				try {
					JSONObject salesman = new JSONObject();
					// The salesman part carries only the sid, read from SPFHelp when Save is
					// tapped.
					salesman.put("sid", SPFHelp.getSid(getApplicationContext()));
					if (data == null) {
						JSONObject address = new JSONObject();
						address.put("name", sname);
						address.put("areaPath", scity);
						address.put("address", sstreet);
						address.put("phone", sphone);
						address.put("zipCode", snum);
						address.put("salesman", salesman);
						// New addresses are always sent as not default and carry a createDate;
						// edits carry a modifyDate instead.
						address.put("isDefault", false);
						address.put("createDate", VeDate.getStringDate());
						addAddressHttp(address);
					} else {
						// Edits overwrite only these keys, so any other keys in the object from
						// the intent are posted back unchanged.
						data.put("salesman", salesman);
						data.put("name", sname);
						data.put("phone", sphone);
						data.put("areaPath", scity);
						data.put("address", sstreet);
						data.put("zipCode", snum);
						data.put("modifyDate", VeDate.getStringDate());
						System.out.println(data.toString());
						updateAddressHttp(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/*
	 * 更新地址
	 */
	private void updateAddressHttp(JSONObject j) {
		HashMap<String, String> hm = new HashMap<String, String>();
		// Both requests send the whole address as one JSON string under the receiverjson form
		// field.
		hm.put("receiverjson", j.toString());
		VolleyHttp.HttpPost(this, OrdersTest.UPDATEADDRESS, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String response) {
				// A false status does nothing, so the form stays open with its input for another
				// try.
				if (MyUtil.getJson(response).optBoolean("status")) {
					showToast(getResources().getString(R.string.add_success));
					
					Intent i = new Intent();
					i.putExtra("rsp", 1);
					// Both requests return result code 0 with rsp set to 1 in the intent, then
					// finish.
					AddAddressActivity.this.setResult(0, i);
					AddAddressActivity.this.finish();
				}
			}
		}, hm);
	}

	/*
	 * 添加地址
	 */
	private void addAddressHttp(JSONObject j) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("receiverjson", j.toString());
		VolleyHttp.HttpPost(this, OrdersTest.ADDNEWADDRESS, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String response) {
				if (MyUtil.getJson(response).optBoolean("status")) {
					showToast(getResources().getString(R.string.add_success));
					
					Intent i = new Intent();
					i.putExtra("rsp", 1);
					AddAddressActivity.this.setResult(0, i);
					AddAddressActivity.this.finish();
				}
			}
		}, hm);
	}

}
