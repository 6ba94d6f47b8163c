/*
 * Holds six salesman request paths under /back/: mobile registration, login through the
 * wechatlogin method, password login, password change, head image upload and profile update by
 * mobile.
 */
package com.galrivia.test.interf;

public class MemberTest {

	/**
	 * 成员信息
	 */
	// 注册接口
	public static String REGISTSTRING = "/back/salesman_registerByMobile.action";
	// 第三方登陆接口
	public static String LOGINTHIRD = "/back/salesman_wechatlogin.action";
	// 登陆接口
	public static String LOGINSTRING = "/back/salesman_login.action";
	// 修改密码
	public static String UPDATEPASS = "/back/salesman_modifyPass.action";
	// 修改头像
	public static String UPDATEHEADIMAGE = "/back/salesman_uploadhead.action";
	// 修改个人信息
	public static String UPDATESTRING = "/back/salesman_updateByMobile.action";
}
