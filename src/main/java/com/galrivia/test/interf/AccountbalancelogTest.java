/*
 * Holds request paths as public static strings for the coin, commission deposit and account
 * balance log actions. Most start with /back/. Some names share one path, such as
 * Account_Balance_listBySid and ACCOUNTBANLANCELOG_listBySid, and both CLOUDCOINLOGIN and
 * QUERYCLOUDCOIN match the ones in CloudCoinTest.
 */
package com.galrivia.test.interf;

public class AccountbalancelogTest {
    /**
     * 云币用查询余额的接口
     */
    // 授权接口
    public static String CLOUDCOINLOGIN = "/back/coin_login.action";
    // 查所余额接口
    public static String QUERYCLOUDCOIN = "/back/coin_detail.action";
    // 再购余额支付接口
    public static String CLOUDCOINPAY = "/back/coin_pay.action";

    // 佣金转入余额接口
    public static String DEPOSIT_ADDDEPOSITBYMOBILE = "/back/deposit_addDepositByMobile.action";

    // 获取余额日志
    public static String ACCOUNTBANLANCELOG_LIST = "back/accountbalancelog_listBySid.action";
    // 获取佣金日志
    public static String ACCOUNTBANLANCELOG_DEPOSIT_LIST = "back/accountbalancelog_depositListBySid.action";
    // 获取分销日志
    public static String ACCOUNTBANLANCELOG_BROKERAGE_LIST = "back/accountbalancelog_brokerageListBySid.action";
    /**
     * Belongs to the brokeragelog action, not the accountbalancelog action like the paths around
     * it.
     */
    public static String PROKERAGELOGBYORDER = "/back/brokeragelog_listByOrderId.action";

    /**
     * The four paths below differ only in the method part after the underscore: list, delete,
     * listBySid and listByType.
     */
    public static String Account_Balance_list = "/back/accountbalancelog_list.action";
    public static String Account_Balance_delete = "/back/accountbalancelog_delete.action";
    public static String Account_Balance_listBySid = "/back/accountbalancelog_listBySid.action";
    public static String Account_Balance_listByType = "/back/accountbalancelog_listByType.action";

    // 我的收益详情（获取提成佣金日志）
    public static String Account_Balance_brokerageListBySid = "/back/accountbalancelog_brokerageListBySid.action";

    public static String Account_Balance_depositListBySid = "/back/accountbalancelog_depositListBySid.action";

    public static String ACCOUNTBANLANCELOG_listBySid = "/back/accountbalancelog_listBySid.action";
}
