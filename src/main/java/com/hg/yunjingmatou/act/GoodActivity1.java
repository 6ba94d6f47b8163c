/*
 * Shows one product on a two-page drag layout, loads its details and the cart count from the
 * server, and lets the user share it, add it to the cart or buy it at once. onCreate reads the
 * product id from the intent, builds both fragments, wires the buttons and the share popup, then
 * sends the requests. The detail response fills data, which the fragments and share handlers read
 * through the getters. Adding to the cart posts the quantity from the first fragment. On success a
 * plain add plays an animation and refreshes the badge, while a purchase goes on to save an order
 * and open the confirmation screen.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.base.MyApplication;
import com.hg.yunjingmatou.frg.GoodViewDrag1Fragment;
import com.hg.yunjingmatou.frg.GoodViewDrag2Fragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.ShareSDKHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.http.VolleyHttp.doErrorListener;
import com.hg.yunjingmatou.http.VolleyHttp.doGetListener;
import com.hg.yunjingmatou.view.GoodPopupWindow;
import com.hg.yunjingmatou.view.GoodPopupWindow.onFenxClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.stone.verticalslide.DragLayout;
import com.stone.verticalslide.DragLayout.ShowNextPageNotifier;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodActivity1 extends BaseActivity implements OnClickListener{

	private DragLayout draglayout;
	private GoodViewDrag1Fragment fragment1;
	private GoodViewDrag2Fragment fragment2;
	/**
	 * Product id from the "id" intent extra; it is sent with the detail, cart and order requests
	 * and returned by getId.
	 */
	private String id;
	private MyApplication app ;
	/**
	 * Set from "isMyCollectioned" only when that key is in the detail response; otherwise it keeps
	 * its prior value, false at start or whatever setShoucang stored.
	 */
	private boolean isShoucang;
	/**
	 * Product object from the detail response's "data"; it stays null until a response with a true
	 * status arrives.
	 */
	private JSONObject data;
	private ImageView img;
	private TextView name;
	private BitmapUtils bitmapUtils;
	private TextView price;
	private GoodPopupWindow ppw;
	private String fenx_imgUrl;
	private String fenx_text;
	private View gwc;
	/**
	 * Holds the product image and stays hidden except while the add-to-cart animation runs.
	 */
	private ImageView iv_addcart;
	private TextView text_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_good1);
		initBack();
		app = (MyApplication) getApplication();
		
		// The order matters: initDragLayout reads id and creates fragment1 before initData sends
		// id, and initEvent sets bitmapUtils, which the detail response uses.
		initDragLayout();
		initEvent();
		initppw();
		initData();
	}
	private void initData() {
		getGoodHttp();
		AllListHttp();
	}
	private void getGoodHttp() {
		HashMap<String,String> hm = new HashMap<String, String>();
		showProgressDialog();
		// The sid is appended to an empty string so the map always receives a String value.
		hm.put("sid", SPFHelp.getSid(this)+ "");
		hm.put("id", id);
		VolleyHttp.HttpPost(this, GoodsTest.GoodInfo, new doGetListener() {
			@Override
			public void doGet(String response) {
				// The progress dialog is closed on both the success and the error path.
				overProgressDialog();
				JSONObject json = MyUtil.getJson(response);
				// The flag is read before the status check, so it is updated even when status is
				// false.
				if(json.has("isMyCollectioned")){
					isShoucang = json.optBoolean("isMyCollectioned");
				}
				boolean status = json.optBoolean("status");
				if(status){
					data = json.optJSONObject("data");
					// Called only after data is assigned, so the fragments' initData can read it
					// through getData.
					updateFragment();
					String imgUrl = MyUtil.setOkUrl(data.optString("img"));
					// Preloads the product image into the hidden view that the cart animation
					// later shows.
					bitmapUtils.display(iv_addcart, imgUrl);
				}
			}},
		new doErrorListener() {
			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				showToast(getResources().getString(R.string.network_problems));
			}}
		,hm);	
	}
	private void initEvent() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		findViewById(R.id.fenx).setOnClickListener(this);
		gwc = findViewById(R.id.gwc);
		gwc.setOnClickListener(this);
		findViewById(R.id.addCat).setOnClickListener(this);
		findViewById(R.id.gomai).setOnClickListener(this);
		
		
		text_num = (TextView) findViewById(R.id.text_num);
		iv_addcart = (ImageView) findViewById(R.id.iv_addcart);
	}
	
	private void initppw() {
		DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  
    	int mScreenWidth = dm.widthPixels;  
    	int mScreenHeight = dm.heightPixels;  
		// The popup is given the full screen width and height in pixels.
		ppw = new GoodPopupWindow(this, mScreenWidth, mScreenHeight);
		ppw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ppw.setOnFenxClickListener(new onFenxClickListener() {
			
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
				// QQ passes the image URL as both the image and the site URL, and prefixes the
				// product name with the i_am string.
				fenx_imgUrl = MyUtil.setOkUrl(data.optString("img"));
				showShareQQ("QQ",fenx_imgUrl);
			}
			
			@Override
			public void onPYQClick() {
				showShare("WechatMoments");
			}
			
			@Override
			public void onOverClick() {
				
			}
			
			@Override
			public void onKJClick() {
				showShare("QZone");
			}
			
			// Platform names are passed as plain strings, and the image path is run through
			// MyUtil.setOkUrl before sharing.
			private void showShare(String platform) {
				fenx_imgUrl = MyUtil.setOkUrl(data.optString("img"));
				fenx_text = data.optString("name");
				ShareSDKHelp.showShare(GoodActivity1.this,platform, fenx_text, fenx_imgUrl);
			}
			private void showShareQQ(String platform,String qqSiteUrl) {
				fenx_text = data.optString("name");
				ShareSDKHelp.showShare(GoodActivity1.this,platform, getResources().getString(R.string.i_am)+fenx_text, qqSiteUrl ,qqSiteUrl);
			}
		});
	}
	private void initDragLayout() {
		id = getIntent().getStringExtra("id");
		
		fragment1 = new GoodViewDrag1Fragment();
		fragment2 = new GoodViewDrag2Fragment();
		// Both fragments are added in one transaction, into the first and second page containers
		// of the drag layout.
		getSupportFragmentManager().beginTransaction().add(R.id.first, fragment1).add(R.id.second, fragment2).commit();
		 // add listener to DragLayout  
        ShowNextPageNotifier nextIntf = new ShowNextPageNotifier() {  
            @Override  
            public void onDragNext() {  
            }  
        };
		draglayout = (DragLayout) findViewById(R.id.draglayout);
		draglayout.setNextPageListener(nextIntf);
	}
	private void updateFragment() {
		fragment1.initData();
		fragment2.initData();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenx:
			// The share panel reads the product, so it opens only once the product has loaded.
			if (data != null)
				ppw.showAtLocation((View) findViewById(R.id.root),Gravity.CENTER, 0, 0);
			break;
		case R.id.gwc:
			// Returns to the calling screen with result code 0 and the extra "item" = 0, then
			// closes.
			Intent i = new Intent();
			i.putExtra("item", 0);
			setResult(0,i);
			finish();
			break;
		case R.id.addCat:
			addCat(false);
			break;
		case R.id.gomai:
			addCat(true);
			break;
		default:
			break;
		}
	}
	/**
	 * The view is made visible, animated, then hidden again in onAnimationEnd, so it shows only
	 * while the animation plays.
	 */
	private void showAnim() {
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	iv_addcart.setVisibility(View.GONE);
            }
        });

        iv_addcart.setVisibility(View.VISIBLE);
        iv_addcart.startAnimation(mAnimation);
        
    }
	/**
	 * Posts the form field cartitemjson =
	 * {"goods":{"product_id":id},"salesman":{"sid":...},"quantity":n}. isGoumai picks what happens
	 * after success: true saves an order at once, false plays the animation and refreshes the
	 * badge.
	 */
	private void addCat(final boolean isGoumai) {
		JSONObject json = new JSONObject();
		JSONObject goods = new JSONObject();
		JSONObject salesman = new JSONObject();
		try {
			salesman.put("sid", SPFHelp.getSid(this));
			goods.put("product_id", id);
			json.put("goods", goods);
			json.put("salesman", salesman);
			// The quantity comes from the number the user chose in the first fragment.
			json.put("quantity", fragment1.getNum());
			Log.i("user", "---------" +fragment1.getNum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String,String> hm = new HashMap<String, String>();
		hm.put("cartitemjson", json.toString());
		VolleyHttp.HttpPost(this, OrdersTest.ADDSHOPCART, new doGetListener() {

			@Override
			public void doGet(String response) {
				Log.i("user", "----------" + response);
				try {
					// A response that cannot be parsed is caught and only logged, and a false
					// status ends with no further action.
					JSONObject rsp = new JSONObject(response);
	                boolean status = rsp.optBoolean("status");
					if (status) {
						rsp.opt("data");
						if (isGoumai) {
							savenowHttp();
						}
						else {
							showAnim();
							AllListHttp();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}
		,hm);
	}
	/**
	 * Saves an order directly from the login token, goods id and quantity, the quantity sent as a
	 * string such as "2".
	 */
	private void savenowHttp() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("logintoken", SPFHelp.getToken(this));
		hm.put("goodsid", id);
		hm.put("totalQuantity", fragment1.getNum()+"");
		Log.i("user22", "-----------" + id);
		Log.i("user33", "-----------" + fragment1.getNum());
		VolleyHttp.HttpPost(this, OrdersTest.DINGDANSAVENOW, new doGetListener() {
			@Override
			public void doGet(String response) {
				Log.i("user44", "-----------" + response);
				String code = MyUtil.getJson(response).optString("code");
				boolean status = MyUtil.getJson(response).optBoolean("status");
				// The confirmation screen opens only for a saved order, and this activity
				// finishes in every case.
				if(status){
					Intent intent = new Intent(GoodActivity1.this,QuerendingdanActivity.class);
					intent.putExtra("data", response);
					startActivity(intent);
				}
				// When status is false and code is "800", the user is sent to login, the isLogin
				// flag is set to false and the stored user info is cleared. Any other failure
				// simply closes the screen.
				if(!status && code.equals("800")){
					showToast(getResources().getString(R.string.please_re_login));
					Intent intent2 = new Intent(GoodActivity1.this,LoginActivity.class);
					startActivity(intent2);
					SPFHelp.getConfig(GoodActivity1.this).edit().putBoolean("isLogin", false).commit();
					SPFHelp.getUserInfo(GoodActivity1.this).edit().clear().commit();
				}
				finish();
			}},hm);
	}
	/**
	 * The badge text is the length of the response's "data" array, for example 3 items shows "3".
	 * It is made visible when the count is non-zero but is not hidden here.
	 */
	private void AllListHttp() {
		HashMap<String,String> hm = new HashMap<String, String>();
		hm.put("sid",SPFHelp.getSid(this)+ "");
		VolleyHttp.HttpPost(this, OrdersTest.QUERYSHOPCART, new doGetListener() {
			@Override
			public void doGet(String response) {
				JSONObject json = MyUtil.getJson(response);
				boolean status = json.optBoolean("status");
				if(status){
					JSONArray arr = json.optJSONArray("data");
					int size = arr.length();
					if(size != 0){
						text_num.setVisibility(View.VISIBLE);
					}
					text_num.setText(arr.length()+"");
				}
			}}
		,hm);
	}
	
	/**
	 * Returns null until the product details have loaded.
	 */
	public JSONObject getData() {
		return data;
	}
	public boolean getShoucang() {
		return isShoucang;
	}
	public void setShoucang(boolean shoucang) {
		isShoucang = shoucang;
	}
	public String getId() {
		return id;
	}

}
