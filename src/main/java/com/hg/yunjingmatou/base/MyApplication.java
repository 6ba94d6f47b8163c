package com.hg.yunjingmatou.base;

import android.app.Application;

/**
 * The app's Application class (named in the manifest). It holds the multiplier shown after the
 * R.string.USD label next to every price.
 */
public class MyApplication extends Application {

	/** Same multiplier as the cart total in CartFragment (yuanRate). */
	private Double USD = 5.38;

	public Double getUSD() {
		return USD;
	}
}
