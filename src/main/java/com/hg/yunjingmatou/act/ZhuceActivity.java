/*
 * Runs the registration screen, with the same SMSSDK flow as password reset plus a user-agreement
 * toggle and no countdown. `zhuce` checks the input and the agreement, then submits the SMS code.
 * A completed check reaches `mHandler`, which calls `zhuceHttp`. `zhuceHttp` posts phone and
 * password as JSON to `MemberTest.REGISTSTRING`. When the reply's "status" is true, a popup
 * appears. Its OK button returns the phone and password to the calling screen and finishes.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galrivia.test.interf.MemberTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseLoginActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.ZhucePopupWindow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的界面
 */
public class ZhuceActivity extends BaseLoginActivity implements View.OnClickListener{
	public String phString;
	/** 是否同意 **/
	private boolean isty = true;
	private ZhucePopupWindow ppw;
	private LinearLayout ll_root;
	private EditText phone,pd,yanzhengma;
	
	private ImageView tongyi;
	
	/**
	 * Stored by `zhuce` before the code is submitted. Later read by `zhuceHttp` and put into the
	 * result intent when the popup's OK is pressed.
	 */
	private String _phone,_pd;
	
	//短信验证的key和secret
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zhuce);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		initBack();
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.getNum).setOnClickListener(this);
		phone = (EditText)findViewById(R.id.phone);
		pd = (EditText)findViewById(R.id.pd);
		yanzhengma = (EditText) findViewById(R.id.yzm);
		
		tongyi = (ImageView) findViewById(R.id.tongyi);
		tongyi.setOnClickListener(this);
		initPpw();
		// This default result carries no data and stays in effect unless registration finishes
		// through the popup.
		setResult(0);
		SMSSDK.initSDK(this, APPKEY, APPSECRET,true);
	}
	@Override
	protected void onDestroy() {
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}
	private void initPpw() {
		//实例化一个DisplayMetrics对象
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//窗口的宽度
		int mScreenWidth = dm.widthPixels;
		//窗口高度
		int mScreenHeight = dm.heightPixels;
		ppw = new ZhucePopupWindow(this, mScreenWidth , mScreenHeight);
		ppw.setOnOkClickListener(new ZhucePopupWindow.onOkClickListener() {

			@Override
			public void onOKClick() {
				ppw.dismiss();
				//把注册的账号和密码带回上一个界面
				Intent intent = new Intent();
				intent.putExtra("isok", true);
	            intent.putExtra("name", _phone);
	            intent.putExtra("pd", _pd);
	            // The result code is still 0, as in the default. Only the attached intent, with
	            // "isok" true plus "name" and "pd", sets it apart.
	            setResult(RESULT_CANCELED, intent);
	            
	            finish();

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap flips `isty` and swaps the checkbox image to match.
		case R.id.tongyi:
			if(isty){
				isty = false;
				tongyi.setImageResource(R.drawable.weixuan);
			}else{
				isty = true;
				tongyi.setImageResource(R.drawable.gouxuan);
			}
			break;
		case R.id.next:
			HideKeyboard(findViewById(R.id.next));
			zhuce();
			break;
		case R.id.getNum:
			// There is no guard here, so every tap sends a new code request.
			getNum();
			break;
		}
	}
	private void getNum(){
		getForSmsSdk();
	}
	//访问短信验证接口
	private void getForSmsSdk(){
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {

				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}

		};

		// one handler at a time, so a second tap does not deliver each event twice
		SMSSDK.unregisterAllEventHandler();
		SMSSDK.registerEventHandler(eh);
		if(!TextUtils.isEmpty(phone.getText().toString())){
			SMSSDK.getVerificationCode("86", phone.getText().toString());
			phString = phone.getText().toString();
		}else{
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_LONG).show();
		}
	}

	//短信验证的接口
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			System.out.println("event:" + event + "----result:" + result);
			//2：获取验证码，3：提交验证码，-1：成功
			if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					showToast("发送验证码成功");
				}
			} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				// `zhuceHttp` runs only after the SDK confirms the code for `_phone`. Failed
				// checks produce no message.
				if (result == SMSSDK.RESULT_COMPLETE) {
					showToast("验证码正确");
					zhuceHttp();
				}
			}
		}
	};
	private void zhuce(){
		_phone = phone.getText().toString().trim();
		_pd = pd.getText().toString().trim();
		String yzm = yanzhengma.getText().toString().trim();
		// The checks run in order: empty fields, phone format, password rule, agreement. The first
		// failure shows its toast and stops.
		if(TextUtils.isEmpty(_phone) || TextUtils.isEmpty(_pd) || TextUtils.isEmpty(yzm)){
			showToast("不能为空");
		}else{ 
			if(!MyUtil.isPhone(_phone)){
				showToast("请输入正确的电话");
			}else if(!MyUtil.isPd(_pd)){
				showToast("密码长度不能小于6位");
			}else if(!isty){
				showToast("请先同意用户协议");
			}else{
				//提交验证码，验证通过后再注册（验证的和注册的是同一个手机号）
				SMSSDK.submitVerificationCode("86", _phone, yzm);
			}
		}
	}
	
	//注册的接口
	private void zhuceHttp(){
		String url = MemberTest.REGISTSTRING;

		HashMap<String, String> hm = new HashMap<String, String>();
		
		JSONObject json = new JSONObject();
		try {
			// The body is a JSON string under the form key "salesbean", e.g.
			// {"phone":"<phone>","passWord":"<password>"}.
			json.put("phone", _phone);
			json.put("passWord", _pd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		hm.put("salesbean", json.toString());
		// No error listener is passed here, unlike the reset screen's call.
		VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				System.out.println(response);
				try {
					JSONObject json = new JSONObject(response);
					// `optBoolean` yields false when "status" is absent. The server's "msg" is
					// shown in every parsed case, even when it is "". A reply that is not JSON is
					// only logged.
					boolean status = json.optBoolean("status");
					String msg = json.optString("msg");
					showToast(msg);
					if(status){
						ppw.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, hm);
	}

}
