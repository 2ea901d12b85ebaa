package com.renrara.compare;

import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MarketCompareTest extends AppCase {

	@Test
	public void barcodeShowsProductAndMarketPrices() throws Exception {
		final MarketCompare screen = open(MarketCompare.class, extras("dmcode", "6923644223458"));
		final ListView markets = (ListView) screen.findViewById(R.id.barcode_market_list);
		until("market rows", new Callable<Boolean>() {
			public Boolean call() {
				return markets.getAdapter() != null && markets.getAdapter().getCount() >= 2;
			}
		});
		assertEquals("纯牛奶", text(screen, R.id.product_name));
		System.out.println(rows(markets));
		assertTrue(rows(markets).get(0).contains("惠民"));
	}
}
