/*
 * Holds request paths for the welcome screen, articles, about-us entries and image slides. Every
 * field except one is a bare /back/ path. version_findNew_app is built when the class is first
 * initialised by prefixing the VolleyHttp.URL value. AboutActivity fetches it with
 * VolleyHttp.HttpAllUrlGet.
 */
package com.galrivia.test.interf;

public class SystemSettingTest {
	/**
	 * 系统设置接口
	 */
	// 欢迎界面请求地址
	public static String WELCOME = "/back/systemsinfo_list.action";
	// 首页新闻
	public static String HOME_NEWS = "/back/article_list.action";
	// 关于我们
	public static String ABOUT_US = "/back/aboutus_listabout.action";
	/**
	 * Uses the listaboutSys method of the aboutus action, beside ABOUT_US's listabout.
	 */
	public static String ABOUT_SYS = "/back/aboutus_listaboutSys.action";
	// 首页幻灯片
	public static String FLOW_IMAGE = "/back/image_list.action";
	// U更新文章
	public static String ARTICLE_UPDATE = "/back/article_UpdateArticle.action";
	// 删除文章
	public static String ARTICLE_DETELE = "/back/article_DeteleArticle.action";
	// 增加文章
	public static String ARTICLE_ADD = "/back/article_addArticle.action";
	// 查询所有文章
	public static String ARTICLE_LIST = "/back/article_list.action";
	
	//增加
	public static String ABOUT_INSERT = "/back/aboutus_insert.action";
	
	//更新
	public static String ABOUT_UPDATE = "/back/aboutus_update.action";
	
	//删除
	public static String ABOUT_DELETE = "/back/aboutus_delete.action";
	
	//查询列表
	public static String ABOUT_LIST = "/back/aboutus_list.action";
	
	//检测更新
	public static String version_findNew_app = com.hg.yunjingmatou.http.VolleyHttp.URL + "/back/version_findNew_app.action";
	
}
