/*
 * Classifies a decoder format name as one-dimensional or two-dimensional by exact lookup in two
 * fixed lists.
 */
package com.renrara.util;

import java.util.Arrays;
import java.util.List;

/**
 * 按 zxing 的解码格式名判断条形码（一维）或二维码
 */
public class CodeType {
	private static final List<String> BARCODES = Arrays.asList(new String[] { "UPC_A", "UPC_E", "EAN_8", "EAN_13",
			"CODE_39", "CODE_93", "CODE_128", "ITF", "CODABAR", "RSS_14", "RSS_EXPANDED" });
	private static final List<String> TDCODES = Arrays.asList(new String[] { "QR_CODE", "DATA_MATRIX", "PDF_417",
			"AZTEC" });

	/**
	 * Matching is exact and case-sensitive, so null or an unknown name such as "ean_13" is false
	 * for both checks.
	 */
	public boolean isBarcode(String formatName) {
		return BARCODES.contains(formatName);
	}

	public boolean isTDcode(String formatName) {
		return TDCODES.contains(formatName);
	}

	// 上传给服务器的码类型：格式名去掉 "_" 并转小写，如 QR_CODE -> "qrcode"
	public String getCodeType(String formatName) {
		if (formatName == null) {
			return "";
		}
		// E.g. "EAN_13" becomes "ean13".
		return formatName.replace("_", "").toLowerCase();
	}
}
