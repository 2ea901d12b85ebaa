package com.renrara.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取类路径上 strings.properties（UTF-8）中的界面文字
 */
public class StringsProperties {
	private static Properties properties;

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			InputStream is = null;
			try {
				is = StringsProperties.class.getClassLoader().getResourceAsStream("strings.properties");
				properties.load(new InputStreamReader(is, "UTF-8"));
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
		return properties;
	}

	// 找不到时返回 key 本身
	public String getValue(String key) {
		return getProperties().getProperty(key, key);
	}
}
