/*
 * Collects request paths as public static strings under /back/, with no host part. They cover
 * banners, goods types, goods lists, details, search, favourites, brands and solution cases.
 * goodstype_list_sort_abcd holds a brand action path, not a goodstype one.
 */
package com.galrivia.test.interf;

public class GoodsTest {
	
/**
 * Banner_App_list and GoodsType_App_BaseList are the two constants here without a label comment
 * above them.
 */
public static String Banner_App_list = "/back/banner_App_list.action";
public static String GoodsType_App_BaseList = "/back/goodstype_App_BaseList.action";
//商品加载
public static String goods_AppIndexHotList = "/back/goods_AppIndexHotList.action";
//首页加载热销商品
public static String LOADHOTGOODS = "/back/goods_list.action";
//加载条目
public static String TYPEGOODS = "/back/goodstype_list.action";
//根据类型id获取所有商品信息列表
public static String GOODSTYPE_LOOKPAGE = "/back/goods_lookpage.action";    
//上下游发展	
public static String SOLUTION_PRODUCT = "/back/producttype_showList.action";
//成功案例
public static String SOLUTION_PRODUCT_LIST = "/back/productproject_listByTypeid.action";
//添加收藏
public static String AddNiceGood = "/back/goodscollection_insert.action";
//取消收藏
public static String DeleteNiceGood ="/back/goodscollection_unCollection.action";
//查询所有的喜爱的商品
public static String SelectNiceGood = "/back/goodscollection_list.action";
//商品详情
public static String GoodInfo = "/back/goods_detail.action";
//品牌列表
public static String goodstype_list_sort_abcd = "/back/brand_list_sort_abcd.action";
//首页品牌列表
public static String brand_list_home = "/back/brand_list_home.action";
//全部商品列表
public static String goodstype_list_recommend = "/back/goodstype_list_recommend.action";
//商品搜索
public static String goods_search = "/back/goods_search.action";
}
