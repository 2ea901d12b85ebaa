/*
 * Strips leading zero digits, e.g. "0069123" gives "69123" and "000" gives an empty string.
 */
package com.renrara.gs1;

/**
 * 条码工具
 */
public class CodeUtil {

	// 去掉条码前面的 0，null 转为 ""
	public static String getRidOfPreZero(String code) {
		if (code == null) {
			return "";
		}
		int i = 0;
		while (i < code.length() && code.charAt(i) == '0') {
			i++;
		}
		return code.substring(i);
	}
}
