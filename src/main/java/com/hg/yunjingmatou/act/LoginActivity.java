/*
 * Signs a user in by phone and password, or automatically after a registration or
 * password-recovery screen returns credentials, and stores the session in SharedPreferences before
 * opening the main screen. A saved isLogin flag skips this screen. loginHttp posts the credentials
 * as a JSON "salesbean" field. On success it saves the user JSON, isLogin and the phone, which
 * onCreate uses to prefill the name field next time. login_3 and login_3Http form a third-party
 * path through ShareSDK: they fetch the platform user, post its id, name, icon and sex, and store
 * the returned data together with flags naming the platform.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.galrivia.test.interf.MemberTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseLoginActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.http.VolleyHttp.doGetListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseLoginActivity implements OnClickListener{

	private EditText et_name;
	private EditText et_pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		
		// finish does not end onCreate, so the views below are still set up even when the screen
		// is skipped.
		boolean isLogin = SPFHelp.getConfig(getApplication()).getBoolean("isLogin", false);
		if(isLogin){
			startActivity(new Intent(LoginActivity.this,MainActivity.class));
			finish();
		}
		
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.zhuce).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.name);
		et_pd = (EditText) findViewById(R.id.pd);
		// Prefills the phone saved by the last successful phone login; a third-party login stores
		// "" here.
		String lastPhone = SPFHelp.getConfig(LoginActivity.this).getString("Login_phone", "");
		et_name.setText(lastPhone);
		findViewById(R.id.wangjimima).setOnClickListener(this);
		findViewById(R.id.qingchu).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back opens the main screen instead of only closing this one.
			startActivity(new Intent(LoginActivity.this,MainActivity.class));
			finish();
			break;
		case R.id.login:
			HideKeyboard(v);
			String name = et_name.getText().toString().trim();
			String pd = et_pd.getText().toString().trim();
			// Both checks apply after trimming, so a field holding only spaces counts as empty and
			// no request is sent.
			if(TextUtils.isEmpty(name)){
				showToast(getResources().getString(R.string.account_cannot_be_empty));
				return;
			}
			if(TextUtils.isEmpty(pd)){
				showToast(getResources().getString(R.string.password_cannot_be_empty));
				return;
			}
			loginHttp(name,pd);
			break;
		case R.id.qingchu:
			et_name.setText("");
			et_pd.setText("");
			break;
		case R.id.zhuce:
			// Registration and password recovery both use request code 0, so onActivityResult
			// handles them the same way.
			startActivityForResult(new Intent(this, ZhuceActivity.class),0);
			break;
		case R.id.wangjimima:
			startActivityForResult(new Intent(this, ZhaoHuiMMActivity.class), 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * If the platform is already authorized, its account is removed and the method returns without
	 * logging in. Only a later call starts the flow, where showUser(null) asks for the user
	 * profile and only an ACTION_USER_INFOR completion leads to login_3Http. Errors are printed
	 * and a cancel is ignored.
	 */
	private void login_3(final String where) {
		Platform plat = ShareSDK.getPlatform(where);
		if (plat != null) {
			if(plat.isAuthValid()){
				plat.removeAccount(true);
				return;
			}
			plat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform plat, int action, Throwable t) {
					t.printStackTrace();
				}
				
				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					if (action == Platform.ACTION_USER_INFOR) {
						System.out.println(where + ":" + plat.getDb().getUserGender());
						System.out.println(where + ":" + plat.getDb().getUserIcon());
						System.out.println(where + ":" + plat.getDb().getUserName());
						System.out.println(where + ":" + plat.getDb().getUserId());
						
						login_3Http(plat);
					}
				}
				
				@Override
				public void onCancel(Platform plat, int action) {
				}
			});
			plat.showUser(null);
		}

	}
	private void login_3Http(final Platform plat) {
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject salesbean = new JSONObject();
		try {
			salesbean.put("thirdPartyUniqueID", plat.getDb().getUserId());
			salesbean.put("name", plat.getDb().getUserName());
			salesbean.put("headPic", plat.getDb().getUserIcon());
			// A gender of "m" maps to the male string; any other value maps to the female string.
			if(plat.getDb().getUserGender().equals("m")){
				salesbean.put("sex", getResources().getString(R.string.male));
			}
			else {
				salesbean.put("sex", getResources().getString(R.string.female));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("salesbean", salesbean.toString());
		
		VolleyHttp.HttpPost(this,MemberTest.LOGINTHIRD, new doGetListener() {
			@Override
			public void doGet(String response) {
				JSONObject json = MyUtil.getJson(response);
				boolean status = json.optBoolean("status");
				if(status){
					JSONObject data = json.optJSONObject("data");
					// Stores the returned data as "user", sets isLogin and isLogin3, records the
					// platform name under "isLogin3_" and clears Login_phone.
					SPFHelp.getUserInfo(getApplication()).edit().putString("user", data.toString()).commit();
					SPFHelp.getConfig(getApplication()).edit().putBoolean("isLogin", true).commit();
					SPFHelp.getConfig(getApplication()).edit().putBoolean("isLogin3", true).commit();
					SPFHelp.getConfig(getApplication()).edit().putString("isLogin3_", plat.getName()).commit();
					SPFHelp.getConfig(getApplication()).edit().putString("Login_phone","").commit();
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					finish();
				}
			}}
		,hm);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode);
		switch (requestCode) {
		case 0:
			// The returned intent is expected to carry isok, name and pd. Only isok = true
			// triggers a login with those credentials, and resultCode is not checked.
			if(data != null){
				boolean iszhuce = data.getBooleanExtra("isok", false);
				System.out.println(iszhuce);
				if(iszhuce){
					System.out.println("xxx");
					String name = data.getStringExtra("name");
					String pd = data.getStringExtra("pd");
					loginHttp(name, pd);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loginHttp(final String name,final String pd) {
		HashMap<String, String> hm = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", name);
			json.put("passWord", pd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hm.put("salesbean", json.toString());
		
		VolleyHttp.HttpPost(this, MemberTest.LOGINSTRING, new doGetListener() {

			@Override
			public void doGet(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String result = json.optString("result");
					// Success is judged by the length of "result": more than 50 characters is
					// taken as the user JSON and stored, and anything shorter, such as a short
					// error text, is shown as a toast.
					if(result.length() > 50){
						SPFHelp.getUserInfo(getApplication()).edit().putString("user", result).commit();
						SPFHelp.getConfig(getApplication()).edit().putBoolean("isLogin", true).commit();
						SPFHelp.getConfig(getApplication()).edit().putString("Login_phone",name).commit();
						startActivity(new Intent(LoginActivity.this,MainActivity.class));
						finish();
					}else {
						showToast(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.network_problems));
				}
			}
		},hm);
		
	}
}
