/*
 * Shows the user's card: the avatar from a local file, the name and address from the stored user
 * JSON, and a QR code image. The QR image comes from a cached file, or is downloaded from
 * VolleyHttp.HG plus the user's qrcode path and then cached. setEWMColor then decodes that image
 * and redraws it in the saved colour, optionally with the avatar as a logo. Long-pressing the QR
 * opens a share panel, and the edit button starts another screen whose return reloads the cached
 * QR. The fields user, qrcode, qrFile and bitmap are shared between onCreate, the callbacks and
 * onActivityResult.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.ShareSDKHelp;
import com.hg.yunjingmatou.help.ZxingHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.CircleImageView;
import com.hg.yunjingmatou.view.GoodPopupWindow;

import java.io.File;

import org.json.JSONObject;

public class MingpianActivity extends BaseActivity {
	private CircleImageView icon;
	private ImageView erweima;
	private TextView name;
	private TextView city;
	private View root;
	/**
	 * Parsed user record from preferences; it stays null when none is stored, which also turns off
	 * sharing and QR loading.
	 */
	private JSONObject user;
	private File file;
	private File qrFile;
	private String qrcode;
	private static final int QR_WIDTH = 100;
	private static final int QR_HEIGHT = 100;
	/**
	 * Content decoded from the last QR bitmap, or null when decoding failed.
	 */
	private Result info;
	/**
	 * QR image last loaded from file or network; setEWMColor redraws the view from it.
	 */
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mingpian);
		initBack();
		root = findViewById(R.id.root);
		icon = (CircleImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		city = (TextView) findViewById(R.id.city);
		
		erweima = (ImageView) findViewById(R.id.erweima);
		erweima.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the QR opens the share panel; without a stored user there is no QR
				// to share.
				if (user == null) {
					return false;
				}
				ShareSDKHelp.showMySharePPw(MingpianActivity.this, root, new GoodPopupWindow.onFenxClickListener() {
		    		
		    		@Override
		    		public void onWXClick() {
		    			showShare("Wechat");
		    		}
		    		
		    		@Override
		    		public void onWBClick() {
		    			showShare("SinaWeibo");
		    		}
		    		
		    		@Override
		    		public void onQQClick() {
		    			// QQ and QZone pass qrcode as the link; it already holds the URL built in
		    			// onCreate, and showShareQQ reassigns it to the same value.
		    			showShareQQ("QQ",qrcode);
		    		}
		    		
		    		@Override
		    		public void onPYQClick() {
		    			showShare("WechatMoments");
		    		}
		    		
		    		@Override
		    		public void onKJClick() {
		    			showShareQQ("QZone",qrcode);
		    		}
		    		
		    		@Override
		    		public void onOverClick() {
		    			
		    		}
		    		private void showShare(String platform){
		    			// Rebuilds the QR URL from user, but the share call itself passes a fixed
		    			// local image path rather than that URL.
		    			qrcode = VolleyHttp.HG+user.optString("qrcode");
		    			ShareSDKHelp.showShareForFile(MingpianActivity.this, platform,"xx", "sdcard/xx1.png");
		    		}
		    		private void showShareQQ(String platform,String url){
		    			qrcode = VolleyHttp.HG+user.optString("qrcode");
		    			ShareSDKHelp.showShare(getApplicationContext(), platform, true, getResources().getString(R.string.smart),
		    					getResources().getString(R.string.my_ewm_card),
		    					qrcode, "sdcard/xx1.png",url);
		    		}
		    	});
				return true;
			}
		});
		
		file = MyUtil.getUserIconFile(this);
		if(file.exists()){
			icon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
		// An empty string is the default, so a missing user entry skips all of the user-dependent
		// setup below.
		String userJson = SPFHelp.getUserInfo(this).getString("user", "");
		if(!TextUtils.isEmpty(userJson)){
			user = MyUtil.getJson(userJson);
			String nickname = user.optString("name");
			// optString returns an empty string for an absent name, so both absent and empty names
			// fall back to the R.string.smarts text.
			if(TextUtils.isEmpty(nickname)){
				name.setText(getResources().getString(R.string.smarts));
			}else{
				name.setText(nickname);
			}
			// city keeps its layout text unless nowAddr is present and non-empty.
			if(user.has("nowAddr")){
				String nowAddr = user.optString("nowAddr");
				if(!TextUtils.isEmpty(nowAddr)){
					city.setText(nowAddr);
				}
			}
			
			qrFile = MyUtil.getUserQrFile(this);
			
			qrcode = VolleyHttp.HG+user.optString("qrcode");
			// Uses the cached QR file if present. Otherwise it downloads the image and writes it
			// to qrFile, so later visits skip the network.
			if(qrFile.exists()){
				bitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
				setEWMColor();
			}else{
				// The progress dialog is closed in both the success and the error callback.
				showProgressDialog();
				VolleyHttp.HttpGetBitmap(this, qrcode, new VolleyHttp.doGetBitmapListener() {
					
					@Override
					public void doGet(Bitmap response) {
						overProgressDialog();
						// A null response leaves the QR view unchanged; a non-null one is written
						// to qrFile before it is shown.
						if(response != null){
							bitmap = response;
							MyUtil.copyBitmap(bitmap, qrFile);
							setEWMColor();
						}
					}
				}, new VolleyHttp.doErrorListener() {
					
					@Override
					public void doError(VolleyError error) {
						overProgressDialog();
					}
				});
			}
		}
		findViewById(R.id.bianji).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MingpianActivity.this,BianjiEWMActivity.class);
				// Request code 0 is what onActivityResult checks before reloading the QR.
				startActivityForResult(i, 0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the edit screen. The QR is reloaded whatever the result code, since that
		// screen may have rewritten qrFile.
		if(requestCode == 0){
			qrFile = MyUtil.getUserQrFile(this);
			bitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
			setEWMColor();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setEWMColor(){
		// Without a bitmap, for example when the file could not be decoded, the view is left as it
		// is.
		if(bitmap != null){
			info = ZxingHelp.parseQRcodeBitmap(bitmap);
			// If the image cannot be read as a QR code it is shown unchanged; otherwise a new QR
			// code is encoded from its text at the same height.
			if(info == null){
				erweima.setImageBitmap(bitmap);
			}else{
				// ewm_color indexes ZxingHelp.colors and is 0 when it has never been saved.
				int colorIndex = SPFHelp.getUserInfo(this).getInt("ewm_color", 0);
				Bitmap qrBitmap = ZxingHelp.createQRImage(info.toString(), bitmap.getHeight(), ZxingHelp.colors[colorIndex]);
				// When hasLogo is set, the avatar file is drawn onto the new QR image.
				boolean hasLogo = SPFHelp.getUserInfo(this).getBoolean("hasLogo", false);
				if(hasLogo){
					qrBitmap = ZxingHelp.addLogo(qrBitmap, BitmapFactory.decodeFile(MyUtil.getUserIconFile(this).getAbsolutePath()));
				}
				erweima.setImageBitmap(qrBitmap);
			}
		}
	}
}
