/*
 * Checks how CodeType splits zxing format names into 1D and 2D for every format listed, and how
 * CodeUtil.getRidOfPreZero handles leading zeros, all-zero input and null.
 */
package com.renrara.util;

import com.google.zxing.BarcodeFormat;
import com.renrara.gs1.CodeUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules a scan rests on: 1D or 2D by zxing's format name, and barcodes without their leading zeros. */
public class CodeRulesTest {

	@Test
	public void zxingFormatsAreOneOrTwoDimensional() {
		CodeType type = new CodeType();
		BarcodeFormat[] oneD = { BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
				BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED };
		BarcodeFormat[] twoD = { BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC };
		for (BarcodeFormat f : oneD) {
			// The format name is the assertion message, so a failure names the format.
			assertTrue(f.getName(), type.isBarcode(f.getName()));
			assertFalse(f.getName(), type.isTDcode(f.getName()));
		}
		for (BarcodeFormat f : twoD) {
			assertTrue(f.getName(), type.isTDcode(f.getName()));
			assertFalse(f.getName(), type.isBarcode(f.getName()));
		}
		// For QR_CODE, getCodeType gives the lower-case name without the underscore.
		assertEquals("qrcode", type.getCodeType(BarcodeFormat.QR_CODE.getName()));
	}

	@Test
	public void leadingZerosAreDropped() {
		// The 12-digit UPC-A form loses its leading 0 and becomes the 11 digits.
		assertEquals("12345678905", CodeUtil.getRidOfPreZero("012345678905"));
		assertEquals("6923644223458", CodeUtil.getRidOfPreZero("6923644223458"));
		assertEquals("", CodeUtil.getRidOfPreZero("000"));
		assertEquals("", CodeUtil.getRidOfPreZero(null));
	}
}
