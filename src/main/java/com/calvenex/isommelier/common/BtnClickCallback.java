/*
 * Each constant is a distinct action key that a listener receives through onBtnClick, so one
 * callback method can serve every button by comparing the string it gets; the dashed comments
 * group the keys by screen.
 */
package com.calvenex.isommelier.common;

/**
 * 按钮点击回调 在此对所有的回调定义常量，方便管理（可快速分类，定位）
 */
public interface BtnClickCallback {
	// --------首页按钮--------------------
	public static final String MENU = "menu";// 菜单
	public static final String SEARCH = "search";// 搜索
	public static final String TASTING = "tasting";// 品鉴
	public static final String ADD = "add";// 添加
	public static final String PERSONAL_CENTER = "personCenter";// 个人中心
	// ----------搜索按钮--------------------
	public static final String CAMERA_SEARCH = "camerasearch"; // 照相机扫描搜索
	public static final String HELP = "help";// 搜索关键词
	public static final String STARTQUERY = "startquery"; // 开始查询
	// ---------品鉴按钮---------------------
	public static final String BACK = "back";//返回
	public static final String SAVE2DEVICE="save2device";//品鉴到WEB
	public static final String ADD2DEVICE="add2device";//添加到设备
	public static final String WAITERWINE="waiterWine";//管家推荐+酒侍出品
	// ---------快捷操作按钮-----------------
	public static final String FAVOURITE = "favourite";// 常用
	public static final String SETTING = "setting";// 设置
	public static final String ABOUT = "about";// 关于

	// -----------菜谱选择---------------------
	public static final String UPPER_ROUTING = "upperRouting";// 上一级路由（主要用于2级菜单界面的回退操作）
	public static final String LOGIN="login";//登录
	public static final String REGIS="regis";//注册
	public static final String FORGET_PASSWORD="forgetPassword";//忘记密码
	public static final String SEARCH_DETAIL="search_detail";
	
	// ----------关于---------------------
	public static final String ABOUT_APPVERSION = "app_version";//软件版本号
	public static final String ABOUT_SYSTEM = "about_system";// 关于系统
	public static final String ABOUT_CALVENEX = "about_calvenex";// 关于我们
	public static final String ABOUT_FEEDBACK = "about_feedback";// 关于故障提交

	/**
	 * 按钮点击回调，参数在内部定义，与外部一一对应即可。
	 */
	public void onBtnClick(String btntype);

}
