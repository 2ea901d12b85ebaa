/*
 * Checks NoBarcode, which shows the country behind a barcode, and CompanyDetail, which shows its
 * company. Both are reached from ProductDetail or opened directly with a dmcode extra. Each screen
 * ends in one of two states, the l_company block with data or the l_search_hit "not found" hint,
 * and answered waits for either before any assertion runs. Results come from the app server, GS1's
 * service or GS1's web page, depending on PubVariable settings. A company that only GS1 knows is
 * sent back to the server, which ask then reads.
 */
package com.renrara.compare;

import android.app.Activity;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.mall.MallSearchProd;
import com.renrara.util.PubVariable;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NoBarcode (country of a barcode) and CompanyDetail (its company). */
public class NoBarcodeTest extends AppCase {

	/** Opens the screen for barcode and waits until it shows what it found, or the "not found" hint. */
	static Activity loaded(Class<? extends Activity> screen, String barcode) throws Exception {
		return answered(open(screen, extras("dmcode", barcode, "isShowTaoGoogle", "0")));
	}

	static Activity answered(final Activity a) throws Exception {
		until("the answer", new Callable<Boolean>() {
			public Boolean call() {
				// Either block means the lookup has finished; waiting for only one would never
				// succeed for barcodes that end in the other state.
				return shown(a, R.id.l_company) || shown(a, R.id.l_search_hit);
			}
		});
		return a;
	}

	@Test
	public void productDetailOpensCountryAndCompany() throws Exception {
		// detailOf waits for MarketCompare to load before tapping, so the country and company taps
		// carry a loaded product.
		Activity detail = ProductDetailTest.detailOf("6923644223458", "纯牛奶");
		Activity country = answered(follow(MarketCompareTest.tap(detail, R.id.CountryInfo, NoBarcode.class)));
		assertEquals("6923644223458", text(country, R.id.tx_barcode));
		// The three fields are joined with "|" so that one assertion shows which of country,
		// continent and area differs.
		assertEquals("中国|亚洲|东亚", text(country, R.id.tx_country) + "|" + text(country, R.id.tx_continent) + "|" + text(country, R.id.tx_area));

		Activity company = answered(follow(MarketCompareTest.tap(detail, R.id.CompanyInfo, CompanyDetail.class)));
		assertEquals("示例乳业有限公司", text(company, R.id.tx_corpName));
		assertEquals("内蒙古呼和浩特市示例路1号", text(company, R.id.tx_corpAddress));
		assertEquals("0471-5550001", text(company, R.id.tx_telphone));
		assertEquals("info@dairy.example.com", text(company, R.id.tx_eMail));
	}

	/** Country by the GS1 prefix (in the app's language), the UPC message for 12 digits, else (or with no reply) the hint. */
	@Test
	public void countryOrNotFoundHint() throws Throwable {
		// LANGUAGE is static and is set before each open; the country name follows it, English
		// here and Chinese for the later opens.
		PubVariable.LANGUAGE = "en";
		Activity china = loaded(NoBarcode.class, "6909999000005");
		assertEquals("China", text(china, R.id.tx_country));
		PubVariable.LANGUAGE = "zh";
		// A 12-digit code gets the UPC message in place of a country and keeps the barcode shown.
		Activity upc = loaded(NoBarcode.class, "012345678905");
		assertEquals("012345678905", text(upc, R.id.tx_barcode));
		assertEquals(upc.getString(R.string.prod_country_country_upc_msg), text(upc, R.id.tx_country));
		// This code is known nowhere, so only the hint shows and the company block stays hidden.
		Activity none = loaded(NoBarcode.class, "2000000000008");
		assertTrue(shown(none, R.id.l_search_hit));
		assertFalse(shown(none, R.id.l_company));
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				// With no reply even a known barcode ends in the hint.
				assertTrue(shown(loaded(NoBarcode.class, "6923644223458"), R.id.l_search_hit));
				Activity upc = loaded(NoBarcode.class, "012345678905"); // no company came: the mall search still opens
				assertEquals("012345678905", MarketCompareTest.tap(upc, R.id.button_s_taobao_normal, MallSearchProd.class).getStringExtra("searchInfo"));
			}
		});
	}

	/** A company that only GS1 knows: NoBarcode and CompanyDetail send it back to the server. */
	@Test
	public void companyOnlyGs1KnowsIsSentBack() throws Exception {
		String web = PubVariable.GS1OrgWebUrl;
		// As in MarketCompareTest, the static web URL is aimed where nothing answers, so the
		// company must come from GS1's service; it is restored in finally.
		PubVariable.GS1OrgWebUrl = "http://127.0.0.1:1/";
		try {
			// Only the visit matters here: opening NoBarcode for this barcode is what sends its
			// company to the server, which is checked below.
			loaded(NoBarcode.class, "6901234567892");
			Activity cola = loaded(CompanyDetail.class, "6901028075015");
			assertEquals("示例可乐饮料有限公司", text(cola, R.id.tx_corpName));
			assertEquals("021-5550011", text(cola, R.id.tx_telphone));
		} finally {
			PubVariable.GS1OrgWebUrl = web;
		}
		// Both put paths answer with the stored corpName, showing that each screen sent its
		// company back.
		String food = MarketCompareTest.ask("rest/noBarcodeTipResource?method=put", "6901234567892");
		assertTrue(food, food.contains("<corpName data=\"示例食品有限公司\"/>"));
		String cola = MarketCompareTest.ask("rest/noBarcodeTipResource?method=put", "6901028075015");
		assertTrue(cola, cola.contains("<corpName data=\"示例可乐饮料有限公司\"/>"));
	}

	/** With "GS1OrgWeb" the company comes from GS1's web page; known nowhere, or a country only: the hint. */
	@Test
	public void companyFromGs1WebOrNotFoundHint() throws Throwable {
		// With no server reply and the web source set, the company still arrives, from GS1's web
		// page.
		PubVariable.GS1DataSource = "GS1OrgWeb";
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				assertEquals("示例食品有限公司", text(loaded(CompanyDetail.class, "6901234000007"), R.id.tx_corpName));
			}
		});
		// The first code is unknown everywhere and the second yields a country only; CompanyDetail
		// treats both as not found.
		for (String code : new String[] { "2000000000008", "6909999000005" }) {
			Activity none = loaded(CompanyDetail.class, code);
			assertTrue(code, shown(none, R.id.l_search_hit));
			assertFalse(code, shown(none, R.id.l_company));
		}
	}
}
