package com.renrara.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static Date getDateByMillis(long millis) {
		return new Date(millis);
	}

	// 格式为 "yyyy-MM-dd HH:mm:ss"
	public static String getFormatDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
