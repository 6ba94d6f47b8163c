package com.hg.yunjingmatou.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files. The signed-in user is the server's user JSON stored under
 * getUserInfo "user"; token and sid are read from it.
 */
public class SPFHelp {

	/** isLogin, isLogin3, isLogin3_, Login_phone, address. */
	public static SharedPreferences getConfig(Context context) {
		return context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** user, address, hasLogo, ewm_color, ...; cleared on logout. */
	public static SharedPreferences getUserInfo(Context context) {
		return context.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** Cached server answers for the goods screens. */
	public static SharedPreferences getGoods(Context context) {
		return context.getApplicationContext().getSharedPreferences("goods", Context.MODE_PRIVATE);
	}

	/** The stored user JSON text, "" when signed out. */
	public static String getUser(Context context) {
		return getUserInfo(context).getString("user", "");
	}

	/** The user's "logintoken", "" when signed out. */
	public static String getToken(Context context) {
		return MyUtil.getJson(getUser(context)).optString("logintoken");
	}

	/** The user's "sid", 0 when signed out. */
	public static int getSid(Context context) {
		return MyUtil.getJson(getUser(context)).optInt("sid");
	}
}
