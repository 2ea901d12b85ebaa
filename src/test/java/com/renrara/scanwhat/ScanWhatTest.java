/*
 * Checks ScanWhathMain, which lists the recent and the most-scanned products of PubVariable.city
 * and opens MarketCompare for a tapped row. Rows are found by name through at, not by position,
 * because other tests can add newer scans to the shared server data.
 */
package com.renrara.scanwhat;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.compare.MarketCompare;
import com.renrara.module.shop.NetworkError;
import com.renrara.util.PubVariable;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScanWhatTest extends AppCase {

	/** City 2's scans (seeded; others may add newer ones): a recent row below the refresh header, and the top list. */
	@Test
	public void recentAndTopScansOpenCompareAndHeaderRefreshes() throws Throwable {
		PubVariable.city = "2";
		ScanWhathMain screen = open(ScanWhathMain.class, new Intent());
		ListView recent = (ListView) screen.findViewById(android.R.id.list);
		ListView top = (ListView) screen.findViewById(R.id.scan_what_top_list);
		until("scans", () -> recent.getAdapter() != null && top.getAdapter() != null);
		int cola = at(rows(recent), "可乐|"), colaTop = at(rows(top), "可乐|被扫描");
		String[] row = rows(recent).get(cola).split("\\|");
		// The row's second field is an age count and the third its unit label, and the seeded
		// scan's count is at least 7200.
		assertTrue(Long.parseLong(row[1]) >= 7200);
		assertEquals("秒前|¥3.50", row[2] + "|" + row[3]);

		// The refresh header takes position 0 of the recent list, so the row sits at cola + 1. The
		// top list has no header, so colaTop is used as is.
		recent.performItemClick(null, cola + 1, 0);
		Intent compare = next();
		assertEquals(MarketCompare.class.getName(), compare.getComponent().getClassName());
		assertEquals("6901028075015", compare.getStringExtra("dmcode"));
		top.performItemClick(null, colaTop, 0);
		assertEquals("6901028075015", next().getStringExtra("dmcode"));

		ListAdapter before = recent.getAdapter();
		View header = (View) recent.findViewById(R.id.pull_to_refresh_text).getParent();
		header.performClick();
		// A refresh replaces the adapter, so a different adapter object shows that the reload has
		// finished.
		until("a refreshed list", () -> recent.getAdapter() != before);
		offline(() -> {
			header.performClick();
			assertEquals(NetworkError.class.getName(), next().getComponent().getClassName());
		});
		// After the failed refresh, the header shows its tap label again.
		assertEquals(screen.getString(R.string.pull_to_refresh_tap_label), text(screen, R.id.pull_to_refresh_text));
	}

	@Test
	public void noScansInCityOpensNetworkError() throws Exception {
		PubVariable.city = "9";
		open(ScanWhathMain.class, new Intent());
		assertEquals(NetworkError.class.getName(), next().getComponent().getClassName());
	}

	/** The last (oldest) row starting with prefix. */
	private static int at(List<String> rows, String prefix) {
		// Scanning from the end picks the seeded row over newer ones with the same name. An absent
		// prefix fails the test and lists all rows.
		for (int k = rows.size() - 1; k >= 0; k--) if (rows.get(k).startsWith(prefix)) return k;
		throw new AssertionError(prefix + " not in " + rows);
	}
}
