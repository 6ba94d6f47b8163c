package com.hg.yunjingmatou.help;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/** The one image loader of the app and its disk cache folder. */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	private static String bitmapPath;

	/** The loader that keeps its pictures in getPath's folder (made anew if that folder moves). */
	public static BitmapUtils getBitmapUtils(Context context) {
		String path = getPath(context);
		if (bitmapUtils == null || !path.equals(bitmapPath)) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext(), path);
			bitmapPath = path;
		}
		return bitmapUtils;
	}

	/** The image cache folder (shown and emptied by the settings screen). */
	public static String getPath(Context context) {
		return new File(context.getApplicationContext().getCacheDir(), "xBitmapCache").getAbsolutePath();
	}
}
