/*
 * Holds request paths for the cart, order saving and payment, receiver addresses, comments and
 * order actions, plus an OrderStatus enum. AddAddressActivity posts its receiver JSON to
 * ADDNEWADDRESS and UPDATEADDRESS through VolleyHttp.HttpPost. ORDERPARTICULAR and
 * order_OrderDetail hold the same path. CLOUDCOINLOGIN repeats the coin login path from
 * CloudCoinTest.
 */
package com.galrivia.test.interf;

public class OrdersTest {
	
	/**
	 * 订单接口
	 */
	// 查询
	public static String QUERYSHOPCART = "/back/cartitem_cartList.action";
	// 添加购物车
	public static String ADDSHOPCART = "/back/cartitem_cartAdd.action";
	// 删除路购物车
	public static String DELETESHOPCARTBYID = "/back/cartitem_cartdelete.action";
	// 更新购物车
	public static String UPADATESHOPCART = "/back/cartitem_update.action";
	
	//下单保存接口
	public static String DINGDANSAVE = "/back/order_save.action";

	//立即购买下单保存接口
	public static String DINGDANSAVENOW = "/back/order_savenow.action";
	
	// 添加新地址
	public static String ADDNEWADDRESS = "/back/receiver_add.action";
	// 请求地址
	public static String QUERYADDRESS = "/back/receiver_getListBySid.action";
	// 删除地址
	public static String DELETEADDRESS = "/back/receiver_delete.action";
	// 更新地址
	public static String UPDATEADDRESS = "/back/receiver_update.action";
	// 设置默认地址
	public static String SETDEFAULT_ADDRESS = "/back/receiver_setDefault.action";

	// 微信支付
	public static String WECHATPAY = "/back/wechatpay_toPayServlet.action";

	// 修改订单状态
	public static String DINGDANUPDATE = "/back/order_updateOrder.action";
	
	//payorder
	public static String ORDER_PAYORDER = "/back/order_payOrder.action";
	
	// 查询订单
	public static String QUERYORDER = "/back/order_App_mylist.action";
	
	//订单详情，只显示该订单的商品,店铺分组
	public static String ORDERPARTICULAR = "/back/order_OrderDetail.action";
	
	//订单详情，只显示该订单的商品,店铺分组
	public static String order_OrderDetail = "/back/order_OrderDetail.action";
	//设置商品评论
	public static String comment_insert = "/back/comment_insert.action";
	//显示评论内容
	public static String comment_list = "/back/comment_list.action";
	/**
	 * Uses the comment action's list_goods method, alongside the plain comment_list path above.
	 */
	public static String comment_list_goods = "/back/comment_list_goods.action";
	//取消订单接口
	public static String order_cancel_order = "/back/order_cancel_order.action";
	//确认收货接口
	public static String order_received_app = "/back/order_received_app.action";
	
	/**
	 * Declares seven statuses. ordinal() follows the declaration order, so unprocessed is 0,
	 * unpaid is 1 and invalid is 6. valueOf accepts only these exact lower-case names.
	 */
	public enum OrderStatus{
		unprocessed,//未处理
		unpaid,//未付款
		unshipped,//已付款待发货
		unreceived,//已发货待收货
		unassessed,//待评价
		completed,//已完成
		invalid//无效
	}

	// 授权接口
	public static String CLOUDCOINLOGIN = "/back/coin_login.action";

}
