// Stand-in for xUtils 2.x BitmapLoadCallBack: what BitmapUtils.display calls on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	/** Called once the image bytes have been read (total and current are byte counts). */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);
}
