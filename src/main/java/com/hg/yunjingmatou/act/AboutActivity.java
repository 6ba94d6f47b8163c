/*
 * Runs the about screen. A long press on the call entry asks for confirmation before dialling, and
 * the update button checks the server for a newer version. updateHttp compares the server's
 * versioncode with the installed one and fills the shared UpdateDialog, whose confirm starts
 * downLoad. downLoad saves the APK with xUtils HttpUtils and drives the dialog's progress. Once
 * hasSameSignature accepts the file, it hands the file to the package installer and ends the
 * process.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.SystemSettingTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.hg.yunjingmatou.view.UpdateDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created once in onCreate. The update check and every download callback reuse this instance,
	 * so it must exist before updateHttp runs.
	 */
	private UpdateDialog ud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		initBack();
		findViewById(R.id.update).setOnClickListener(this);
		ud = new UpdateDialog(this);
		
		findViewById(R.id.call_phone).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				IphoneDialog id = new IphoneDialog(AboutActivity.this);
				id.setText(getResources().getString(R.string.whether_to_dial), getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
				id.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {
					
					@Override
					public void onOk(){
						// ACTION_CALL dials with no further prompt and needs the CALL_PHONE
						// permission; the IphoneDialog is the confirmation step.
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:075500000000"));
						startActivity(i);
					}
				});
				id.show();
				
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			updateHttp();
			break;

		default:
			break;
		}
	}

	/*
	 * 检查更新
	 */
	private void updateHttp() {
		showProgressDialog();
		String url = SystemSettingTest.version_findNew_app;
		VolleyHttp.HttpAllUrlGet(this, url, new VolleyHttp.doGetListener() {
			@Override
			public void doGet(String response) {
				overProgressDialog();
				JSONObject j = MyUtil.getJson(response);
				// A false status or a missing data object ends the check with no message, after
				// the progress dialog has already closed.
				if (j.optBoolean("status")) {
					j = j.optJSONObject("data");
					if (j != null) {
						try {
							int code_new = j.optInt("versioncode");
							PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
							int code = pi.versionCode;
							// Only a strictly higher server code offers the update. With installed
							// code 12, server code 13 shows the dialog, while server code 12 or 11
							// shows the latest-version toast.
							if (code_new > code) {
								showToast("当前版本号：" + code);
								String appName = j.optString("appName");
								// Final so the confirm listener below can capture it.
								final String apkUrl = j.optString("apkUrl");
								String versioninfo = j.optString("versioninfo");
								String appFileName = j.optString("appFileName");
								String createDate = j.optString("createDate");
								String apksize = j.optString("apksize");
								String changeLog = j.optString("changeLog");
								ud.setMsg("appName:" + appName + "\n\n" + "apkUrl:" + apkUrl + "\n\n" + "code:" + code_new
										+ "\n\n" + "versioninfo:" + versioninfo + "\n\n" + "appFileName:" + appFileName
										+ "\n\n" + "createDate:" + createDate + "\n\n" + "apksize:" + apksize + "\n\n"
										+ "changeLog:" + changeLog);
								ud.setOnIphoneListener(new UpdateDialog.OnIphoneListener() {
									@Override
									public void onOk() {
										downLoad(apkUrl);
									};
								});
								ud.show();
							} else {
								showToast(getResources().getString(R.string.is_the_latest_version));
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}, new VolleyHttp.doErrorListener() {
			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				showToast(getResources().getString(R.string.network_anomaly));
			}
		});
	}

	public void downLoad(String url) {
		HttpUtils hu = new HttpUtils();
		hu.download(url, "sdcard/yjmt/app.apk", new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				// Rebuilds the File from the same path given to download instead of reading it
				// from responseInfo.
				File apk = new File("sdcard/yjmt/app.apk");
				// A package or signature mismatch returns here, so nothing is installed and the
				// dialog is left untouched.
				if (!hasSameSignature(apk)) {
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The installer runs as a new task, apart from this app's task, which ends with
				// the process kill below.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apk),
						"application/vnd.android.package-archive");
				startActivity(intent);

				// 退出软件
				android.os.Process.killProcess(android.os.Process.myPid());

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// As on cancel: the dialog leaves download mode and closes, and the user is told.
				ud.overDownLoad();
				ud.dismiss();
				showToast(getResources().getString(R.string.download_failed));
			}

			@Override
			public void onStart() {
				// Puts the dialog into download mode before progress updates arrive.
				ud.startDownLoad();
			};

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 服务器未返回文件大小时不更新进度
				if (total > 0) {
					// Multiplies before dividing, in long, so large files neither overflow int nor
					// round to zero early. For example, 500000 of 2000000 bytes gives 50000000 /
					// 2000000 = 25.
					ud.setProgress((int) (current * 100 / total));
				}
			};

			@Override
			public void onCancelled() {
				ud.overDownLoad();
				ud.dismiss();
			};
		});
	}

	/*
	 * 校验安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects the file when the archive cannot be parsed, has no signatures, or names a
		// package other than this app.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so
			// their counts and each Signature must match the installed app.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
