package com.hg.yunjingmatou.help;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/** The one image loader of the app and its disk cache folder. */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	/** The image cache folder (shown and emptied by the settings screen). */
	public static String getPath(Context context) {
		return new File(context.getApplicationContext().getCacheDir(), "xBitmapCache").getAbsolutePath();
	}
}
