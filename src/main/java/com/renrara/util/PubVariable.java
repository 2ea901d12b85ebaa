package com.renrara.util;

import java.util.Locale;

/**
 * 全局变量：服务端下发的配置及各页面共用的状态
 */
public class PubVariable {
	// 当前城市ID
	public static String city = "1";
	// "1" 时首页显示城市选择
	public static String city_open = "0";
	public static String LANGUAGE = Locale.getDefault().getLanguage().toLowerCase();
	// AdView 的 key，服务端可下发替换
	public static String ADViewKey = "YOUR_ADVIEW_KEY";
	// "GS1OrgWeb" 查询 GS1 网页，否则调用 GS1 服务
	public static String GS1DataSource = "GS1Service";
	public static String GS1OrgWebUrl = CommInfoUtil.getServer() + "gs1web/";
	// "1" 使用自定义广告
	public static String isUsedCustomAd = "0";
	public static String customAdApp = "";
	public static String customAdImg = "";
	public static String IMEI = "";
	public static String IMSI = "";
	public static int mobile_start = 0;
	public static int soft_update = 0;
	public static int OPEN_PUSH = 0;
	// 发布版本："Normal" 或 "NOSupportPush"
	public static String Soft_Version = "Normal";
	// 插屏广告计数
	public static int InsertScreen = 0;
}
