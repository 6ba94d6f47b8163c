/*
 * Holds salesman request paths for the first-, second- and third-tier member lists, the member
 * count, the popularize count and the brokerage totals for all members and for each tier.
 */
package com.galrivia.test.interf;

public class TeamTest {
	
	/**
	 * 会员接口
	 */
	// 请求会员列表
	public static String MYVIPFORONE_LIST = "/back/salesman_Firstmerber.action";

	/**
	 * The second- and third-tier lists differ from the first only in the Secondmerber and
	 * Thirdmerber method names.
	 */
	public static String MYVIPFORTWO_LIST = "/back/salesman_Secondmerber.action";

	public static String MYVIPFORTHREE_LIST = "/back/salesman_Thirdmerber.action";
	/**
	 * 团队接口
	 */
	// 根据phone信息，查找出会员id，然后获取该会员的所有下级
	public static String VIPURL = "/back/salesman_Countmerber.action";

	// 推广
	public static String PROMOTIONURL = "/back/salesman_getPopularizeCount.action";

	//请求所有会员分销总收益
		public static String COUNTMERBERBROKERAGE = "salesman_CountmerberBrokerage.action";
	
		//请求所有会员的一级会员的分销总收益
		public static String COUNTMERBERBROKERAGEFIRST = "salesman_CountmerberBrokerageFirst.action";
		//请求所有会员的二级会员的分销总收益
		public static String COUNTMERBERBROKERAGESECOND = "salesman_CountmerberBrokerageSecond.action";
		//请求所有会员的三级级会员的分销总收益
		public static String COUNTMERBERBROKERAGETHIRD = "salesman_CountmerberBrokerageThird.action";
}
