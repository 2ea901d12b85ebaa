/*
 * Drives the MarketCompare screen and checks what it shows and which screens its taps start. It
 * covers a known barcode, a name and price without a barcode, barcodes only GS1 knows, and
 * barcodes known nowhere or with no reply. The static helpers are shared by the other compare
 * tests: rowsLoaded and nameShown wait on the screen's asynchronous loading through AppCase's
 * until, opened takes the next started intent and checks its target class, and tap chains a click
 * to opened. Tests that change PubVariable fields set them before opening the screen.
 */
package com.renrara.compare;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.mall.MallProdDetail;
import com.renrara.mall.MallSearchProd;
import com.renrara.util.HttpPostUtil;
import com.renrara.util.PubVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MarketCompareTest extends AppCase {

	/**
	 * Waits for at least count rows rather than exactly count, so a caller that only touches the
	 * first rows passes whatever else the reply holds; StoreBranchTest asks for 2. The null check
	 * on the adapter covers the time before the reply sets one.
	 */
	static ListView rowsLoaded(Activity screen, final int count) throws Exception {
		final ListView markets = (ListView) screen.findViewById(R.id.barcode_market_list);
		until(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return markets.getAdapter() != null && markets.getAdapter().getCount() >= count;
			}
		});
		return markets;
	}

	static void nameShown(final Activity screen, final String name) throws Exception {
		until("name " + name, new Callable<Boolean>() {
			public Boolean call() {
				// Polls rather than asserting once, because the name arrives only after the lookup
				// finishes; for an unknown barcode the expected name is the barcode itself.
				return text(screen, R.id.product_name).equals(name);
			}
		});
	}

	static Intent opened(Class<?> screen) throws Exception {
		// next() must follow the click that starts the screen, and the component's class name is
		// compared, so only explicit intents can be checked here; the Google button's implicit
		// intent is read with next() directly.
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static Intent tap(Activity screen, int id, Class<?> target) throws Exception {
		screen.findViewById(id).performClick();
		return opened(target);
	}

	/** What the server stand-in answers now about barcode. */
	static String ask(String path, String barcode) {
		// Posts the barcode as a single form parameter through the app's own HttpPostUtil, so the
		// answer reflects what the screens under test have already sent; the tests pass the
		// "method=put" paths to read back data a screen stored.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("barcode", barcode));
		return new HttpPostUtil().getPostResult(path, params, RuntimeEnvironment.getApplication());
	}

	@Test
	public void barcodeShowsPricesAndTapsOpenTheirScreens() throws Exception {
		MarketCompare screen = open(MarketCompare.class, extras("dmcode", "6923644223458"));
		// Six rows are expected for this barcode; the first three are compared in order as
		// "name|price" strings, two markets and then a mall store.
		final ListView markets = rowsLoaded(screen, 6);
		assertEquals("纯牛奶", text(screen, R.id.product_name));
		assertEquals("250ml", text(screen, R.id.product_style));
		assertEquals("¥2.50", text(screen, R.id.price));
		assertEquals("[惠民超市|¥2.30, 万家超市|¥2.50, 示例乳业旗舰店|¥55.00]", rows(markets).subList(0, 3).toString());
		// getView with a null convertView builds a fresh row, so the check sees the image the
		// adapter holds now; a 16-pixel intrinsic width tells the loaded market image apart from
		// the default drawable.
		until("the market's image (16 px) in place of the default", new Callable<Boolean>() {
			public Boolean call() {
				ImageView image = (ImageView) markets.getAdapter().getView(0, null, markets).findViewById(R.id.MarketImage);
				return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 16;
			}
		});

		// Row 0 is a market, so its click opens StoreBranch with the market's sid, its name, and
		// the barcode as "code"; row 2 is a mall offer and opens MallProdDetail instead.
		markets.performItemClick(null, 0, 0);
		Intent branches = opened(StoreBranch.class);
		assertEquals("1", branches.getStringExtra("sid"));
		assertEquals("惠民超市", branches.getStringExtra("marketName"));
		assertEquals("6923644223458", branches.getStringExtra("code"));
		markets.performItemClick(null, 2, 0);
		Intent mall = opened(MallProdDetail.class);
		assertEquals("纯牛奶 250ml*24盒", mall.getStringExtra("prodName"));
		assertEquals("示例乳业旗舰店", mall.getStringExtra("storeName"));

		// The product box passes the barcode and a prod_info string of "key:value" pairs joined by
		// commas, beginning with the barcode, name, brand and spec.
		Intent detail = tap(screen, R.id.l_product, ProductDetail.class);
		assertEquals("6923644223458", detail.getStringExtra("dmcode"));
		assertTrue(detail.getStringExtra("prod_info").startsWith("Barcode:6923644223458,商品名称:纯牛奶,品牌:示例乳业,规格:250ml"));
		// Both the mall link and the mall button search the mall by the product name.
		assertEquals("纯牛奶", tap(screen, R.id.mall_link, MallSearchProd.class).getStringExtra("searchInfo"));
		assertEquals("纯牛奶", tap(screen, R.id.button_s_mk_normal, MallSearchProd.class).getStringExtra("searchInfo"));
		// The Google button starts an implicit ACTION_VIEW intent with no component, so it is
		// checked by action and data string instead of through opened.
		screen.findViewById(R.id.button_s_google_normal).performClick();
		Intent google = next();
		assertEquals(Intent.ACTION_VIEW, google.getAction());
		assertEquals("http://www.google.com.hk/m/search?q=%E7%BA%AF%E7%89%9B%E5%A5%B6", google.getDataString());
	}

	@Test
	public void withoutCodeShowsNameAndPrice() throws Exception {
		// Without a dmcode the screen takes ProdName and BasePrice from the extras; the price
		// "2.5" is shown with two decimals as ¥2.50, and the name also fills the search box.
		MarketCompare screen = open(MarketCompare.class, extras("ProdName", "纯牛奶", "BasePrice", "2.5"));
		assertEquals("纯牛奶", text(screen, R.id.product_name));
		assertEquals("¥2.50", text(screen, R.id.price));
		assertEquals("纯牛奶", text(screen, R.id.home_search_edit));
		// The list comes from the name alone, and its first row is a mall store row.
		assertTrue(rows(rowsLoaded(screen, 4)).get(0).startsWith("示例乳业旗舰店|"));
	}

	/** A barcode the server lacks comes from GS1's service, shown and sent back; with "GS1OrgWeb", from GS1's web page. */
	@Test
	public void unknownBarcodeComesFromGs1() throws Throwable {
		// The GS1 web URL is static shared state. It is aimed at a local port where nothing
		// listens, so the product can only arrive through GS1's service, and the finally block
		// restores it even when an assertion fails.
		String web = PubVariable.GS1OrgWebUrl;
		PubVariable.GS1OrgWebUrl = "http://127.0.0.1:1/";
		try {
			MarketCompare screen = open(MarketCompare.class, extras("dmcode", "6901234567892"));
			nameShown(screen, "红烧牛肉面");
			assertEquals("120g", text(screen, R.id.product_style));
		} finally {
			PubVariable.GS1OrgWebUrl = web;
		}
		// Reading the barcode back from the server shows the screen passed the GS1 product on.
		String known = ask("rest/product?method=put", "6901234567892");
		assertTrue(known, known.contains("<prodname data=\"红烧牛肉面\"/>"));

		// Here the app server gives no reply, so with the web data source the name and spec must
		// come from GS1's web page.
		PubVariable.GS1DataSource = "GS1OrgWeb";
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				MarketCompare screen = open(MarketCompare.class, extras("dmcode", "6901234567809"));
				nameShown(screen, "番茄牛肉面");
				assertEquals("110g", text(screen, R.id.product_style));
			}
		});
	}

	/** Known neither to the server nor to GS1, or with no reply at all: the barcode stands as the name. */
	@Test
	public void barcodeStandsAsNameWhenNothingIsKnown() throws Throwable {
		// A barcode that neither source knows, and a known barcode when nothing replies, both end
		// with the barcode itself as the product name.
		nameShown(open(MarketCompare.class, extras("dmcode", "2000000000008")), "2000000000008");
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				nameShown(open(MarketCompare.class, extras("dmcode", "6923644223458")), "6923644223458");
			}
		});
	}
}
