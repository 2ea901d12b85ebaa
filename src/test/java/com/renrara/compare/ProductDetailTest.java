/*
 * Opens ProductDetail the way a user reaches it, by tapping the product box on a loaded
 * MarketCompare, and checks which attribute rows it shows and with what titles and values;
 * detailOf is shared with NoBarcodeTest.
 */
package com.renrara.compare;

import android.app.Activity;

import com.renrara.AppCase;
import com.renrara.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductDetailTest extends AppCase {

	/** The ProductDetail that a tap on MarketCompare's product box opens. */
	static Activity detailOf(String code, String name) throws Exception {
		MarketCompare compare = open(MarketCompare.class, extras("dmcode", code));
		// Waiting for the name first makes the tap pass the loaded attributes instead of an empty
		// product.
		MarketCompareTest.nameShown(compare, name);
		return follow(MarketCompareTest.tap(compare, R.id.l_product, ProductDetail.class));
	}

	@Test
	public void showsTheAttributesMarketComparePasses() throws Exception {
		Activity detail = detailOf("6923644223458", "纯牛奶");
		// Rows are fixed slots: item2 holds the name, item4 the spec, and item9 the maker, or the
		// author for a book.
		assertEquals("商品名称", text(detail, R.id.tx_item2_title));
		assertEquals("纯牛奶", text(detail, R.id.tx_item2_value));
		assertEquals("规格", text(detail, R.id.tx_item4_title));
		assertEquals("250ml", text(detail, R.id.tx_item4_value));
		assertEquals("厂商", text(detail, R.id.tx_item9_title));
		assertEquals("示例乳业有限公司", text(detail, R.id.tx_item9_value));
	}

	/** A book names its author and has no country; a barcode known nowhere gives one row, the others stay hidden. */
	@Test
	public void attributeRowsFollowTheProduct() throws Exception {
		Activity book = detailOf("9787111213826", "Java编程思想");
		assertEquals("作者", text(book, R.id.tx_item9_title));
		assertEquals("Bruce Eckel", text(book, R.id.tx_item9_value));
		assertFalse(shown(book, R.id.CountryInfo));

		// For an unknown barcode the name is the barcode, so only the name row, reLayout_2, is
		// shown; the country entry stays visible.
		Activity unknown = detailOf("2000000000008", "2000000000008");
		assertEquals("2000000000008", text(unknown, R.id.tx_item2_value));
		assertTrue(shown(unknown, R.id.reLayout_2));
		assertFalse(shown(unknown, R.id.reLayout_3));
		assertTrue(shown(unknown, R.id.CountryInfo));
	}
}
