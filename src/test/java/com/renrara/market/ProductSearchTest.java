/*
 * Drives the market product search through its screens: the MarketSearchMain keyword grid starts a
 * ProductSearch, whose result list pages by ten and opens MarketCompare for a tapped row. Each
 * test opens an activity and uses until to wait for the background load to fill the views. It then
 * clicks and checks the intent that next hands back, and follow starts the screen that intent
 * names. The footer and waitRows helpers find the list's load-more row and block until the list
 * holds an exact row count.
 */
package com.renrara.market;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.compare.MarketCompare;
import com.renrara.compare.ProductSearch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductSearchTest extends AppCase {

	@Test
	public void tappedKeywordListsProductsAndRowOpensCompare() throws Exception {
		final MarketSearchMain main = open(MarketSearchMain.class, new Intent());
		// The keyword texts arrive after the screen is shown, so the checks below wait until the
		// first slot is no longer empty.
		until("keywords", () -> text(main, R.id.cy_search_content11).length() > 0);
		assertEquals("纯牛奶", text(main, R.id.cy_search_content11));
		assertEquals("牙膏", text(main, R.id.cy_search_content32));
		assertTrue(text(main, R.id.hot_search_content32).length() > 0);

		main.findViewById(R.id.cy_search_content11).performClick();
		Intent search = next();
		assertEquals("纯牛奶", search.getStringExtra("searchInfo"));
		ProductSearch results = (ProductSearch) follow(search);
		ListView list = waitRows(results, 1);
		// A row reads as its texts joined by "|": the name, a price label, and the price, here 2.5
		// formatted as ¥2.50.
		assertEquals("纯牛奶|参考价格:|¥2.50", rows(list).get(0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent compare = next();
		assertEquals(MarketCompare.class.getName(), compare.getComponent().getClassName());
		assertEquals("6923644223458", compare.getStringExtra("dmcode"));
		assertEquals("纯牛奶", compare.getStringExtra("ProdName"));
		// The extra carries the raw value 2.5, not the ¥2.50 that the row shows.
		assertEquals("2.5", compare.getStringExtra("BasePrice"));
	}

	/** Pages of 10: the footer loads the next page, the last-page button goes back, and the footer works again. */
	@Test
	public void footerLoadsNextPageAndLastPageGoesBack() throws Exception {
		ProductSearch results = open(ProductSearch.class, extras("searchInfo", "牛奶"));
		ListView list = waitRows(results, 10);
		assertFalse(shown(results, R.id.prod_list_lastpage));

		footer(list).performClick();
		// This keyword's second page holds only two rows, which shows the last-page button and
		// hides the load view inside the footer.
		waitRows(results, 2);
		assertTrue(shown(results, R.id.prod_list_lastpage));
		assertFalse(shown(results, R.id.lay_pull_refresh));

		results.findViewById(R.id.prod_list_lastpage).performClick();
		waitRows(results, 10);
		assertFalse(shown(results, R.id.prod_list_lastpage));

		footer(list).performClick();
		waitRows(results, 2);
	}

	/** A next page that comes back empty shows the hint; the last-page button brings the list back. */
	@Test
	public void emptyNextPageThenLastPageShowsTheListAgain() throws Throwable {
		final ProductSearch results = open(ProductSearch.class, extras("searchInfo", "牛奶"));
		final ListView list = waitRows(results, 10);
		// When no reply comes for the next page, the no-result hint takes the place of the list.
		offline(() -> {
			footer(list).performClick();
			until("the no-result hint", () -> shown(results, R.id.l_search_hit));
		});
		results.findViewById(R.id.prod_list_lastpage).performClick();
		waitRows(results, 10);
		assertTrue(shown(results, android.R.id.list));
		assertFalse(shown(results, R.id.l_search_hit));
	}

	/** Empty input gives a toast; a keyword with no product the hint. */
	@Test
	public void emptyInputAndNoResult() throws Exception {
		MarketSearchMain main = open(MarketSearchMain.class, new Intent());
		((EditText) main.findViewById(R.id.home_search_edit)).setText("  ");
		main.findViewById(R.id.button_s_mk_normal).performClick();
		assertEquals(main.getString(R.string.no_input_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		final ProductSearch results = open(ProductSearch.class, extras("searchInfo", "xyz"));
		until("the no-result hint", () -> shown(results, R.id.l_search_hit));
		assertFalse(shown(results, android.R.id.list));
	}

	private static View footer(ListView list) {
		// The load view sits inside the list's footer row, and clicking that parent row loads the
		// next page.
		return (View) list.findViewById(R.id.lay_pull_refresh).getParent();
	}

	private static ListView waitRows(ProductSearch screen, final int count) throws Exception {
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The adapter stays null until the first reply, so it is checked first. The size must
		// equal count exactly, so a wait for 10 rows keeps waiting while the list still holds a
		// two-row page.
		until(count + " rows", () -> list.getAdapter() != null && rows(list).size() == count);
		return list;
	}
}
