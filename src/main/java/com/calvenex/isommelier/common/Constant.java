/*
 * Holds app-wide fixed values: server and share addresses, device network addresses and the UDP
 * scan port, storage paths, layout ratios, decanting limits, third-party package names and config
 * keys. It also holds three tables for the spirit styles: the fnKeys array, and two maps keyed by
 * the same six English names. Both maps are filled once, in the static initializer, when the class
 * is first loaded.
 */
package com.calvenex.isommelier.common;

import java.util.HashMap;

public class Constant {
	public static final String WEB_CACHE = "/calveNex/web/cache";
	/**
	 * 网络地址
	 */
	public static final String SERVER_IP2 = "www.baidu.com";
	public static final String SERVER_IP3 = "www.apple.com";
	public static final String SERVER_IP = "www.vendor.example";
	public static final String WIFI_PSWD = "WIFI_PASSWORD_PLACEHOLDER";

	public static final String MOBILE_WEBSITE = "http://www.vendor.example/news.html";

	public static final String LANGUAGE = "Language";
	public static final String HOME_URL = "http://www.vendor.example";
	public static final String PACKAGE_NAME = "com.calvenex.isommelier";
	public static final String MACHINE_SELF_IP_NEW = "10.10.100.254";
	/**
	 * MACHINE_SELF_IP_OLD_PERIOD below is the first three octets of this address: "192.168.116" +
	 * ".254" gives back MACHINE_SELF_IP_OLD.
	 */
	public static final String MACHINE_SELF_IP_OLD = "192.168.116.254";
	/**
	 * 新版wifi名称前缀
	 */
	public static final String MACHINE_WIFI_START_NAME = "calveNex_";
	/**
	 * 新版 扫描IP
	 */
	public static final String ORDER_SCAN_IP_NEW = "topifavine";

	public static final String CONF_APP_UNIQUEID = "CONF_APP_UNIQUEID";

	/**
	 * 新的UDP 扫描端口
	 */
	public static final int SCAN_PORT_NEW = 48899;
	/**
	 * The limited broadcast address, so a datagram sent here on SCAN_PORT_NEW reaches every host
	 * on the local segment.
	 */
	public static final String UDP_SCAN_IP = "255.255.255.255";

	/**
	 * 旧版 网段
	 */
	public static final String MACHINE_SELF_IP_OLD_PERIOD = "192.168.116";
	/**
	 * 分享
	 */
	public static final String SHARE_URL = "http://www.vendor.example";
	/**
	 * Ends with "wine_id/", so a wine id is appended to form one wine's detail page, e.g. a prefix
	 * plus "42".
	 */
	public static final String SHARE_WINE_URL = "http://www.vendor.example/wine/index/winedetail/wine_id/";
	// 提示文字
	private static final String TIPS = "请移步官方网站 ";
	private static final String END_TIPS = ", 查看相关说明.";
	// 腾讯开放平台，授权提示
	public static final String TENCENT_OPEN_URL = TIPS
			+ "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;
	// 开放平台权限申请提示
	public static final String PERMISSION_URL = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请"
			+ END_TIPS;

	// -------------------友盟分享模块
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	/**
	 * 社会化组建跳转url
	 */
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
	/**
	 * gridView 样式
	 */
	public static final int IMAGE_SCALE_WIDTH = 9;
	public static final int IMAGE_SCALE_HEIGHT = 12;
	/**
	 * The download and temp paths end with a slash while WEB_CACHE does not, so code joining a
	 * file name onto WEB_CACHE must add its own separator.
	 */
	public static final String IMAGE_DOWNLOAD = "/calveNex/image/";
	public static final String IMAGE_TEMP = "/calveNex/temp/";
	
	/**
	 * 圆形进度条样式
	 */
	public static final int ROUNDNESSPROGRESS_SACLE_WIDTH_NOR = 8;	
	public static final int ROUNDNESSPROGRESS_SACLE_HEIGHT_NOR = 14;
	
	public static final int ROUNDNESSPROGRESS_SACLE_WIDTH_UNNOR = 7;
	public static final int ROUNDNESSPROGRESS_SACLE_HEIGHT_UNNOR = 14;

	/**
	 * 不同风格设置
	 */
	public static String[] fnKeys = new String[] { "Whisky", "Brandy",
			"Huang jiu", "Jiang xiang xing", "Nong xiang xing", "Qing xiang xing" };
	//风格名称
	public static HashMap<String, String> FNKEYS_ZH = new HashMap<String,String>();
	//风格时间
	public static HashMap<String, String> FNKEYS_DURATION_ZH;
	/**
	 * Kept as strings, unlike the int limits below.
	 */
	public static final String DECANT_FAST = "30";
	public static final String DECANT_SLOW = "60";
	public static final String REPLACE_WINENAME_DECANTING = "Decanting";

	public static final int DECANT_MIN_DURATION = 5;// 醒酒最小时间 （分钟）
	/**
	 * 24 * 60 = 1440 minutes, one full day; the shortest allowed is 5 minutes.
	 */
	public static final int DECANT_MAX_DURATION = 24 * 60;// 醒酒最大时间 （分钟）
	static {
		// Every key put here and in the duration map must match an fnKeys entry exactly, spaces
		// included, or a lookup by that entry returns null.
		FNKEYS_ZH.put("Whisky", "威士忌");
		FNKEYS_ZH.put("Brandy", "白兰地");
		FNKEYS_ZH.put("Huang jiu", "黄酒");
		FNKEYS_ZH.put("Jiang xiang xing", "酱香型");
		FNKEYS_ZH.put("Nong xiang xing", "浓香型");
		FNKEYS_ZH.put("Qing xiang xing", "清香型");
		
		FNKEYS_DURATION_ZH = new HashMap<String,String>();
		FNKEYS_DURATION_ZH.put("Whisky", "300");
		FNKEYS_DURATION_ZH.put("Brandy", "300");
		FNKEYS_DURATION_ZH.put("Huang jiu", "180");
		FNKEYS_DURATION_ZH.put("Jiang xiang xing", "600");
		FNKEYS_DURATION_ZH.put("Nong xiang xing", "480");
		FNKEYS_DURATION_ZH.put("Qing xiang xing", "300");
	}
	public static final String PACKAGE_WEIXIN = "com.tencent.mm";// 微信
	public static final String PACKAGE_TWITTER = "com.twitter.android";// twitter
	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";// facebook
	public static final String PACKAGE_INSTAGRAM = "com.instagram.android";// instagram
	public static final String DESCRIPTOR = "com.calvenex.isommelier";
	public static String ISOMMELIER ="iSommelier_config";//APP设置
	public static String ISSHOW_GUIDE_CONFIG ="ISSHOW_GUIDE_CONFIG";//引导图

}
