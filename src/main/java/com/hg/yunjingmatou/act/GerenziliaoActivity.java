/*
 * Shows the signed-in user's profile, read as JSON from the "user" entry in shared preferences,
 * and lets the user change the avatar and other fields. upDate() fills the labels and loads the
 * avatar from a local file, or downloads it once when that file is missing. For an avatar change,
 * the popup opens the gallery or the camera, either result goes to the crop screen, and the
 * cropped bitmap is written to the file and posted to the server. A successful upload replaces the
 * stored user JSON and calls upDate() again. Text fields are edited in UpDateInfoActivity under
 * request code 0.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrivia.test.interf.MemberTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.BitMapInfo;
import com.hg.yunjingmatou.help.IconUtil;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.CircleImageView;
import com.hg.yunjingmatou.view.IconPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class GerenziliaoActivity extends BaseActivity implements View.OnClickListener {
	private TextView name;
	private TextView names;
	private TextView sex;
	private TextView city;
	private TextView qianming;
	/**
	 * Parsed profile that every label is filled from; upDate() reassigns it from preferences and
	 * skips all filling when it is null, and a successful upload replaces it with the server's
	 * "sale" object.
	 */
	private JSONObject json_userInfo;
	private Bitmap bitmap;

	private IconPopupWindow ppw;
	private CircleImageView icon;

	/* 用来标识请求照相功能的 */
	private static final int CAMERA_REQUEST_CODE = 2;
	// 请求相册
	private static final int IMAGE_REQUEST_CODE = 1;
	// 请求裁剪
	private static final int RESULT_REQUEST_CODE = 3;
	/**
	 * One file serves three roles: the camera writes its picture here, the cropped avatar is saved
	 * here, and upDate() treats its existence as "avatar already cached".
	 */
	private File file;
	private String user;
	private String headPic;
	/**
	 * Holds the string BitMapInfo.imgToBase64 builds from the avatar file; iconHttp() sends it as
	 * the "headPic" body parameter.
	 */
	private String imagePath;
	/**
	 * Created on the UI thread, so handleMessage runs there; the download thread in upDate() posts
	 * what=1 with the bitmap so the view is only touched from the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				icon.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gerenziliao);
		initBack();

		name = (TextView) findViewById(R.id.name);
		names = (TextView) findViewById(R.id.names);
		sex = (TextView) findViewById(R.id.sex);
		city = (TextView) findViewById(R.id.city);
		qianming = (TextView) findViewById(R.id.qianming);
		findViewById(R.id.ll_icon).setOnClickListener(this);// 头像
		findViewById(R.id.ll_name).setOnClickListener(this);// 昵称
		findViewById(R.id.ll_names).setOnClickListener(this);// 真实姓名
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_qm).setOnClickListener(this);// 个性签名
		findViewById(R.id.ll_dzgl).setOnClickListener(this);// 地址管理

		icon = (CircleImageView) findViewById(R.id.icon);
		// 用来存储图片的文件
		file = MyUtil.getUserIconFile(this);

		// Builds imagePath from whatever is in the avatar file at startup, so an upload has a
		// value even before a new crop replaces it.
		String iconPath = file.getPath();
		Log.i("user41", "-------" + iconPath);
		Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
		imagePath = BitMapInfo.imgToBase64(iconPath, bitmap);
		Log.i("uesr42", "-------" + imagePath);
		initPopupWindow();
		upDate();
	}

	// 外出弹出框（选择照片方式）
	protected void initPopupWindow() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;
		// The popup is sized to the full screen and shown anchored at the bottom by onClick.
		ppw = new IconPopupWindow(this, mScreenWidth, mScreenHeight);
		ppw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ppw.setOnIconListener(new IconPopupWindow.OnIconListener() {

			@Override
			public void onXiangce() {
				// Below KitKat a generic GET_CONTENT picker is used; from KitKat on the MediaStore
				// picker is used, and startPhotoZoom turns its URI into a file path before
				// cropping.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					/* 取得相片后返回本画面 */
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), IMAGE_REQUEST_CODE);

				} else {// 如果是4.4以上系统
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), IMAGE_REQUEST_CODE);

				}
				ppw.dismiss();
			}

			@Override
			public void onPaizhao() {
				// 激活相机
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes straight into the avatar file, overwriting the cached avatar
				// until the crop result is saved over it.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				ppw.dismiss();
			}
		});

	}

	/**
	 * 处理选图、拍照、裁剪及资料修改的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 0 is RESULT_CANCELED, which is also what an activity reports when it
		// finishes without setting a result, so the profile is re-read from preferences for the
		// editor screens and for any cancelled pick.
		if (resultCode == 0) {
			upDate();
		}
		switch (requestCode) {

		case IMAGE_REQUEST_CODE:
			// A cancelled gallery pick delivers null data and is ignored.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			// The camera writes its picture to file through EXTRA_OUTPUT, so the returned intent
			// is not read and cropping starts from that file, once a picture was taken.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(file));
			}
			break;

		case RESULT_REQUEST_CODE:
			// The crop screen was asked for return-data, so its intent carries the cropped bitmap.
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upDate() {

		// Falls back to an empty string when no user has been stored.
		user = SPFHelp.getUserInfo(GerenziliaoActivity.this).getString("user", "");
		Log.i("user22", "--------" + user.toString());

		json_userInfo = MyUtil.getJson(user);
		Log.e("user23", "---------" + json_userInfo);

		if (json_userInfo != null) {

			headPic = json_userInfo.optString("headPic");
			Log.i("user24", "--------" + headPic);
			// Downloads only when no cached file exists and the profile names a picture; otherwise
			// the file is decoded directly on the UI thread.
			if (!file.exists() && !TextUtils.isEmpty(headPic)) {

				new Thread() {
					public void run() {
						// headPic is treated as a path relative to VolleyHttp.HG.
						Bitmap bitmap = MyUtil.getbitmap(VolleyHttp.HG + headPic);
						if (bitmap != null) {
							try {
								FileOutputStream out = new FileOutputStream(file);
								// PNG is lossless, so the quality value 90 has no effect; writing
								// the file first means later upDate() calls use the cache instead
								// of downloading again.
								bitmap.compress(Bitmap.CompressFormat.PNG, 90,out);
								out.close();
								Message msg = Message.obtain();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);

							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					};
				}.start();
			} else {
				icon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}

			// Each label is set only when its key is present, so a missing key leaves the previous
			// text in place.
			if (json_userInfo.has("name")) {

				String name_update = json_userInfo.optString("name");
				name.setText(name_update);
			}

			if (json_userInfo.has("realName")) {

				String names_update = json_userInfo.optString("realName");
				names.setText(names_update);
			}
			if (json_userInfo.has("sex")) {

				String sex_update = json_userInfo.optString("sex");
				sex.setText(sex_update);
			}
			if (json_userInfo.has("nowAddr")) {

				String city_update = json_userInfo.optString("nowAddr");
				city.setText(city_update);

			}
			if (json_userInfo.has("experienceTestimonials")) {

				String qianming_update = json_userInfo.optString("experienceTestimonials");
				// Newlines become spaces for the one-line label; onClick hands the unaltered text
				// from the JSON to the editor.
				qianming.setText(qianming_update.replace('\n', ' '));
			}

		}

	}

	/*
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4以上的版本

			// IconUtil.getPath resolves the content URI to a file path, and the crop intent
			// receives a file URI for it.
			String path = IconUtil.getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {

			intent.setDataAndType(uri, "image/*");
		}

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 ratio and a 200x200 output give a square avatar, returned as a bitmap in the
		// "data" extra because return-data is true.
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		// 设置是否返回数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * 裁剪后保存到文件中
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap arrives under the "data" key requested in startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			icon.setImageBitmap(photo);
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				// The string is rebuilt from the newly written file and bitmap before the upload,
				// so the server receives the cropped image.
				imagePath = BitMapInfo.imgToBase64(file.getPath(), photo);
				iconHttp();

			} catch (IOException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 上传头像并把返回的用户信息保存在SharedPreferences内
	 */
	private void iconHttp() {
		// Timeout of 60000 milliseconds, that is 60 seconds.
		HttpUtils httpUtils = new HttpUtils(60000);
		RequestParams requestParams = new RequestParams();
		try {
			JSONObject salesbean = new JSONObject();

			// The request identifies the user only by the session sid inside the salesbean JSON;
			// the image travels as a separate parameter.
			salesbean.put("sid", SPFHelp.getSid(getApplicationContext()));
			requestParams.addBodyParameter("salesbean", salesbean.toString());
			requestParams.addBodyParameter("headPic", imagePath);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("json" + json_userInfo);
		Log.i("user31", "-----------" + json_userInfo.toString());
		Log.i("user32", "-----------" + imagePath);
		String url = VolleyHttp.URL + MemberTest.UPDATEHEADIMAGE;
		System.out.println(url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String arg1) {
				showToast(getResources().getString(R.string.network_problems));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("---------" + responseInfo.result);
				JSONObject json = MyUtil.getJson(responseInfo.result);

				// optBoolean yields false when the key is absent, so a malformed reply leaves the
				// stored profile unchanged.
				boolean success = json.optBoolean("success");
				if (success) {
					json_userInfo = json.optJSONObject("sale");

					SharedPreferences pref_info = SPFHelp.getUserInfo(getApplication());
					// commit() writes synchronously, so the upDate() call right after reads the
					// new JSON; the avatar file already exists, so upDate() decodes it rather than
					// downloading.
					pref_info.edit().putString("user", json_userInfo.toString()).commit();

					upDate();
				}

			}

		});

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// One intent is shared by all editor rows; each sets a title, the current text as body,
		// and the JSON key the editor changes, and uses request code 0 so onActivityResult
		// refreshes on return.
		Intent i = new Intent(this, UpDateInfoActivity.class);
		switch (v.getId()) {
		// 上传头像
		case R.id.ll_icon:
			// A view's findViewById returns the view itself when its id matches, so the anchor is
			// the clicked row.
			View anchor = v.findViewById(R.id.ll_icon);
			ppw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			break;
		// 昵称
		case R.id.ll_name:
			i.putExtra("title", getResources().getString(R.string.nickname));
			i.putExtra("body", name.getText().toString());
			i.putExtra("key", "name");
			startActivityForResult(i, 0);
			break;

		case R.id.ll_names:// 真实姓名
			i.putExtra("title", getResources().getString(R.string.real_name));
			i.putExtra("body", names.getText().toString());
			i.putExtra("key", "realName");
			startActivityForResult(i, 0);
			break;

		case R.id.ll_sex:// 性别
			i.putExtra("title", getResources().getString(R.string.gender));
			i.putExtra("body", sex.getText().toString());
			i.putExtra("key", "sex");
			startActivityForResult(i, 0);
			break;

		case R.id.ll_city:// 地区
			i.putExtra("title", getResources().getString(R.string.area));
			i.putExtra("body", city.getText().toString());
			i.putExtra("key", "nowAddr");
			startActivityForResult(i, 0);

			break;

		case R.id.ll_qm:// 个性签名
			i.putExtra("title", getResources().getString(R.string.personalized_signature));
			// The signature comes from the JSON rather than the label because the label had its
			// newlines replaced.
			i.putExtra("body", json_userInfo.has("experienceTestimonials") ? json_userInfo.optString("experienceTestimonials") : "");
			i.putExtra("key", "experienceTestimonials");
			startActivityForResult(i, 0);

			break;
		case R.id.ll_dzgl:// 地址管理
			// Address management is started without a result, so returning from it does not
			// trigger a refresh.
			Intent intent = new Intent(this, AddressActivity.class);
			startActivity(intent);

			break;

		}

	}

}
