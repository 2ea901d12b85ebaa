/*
 * Covers the mall flow: MallSearchMain shows server keywords in a grid of slots, and a keyword
 * opens MallSearchProd with its results. A result opens MallProdDetail, whose buy button opens the
 * product page in HelpActivity. The test also checks paging through MallSearchProd's pageNo and
 * times fields, the empty-input and no-result cases, and the ad counter PubVariable.InsertScreen.
 * firstRow waits on the first row's name and the row count together, because the old page stays
 * listed until the next one replaces it.
 */
package com.renrara.mall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.shop.NetworkError;
import com.renrara.util.PubVariable;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallSearchTest extends AppCase {

	@Test
	public void keywordListsMallProductsAndBuyOpensProductPage() throws Exception {
		MallSearchMain main = open(MallSearchMain.class, new Intent());
		// Waiting on the last slot used here makes the three asserted slots safe to read.
		until("keywords", () -> text(main, R.id.mall_search_content82).length() > 0);
		assertEquals("牛奶", text(main, R.id.mall_search_content11));
		assertEquals("图书", text(main, R.id.mall_search_content81));
		assertEquals("咖啡", text(main, R.id.mall_search_content82));

		main.findViewById(R.id.mall_search_content12).performClick();
		Intent search = next();
		// Slot 12 holds 手机, which becomes the searchInfo extra.
		assertEquals("手机", search.getStringExtra("searchInfo"));
		MallSearchProd results = (MallSearchProd) follow(search);
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Both the row count and the second row's 16-pixel image are awaited, since images arrive
		// after the rows.
		until("product images", () -> list.getAdapter() != null && rows(list).size() == 2
				&& ((Bitmap) ((Map) list.getAdapter().getItem(1)).get("prodPic")).getWidth() == 16);
		// Rows read "name|store|price", with prices at two decimals.
		assertEquals("[智能手机 64G|数码旗舰店|¥999.00, 老人手机 大字版|通讯专营店|¥199.00]", rows(list).toString());

		list.performItemClick(null, 0, 0);
		MallProdDetail detail = (MallProdDetail) follow(next());
		assertEquals("智能手机 64G", text(detail, R.id.mall_prodName_id));
		assertEquals("¥999.00", text(detail, R.id.mall_prodPrice_id));
		assertEquals("数码旗舰店", text(detail, R.id.mall_storeName_id));

		detail.findViewById(R.id.mall_Prod_detail_buy_id).performClick();
		Intent buy = next();
		assertEquals(HelpActivity.class.getName(), buy.getComponent().getClassName());
		// Buying opens the product's own page URL in HelpActivity.
		assertTrue(buy.getStringExtra("url").endsWith("/mssapp/mall/13.html"));
	}

	/** Fewer keywords than slots (three in English): they fill the first slots, the rest stay empty. */
	@Test
	public void fewerKeywordsFillTheFirstSlots() throws Exception {
		PubVariable.LANGUAGE = "en";
		MallSearchMain main = open(MallSearchMain.class, new Intent());
		// Slots fill in order 11, 12, 21, so once 21 holds the third English keyword, slot 22 can
		// be checked as empty.
		until("keywords", () -> text(main, R.id.mall_search_content21).length() > 0);
		assertEquals("milk", text(main, R.id.mall_search_content11));
		assertEquals("coffee", text(main, R.id.mall_search_content21));
		assertEquals("", text(main, R.id.mall_search_content22));
	}

	/** Pages of 5 within a round (times); the server's next round resets pageNo; the last-page button walks back. */
	@Test
	public void pagesFollowTheServersTimes() throws Exception {
		MallSearchProd results = open(MallSearchProd.class, extras("searchInfo", "牛奶"));
		// The first page of round one has five rows, no last-page button, and pageNo 1.
		ListView list = firstRow(results, "纯牛奶 250ml*24盒", 5);
		assertFalse(shown(results, R.id.prod_list_lastpage));
		assertEquals(1, results.pageNo);

		// The footer is the parent of the pull-refresh view; clicking it asks for the next page.
		footer(list).performClick();
		firstRow(results, "早餐牛奶 250ml*16盒", 5);
		assertTrue(shown(results, R.id.prod_list_lastpage));
		// This page came from the server's second round: times rises to 2, pageNo restarts at 0,
		// and the last-page button appears.
		assertEquals(2, results.times);
		assertEquals(0, results.pageNo);

		footer(list).performClick();
		// Three rows, fewer than five, mark the last page, so the pull-refresh footer is hidden.
		firstRow(results, "纯牛奶 1L*6盒", 3);
		assertEquals(1, results.pageNo);
		assertFalse(shown(results, R.id.lay_pull_refresh));

		// One step back returns to round two's first page, where the footer shows again; a second
		// step reaches round one's first page, with times 1 and no last-page button.
		results.findViewById(R.id.prod_list_lastpage).performClick();
		firstRow(results, "早餐牛奶 250ml*16盒", 5);
		assertTrue(shown(results, R.id.lay_pull_refresh));

		results.findViewById(R.id.prod_list_lastpage).performClick();
		firstRow(results, "纯牛奶 250ml*24盒", 5);
		assertFalse(shown(results, R.id.prod_list_lastpage));
		assertEquals(1, results.times);
	}

	/** No keywords from the server opens NetworkError; empty input gives a toast; a keyword with no product the hint. */
	@Test
	public void noDataEmptyInputAndNoResult() throws Throwable {
		offline(() -> {
			open(MallSearchMain.class, new Intent());
			Intent tip = next();
			assertEquals(NetworkError.class.getName(), tip.getComponent().getClassName());
		});
		MallSearchMain main = open(MallSearchMain.class, new Intent());
		((EditText) main.findViewById(R.id.home_search_edit)).setText(" ");
		main.findViewById(R.id.button_s_tb_normal).performClick();
		assertEquals(main.getString(R.string.no_input_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		MallSearchProd results = open(MallSearchProd.class, extras("searchInfo", "围巾"));
		// With no product the hint replaces the list, and the last-page button stays hidden.
		until("the no-result hint", () -> shown(results, R.id.l_search_hit));
		assertFalse(shown(results, android.R.id.list));
		assertFalse(shown(results, R.id.prod_list_lastpage));
	}

	/** Rows without data are hidden; the interstitial ad comes on every 20th buy. */
	@Test
	public void detailHidesEmptyRowsAndAdsEvery20thBuy() throws Exception {
		MallProdDetail detail = open(MallProdDetail.class,
				extras("prodName", "老人手机 大字版", "prodUrl", "http://127.0.0.1/mall/14.html", "prodPrice", "199.0"));
		// Of the rows checked, only the price has data, so the others are hidden.
		assertTrue(shown(detail, R.id.mall_prodPrice));
		for (int row : new int[] {R.id.mall_transPirce, R.id.mall_prodArea, R.id.mall_latelySell, R.id.mall_storeName})
			assertFalse(shown(detail, row));

		// Starting at 19, the first buy shows no ad and the second does, leaving 21. Each buy adds
		// one, and the ad comes on the buy made while the counter stands at 20.
		PubVariable.InsertScreen = 19;
		detail.findViewById(R.id.mall_Prod_detail_buy_id).performClick();
		// The buy intent carries the prodUrl extra as its url.
		assertEquals("http://127.0.0.1/mall/14.html", next().getStringExtra("url"));
		assertAd(false);
		detail.findViewById(R.id.mall_Prod_detail_buy_id).performClick();
		// The second buy's intent is taken so that it does not linger for later reads.
		next();
		assertAd(true);
		assertEquals(21, PubVariable.InsertScreen);
	}

	private static void assertAd(boolean shown) {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Progress dialogs from loading are excluded, so only a showing dialog of another kind
		// counts as the ad.
		assertEquals(shown, latest != null && !(latest instanceof ProgressDialog) && latest.isShowing());
	}

	private static View footer(ListView list) {
		// The footer is reached through a view inside it.
		return (View) list.findViewById(R.id.lay_pull_refresh).getParent();
	}

	private static ListView firstRow(MallSearchProd screen, String name, int count) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Row count and first row name must both match, so a stale page of the same size is not
		// mistaken for the new one.
		until(name, () -> list.getAdapter() != null && rows(list).size() == count && rows(list).get(0).startsWith(name + "|"));
		return list;
	}
}
