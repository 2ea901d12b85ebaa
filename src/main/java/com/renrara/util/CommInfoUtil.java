/*
 * Works out the server base address once and builds every page and download address by appending
 * fixed paths to it.
 */
package com.renrara.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址：由类路径上 config.properties 的 server 设置得出（以 "/" 结尾）
 */
public class CommInfoUtil {
	/**
	 * The address is cached after the first call, even a failed one, so later changes to the file
	 * or the property are not seen.
	 */
	private static String server;

	/**
	 * 读取一次 config.properties 中的 server（同名系统属性优先），缺少时为 ""
	 */
	public static synchronized String getServer() {
		if (server == null) {
			// Setting this before reading means a missing resource, which makes load throw, leaves
			// the cached address as an empty string.
			server = "";
			InputStream is = null;
			try {
				Properties prop = new Properties();
				is = CommInfoUtil.class.getClassLoader().getResourceAsStream("config.properties");
				prop.load(is);
				String value = System.getProperty("server", prop.getProperty("server", "")).trim();
				if (value.length() > 0 && !value.endsWith("/")) {
					// A setting of "x/y" becomes "x/y/", so appended paths such as mssapp/ join
					// correctly.
					value = value + "/";
				}
				server = value;
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return server;
	}

	// 图片等服务器内容的前缀
	public static String getServerContent() {
		// E.g. a server of "x/" gives "x/mssapp/", and getHelpUrl then gives "x/mssapp/help.html".
		return getServer() + "mssapp/";
	}

	public static String getHelpUrl() {
		return getServerContent() + "help.html";
	}

	public static String getAboutUrl() {
		return getServerContent() + "about.html";
	}

	public static String getCooperateUrl() {
		return getServerContent() + "cooperate.html";
	}

	// 软件升级包下载地址前缀
	public static String getSoftUpgradeAddress() {
		return getServerContent() + "download/";
	}
}
