/*
 * Settings screen. A switch mirrors and toggles JPush delivery, and a label shows the size of the
 * directory returned by BitmapHelp.getPath. Rows open the about and feedback screens, clear that
 * directory after a confirm dialog, or log out. Logging out clears user info, resets the login
 * flags, and removes a still-valid ShareSDK third-party authorization. It also deletes the stored
 * user icon and QR files, then opens the login screen.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.DataCleanManager;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.hg.yunjingmatou.view.SlideSwitch;

import java.io.File;

/**设置**/
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView huancun;
	private File file;
	private boolean isKai = true;
	private IphoneDialog iphoneDialog;
	private TextView kai;
	private TextView guan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		initBack();
		
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.yijian).setOnClickListener(this);
		findViewById(R.id.over).setOnClickListener(this);
		findViewById(R.id.qingli).setOnClickListener(this);
		
		SlideSwitch slideswitch = (SlideSwitch) findViewById(R.id.slideSwitch);
		// Initialised to the inverse of isPushStopped, so the switch shows whether push is
		// currently running.
		slideswitch.setState(!JPushInterface.isPushStopped(this));
		slideswitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				JPushInterface.resumePush(SettingActivity.this);  
			}
			@Override
			public void close() {
				JPushInterface.stopPush(getApplicationContext());  
			}
		});
		
		huancun = (TextView) findViewById(R.id.huancun);
		String packageName = getPackageName();
		String path = "/data/data/" + packageName;
		path = BitmapHelp.getPath(this);
		file = new File(path);
		DataCleanManager.getCacheSize(getCacheDir());
		DataCleanManager.getCacheSize(getFilesDir());
		// Only this result is displayed; it measures the directory from BitmapHelp.getPath.
		String cacheSize = DataCleanManager.getCacheSize(file);
		huancun.setText(cacheSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			Intent i = new Intent(this,AboutActivity.class);
			startActivity(i);
			break;
			
		case R.id.qingli:
			iphoneDialog = new IphoneDialog(this);
			iphoneDialog.setText(getResources().getString(R.string.confirm_empty_cache), getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
			iphoneDialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {
				@Override
				public void onOk() {
					// Re-measures the same directory after clearing, so the label shows what is
					// left rather than a fixed value.
					DataCleanManager.cleanCustomCache(file.getAbsolutePath());
					String cacheSize = DataCleanManager.getCacheSize(file);
					huancun.setText(cacheSize);
					
					showToast(getResources().getString(R.string.empty_cache));
				}
			});
			iphoneDialog.show();
			break;
		case R.id.yijian:
			Intent yijianIntent = new Intent(this,YijianActivity.class);
			startActivity(yijianIntent);
			break;
		case R.id.over:
			iphoneDialog = new IphoneDialog(this);
			iphoneDialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {
				@Override
				public void onOk() {
				
				// The third-party flag and platform name live in config preferences, which this
				// user-info clear does not touch, so they can still be read below.
				SPFHelp.getUserInfo(SettingActivity.this).edit().clear().commit();
				SPFHelp.getConfig(SettingActivity.this).edit().putBoolean("isLogin", false).commit();
				/**第三方登录**/
				boolean isLogin3 = SPFHelp.getConfig(SettingActivity.this).getBoolean("isLogin3", false);
				if(isLogin3){
					String name = SPFHelp.getConfig(getApplication()).getString("isLogin3_","");
					// The platform name saved under "isLogin3_" is looked up. Its account and the
					// saved name are removed only when the platform exists and its authorization
					// is still valid.
					Platform plat = ShareSDK.getPlatform(name);
					if(plat != null){
						if(plat.isAuthValid()){
							plat.removeAccount(true);  
							SPFHelp.getConfig(getApplication()).edit().remove("isLogin3_").commit();
						}
					}
				}
				// Reset on every logout, whether or not a platform account was removed.
				SPFHelp.getConfig(SettingActivity.this).edit().putBoolean("isLogin3", false).commit();
				MyUtil.deleteUserIconFile(SettingActivity.this);
				MyUtil.deleteUserQrFile(SettingActivity.this);				
				Intent i = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(i);
				over();
				}
			});
			iphoneDialog.show();
			break;
		}
	}
	
	/**
	 * Styles kai and guan as a two-part toggle. True gives kai the kai drawable and white text and
	 * greys guan on a transparent background; false does the reverse.
	 */
	private void setBt(boolean b){
		if(b){
			kai.setBackgroundResource(R.drawable.kai);
			kai.setTextColor(0xffffffff);
			guan.setBackgroundColor(Color.TRANSPARENT);
			guan.setTextColor(0xff666666);
		}else{
			guan.setBackgroundResource(R.drawable.kai);
			guan.setTextColor(0xffffffff);
			kai.setBackgroundColor(Color.TRANSPARENT);
			kai.setTextColor(0xff666666);
		}
	}

}
