/*
 * Runs the password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the number, a new password and the code. SMSSDK callbacks go through `afterEvent` into
 * `mHandler`. A completed code request there starts a 60-second countdown driven by `handler`. A
 * completed code check there calls `updateHttp`, which posts the phone and password to
 * `MemberTest.UPDATEPASS`. On a "success" result a full-screen popup appears, and its OK button
 * closes the activity.
 */
package com.hg.yunjingmatou.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.MemberTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseLoginActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.ZhucePopupWindow;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class ZhaoHuiMMActivity extends BaseLoginActivity implements View.OnClickListener{

	/** 是否已经获取数字 **/
	private boolean isGetNum = false;
	public String phString;
	/** 是否同意 **/
	private boolean isty = true;
	private ZhucePopupWindow ppw;
	private LinearLayout ll_root;
	private TextView getNum;
	private EditText phone,pd,yanzhengma;
	//填写的手机号
	private String phoneNumber;
	//填写的密码
	private String newPassword;
	
	//短信验证的key和secret
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zhaohuimm);
		initBack();
		ll_root = (LinearLayout)findViewById(R.id.ll_root);
		getNum = (TextView)findViewById(R.id.getNum);
		getNum.setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		phone = (EditText)findViewById(R.id.phone);
		pd = (EditText)findViewById(R.id.pd);
		yanzhengma = (EditText)findViewById(R.id.yzm);
		
		initPpw();
		// No other `setResult` call appears in this class, so the caller always receives code 0
		// (`RESULT_CANCELED`).
		setResult(0);
		// The SDK is initialised here, before any tap can reach `registerEventHandler` or
		// `getVerificationCode` in `getForSmsSdk`.
		SMSSDK.initSDK(this, APPKEY, APPSECRET,true);
	}
	@Override
	protected void onDestroy() {
		// Unregistering stops SDK callbacks after the activity is gone. Removing message 1 stops
		// countdown ticks that would otherwise keep touching `getNum`.
		SMSSDK.unregisterAllEventHandler();
		handler.removeMessages(1);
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
		// The popup is given the full screen width and height in pixels.
		ppw = new ZhucePopupWindow(this, mScreenWidth , mScreenHeight);
		ppw.setMsg(getResources().getString(R.string.new_password_set_successfully));
		ppw.setOnOkClickListener(new ZhucePopupWindow.onOkClickListener() {

			@Override
			public void onOKClick() {
				ppw.dismiss();
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			HideKeyboard(findViewById(R.id.next));
			updatePd();
			break;
		case R.id.getNum:
			// `isGetNum` is set true only on the first countdown tick, one second after a
			// successful send. Taps made before that tick still request another code.
			if(!isGetNum){
				getNum();
			}
			break;
		}
	}
	//获取验证号
	private void getNum(){
		getForSmsSdk();
	}
	
	private void getForSmsSdk(){
		EventHandler eh = new EventHandler() {
	        @Override
	        public void afterEvent(int event, int result, Object data) {

	            // `afterEvent` only copies event, result and data into a Message. `mHandler` was
	            // created on the main thread with the activity, so the handling in `handleMessage`
	            // runs there and can touch views.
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
	    	// "86" is China's calling code. The emptiness check is on the untrimmed text, so input
	    	// of only spaces is still sent.
	    	SMSSDK.getVerificationCode("86", phone.getText().toString());
	    	phString = phone.getText().toString();
	    }else{
	    	Toast.makeText(this, getResources().getString(R.string.phone_not_empty), Toast.LENGTH_LONG).show();
	    }
	}
	
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	int event = msg.arg1;
	            int result = msg.arg2;
	            Object data = msg.obj;
	            System.out.println("event:" + event + "----result:" + result);
	            //2：获取验证码，3：提交验证码，-1：成功
	            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
	                // Only `RESULT_COMPLETE` is acted on. Any other result for either event
	                // produces no message on screen.
	                if (result == SMSSDK.RESULT_COMPLETE) {
	                	showToast(getResources().getString(R.string.send_code_success));
	                	startCountDown();
	                }
	            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	            	if (result == SMSSDK.RESULT_COMPLETE) {
	            		showToast(getResources().getString(R.string.verify_code_correct));
	            		// `updateHttp` reads `phoneNumber` and `newPassword`, which `updatePd`
	            		// stored before submitting. Those values are used even if the fields were
	            		// edited while the check was pending.
	            		updateHttp();
	            	}
	            }
	        }
	  };
	
	
	//点击获取验证码后，开始倒计时
	private void startCountDown() {
		getNum.setBackgroundResource(R.drawable.dumiao);
		getNum.setTextColor(getResources().getColor(R.color.huise));
		getNum.setText(getResources().getString(R.string.sixtys_send_to));
		// The label already shows the starting text, and the first decrement happens one second
		// later.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	/**
	 * Shared by `handler` across ticks. It starts at 60 and is reset to 60 when it reaches 0, so
	 * the next request counts from the top again.
	 */
	int countDown = 60;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				countDown--;
				getNum.setText(countDown + getResources().getString(R.string.s_send_to) + "");
				// Trace: ticks 1 to 59 show 59 down to 1 and schedule the next tick. Tick 60 makes
				// `countDown` 0, restores the button and re-enables requests.
				if (countDown == 0) {
					handler.removeMessages(1);
					getNum.setBackgroundResource(R.drawable.fasongyangzhengma);
					getNum.setText(getResources().getString(R.string.send_verification_code));
					getNum.setTextColor(Color.WHITE);
					countDown = 60;
					isGetNum = false;
				} else {
					isGetNum = true;
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};
	
	//修改密码（验证）
	private void updatePd(){
		//手机号
		phoneNumber = phone.getText().toString().trim();
		//密码
		newPassword = pd.getText().toString().trim();
		//验证码
		String yzm = yanzhengma.getText().toString().trim();
		// All three values are trimmed, so whitespace-only input counts as empty. The checks run
		// in order: empty, phone format, then password format.
		if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(yzm)){
			showToast(getResources().getString(R.string.not_empty));
		}else{ 
			if(!MyUtil.isPhone(phoneNumber)){
				showToast(getResources().getString(R.string.phone_format_error));
			}else if(!MyUtil.isPd(newPassword)){
				showToast(getResources().getString(R.string.password_format_error));
			}else{
				//提交验证码，验证通过后再修改密码（验证的和修改的是同一个手机号）
				SMSSDK.submitVerificationCode("86",phoneNumber, yzm);
			}
		}
	}
	
	//修改密码（访问接口）
	private void updateHttp(){
		String url = MemberTest.UPDATEPASS;
		HashMap<String, String> hm = new HashMap<String, String>();
		// The payload is a bracketed, comma-joined string, e.g. "[<phone>,<password>]", sent under
		// the key "modpass".
		String p = "["+phoneNumber+","+newPassword+"]";
		hm.put("modpass", p);
		VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {
			
			@Override
			public void doGet(String response) {
				System.out.println(response);
				JSONObject json = MyUtil.getJson(response);
				String msg = json.optString("result");
				// `optString` gives "" when "result" is absent, so a missing field ends in the
				// failure toast.
				if(msg.equals("success")){
					ppw.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
				}else{
					showToast(getResources().getString(R.string.modify_failed));
				}
			}
		},new VolleyHttp.doErrorListener() {
			
			@Override
			public void doError(VolleyError error) {
				// A network or HTTP error shows the same toast as a non-success reply.
				showToast(getResources().getString(R.string.modify_failed));
			}
		}, hm);
	}

}
