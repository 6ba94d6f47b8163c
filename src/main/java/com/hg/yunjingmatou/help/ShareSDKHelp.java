package com.hg.yunjingmatou.help;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.hg.yunjingmatou.view.GoodPopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares to one ShareSDK platform ("Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone") and shows
 * the share panel.
 */
public class ShareSDKHelp {

	/** Text with a picture from the web. */
	public static void showShare(Context context, String platform, String text, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setShareType(Platform.SHARE_IMAGE);
		share(platform, sp);
	}

	/** A titled web page with a picture. */
	public static void showShare(Context context, String platform, String title, String imageUrl, String siteUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(title);
		sp.setImageUrl(imageUrl);
		sp.setUrl(siteUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		share(platform, sp);
	}

	/**
	 * A web page with title, text, and a picture given by URL and local path. silent: share at
	 * once, without an editing step (the only way here).
	 */
	public static void showShare(Context context, String platform, boolean silent, String title, String text,
			String imageUrl, String imagePath, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imagePath);
		sp.setUrl(url);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		share(platform, sp);
	}

	/** Text with a local picture file. */
	public static void showShareForFile(Context context, String platform, String text, String filePath) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setImagePath(filePath);
		sp.setShareType(Platform.SHARE_IMAGE);
		share(platform, sp);
	}

	/** Shows the full-screen share panel centred on root. */
	public static void showMySharePPw(Context context, View root, GoodPopupWindow.onFenxClickListener listener) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		GoodPopupWindow ppw = new GoodPopupWindow(context, dm.widthPixels, dm.heightPixels);
		ppw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ppw.setOnFenxClickListener(listener);
		ppw.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	private static void share(String platform, Platform.ShareParams sp) {
		Platform p = ShareSDK.getPlatform(platform);
		if (p != null) {
			p.share(sp);
		}
	}
}
