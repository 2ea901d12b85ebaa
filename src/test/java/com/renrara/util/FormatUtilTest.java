/*
 * Checks FormatUtil's RidNull and getPrice on null, blank, numeric and non-numeric input.
 */
package com.renrara.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormatUtilTest {

	@Test
	public void ridNullMakesNullEmpty() {
		assertEquals("", FormatUtil.RidNull(null));
		// Only a null reference becomes empty, while the text "null" is kept, unlike getPrice,
		// which treats it as missing.
		assertEquals("null", FormatUtil.RidNull("null"));
		assertEquals(" 5 ", FormatUtil.RidNull(" 5 "));
	}

	/** Missing prices show nothing, numbers (also String.valueOf of a double) as yuan with two decimals, other text as is. */
	@Test
	public void getPriceFormatsNumbersOnly() {
		for (String missing : new String[] {null, "", "  ", "null", "NULL"})
			assertEquals("", FormatUtil.getPrice(missing));
		assertEquals("¥2.50", FormatUtil.getPrice("2.5"));
		assertEquals("¥12.00", FormatUtil.getPrice(" 12 "));
		assertEquals("¥99.00", FormatUtil.getPrice(String.valueOf(99.0d)));
		// 2.345 gives ¥2.35, so the third decimal rounds the second one up.
		assertEquals("¥2.35", FormatUtil.getPrice("2.345"));
		assertEquals("面议", FormatUtil.getPrice("面议"));
	}
}
