package com.renrara.util;

import java.math.BigDecimal;

/**
 * 显示用的格式化
 */
public class FormatUtil {

	// null 转为 ""，其余原样返回
	public static String RidNull(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	// 价格显示为 "¥2.50"；空值与 "null" 为 ""，非数字原样返回
	public static String getPrice(String price) {
		if (price == null || price.trim().length() == 0 || price.trim().equalsIgnoreCase("null")) {
			return "";
		}
		try {
			BigDecimal value = new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
			return "\u00a5" + value.toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}
}
