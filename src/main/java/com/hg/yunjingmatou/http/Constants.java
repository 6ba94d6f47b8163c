package com.hg.yunjingmatou.http;

/**
 * Cloud-coin payment addresses on the shop server.
 */
public class Constants {
	/** Coin payment: user_id, order_id, coin; answers res_code. */
	public static String WAI_WebName = VolleyHttp.URL + "/coin/pay.action";
	/** Order status poll: id; answers result. */
	public static String WAI_WebName1 = VolleyHttp.URL + "/coin/orderStatus.action";
}
