/*
 * Holds the three coin request paths. The pay path here ends in coin_pay_app, while
 * AccountbalancelogTest's CLOUDCOINPAY uses coin_pay.
 */
package com.galrivia.test.interf;

public class CloudCoinTest {

	/**
	 * 云币用查询余额的接口
	 */
	
	// 授权接口
	public static String CLOUDCOINLOGIN = "/back/coin_login.action";
	// 查所余额接口
	public static String QUERYCLOUDCOIN = "/back/coin_detail.action";
	// 再购余额支付接口
	public static String CLOUDCOINPAY = "/back/coin_pay_app.action";
	
}
