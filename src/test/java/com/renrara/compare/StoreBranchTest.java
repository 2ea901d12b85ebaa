/*
 * Follows a MarketCompare market row into StoreBranch, which lists the market's branches with
 * their prices, and then a branch row into BranchDetail. listed waits only for an adapter, not for
 * rows. It therefore serves both the filled list and the empty one set when the server gives no
 * reply.
 */
package com.renrara.compare;

import android.app.Activity;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;

public class StoreBranchTest extends AppCase {

	static ListView listed(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.store_branch_list);
		until("branch list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	@Test
	public void marketRowListsBranchesAndOpensTheirDetail() throws Exception {
		MarketCompare compare = open(MarketCompare.class, extras("dmcode", "6923644223458"));
		// Row 0 is the first market; two rows are enough, since only that row is tapped.
		MarketCompareTest.rowsLoaded(compare, 2).performItemClick(null, 0, 0);
		Activity branches = follow(MarketCompareTest.opened(StoreBranch.class));
		assertEquals("惠民超市", text(branches, R.id.tx_store_name));
		ListView list = listed(branches);
		// Branches show as "branch|price"; row 1 is the second branch, whose detail is checked
		// below.
		assertEquals("[惠民超市中关村店|¥2.30, 惠民超市双井店|¥2.40]", rows(list).toString());

		list.performItemClick(null, 1, 0);
		Activity detail = follow(MarketCompareTest.opened(BranchDetail.class));
		assertEquals("惠民超市", text(detail, R.id.tx_StoreName));
		assertEquals("惠民超市双井店", text(detail, R.id.tx_branch_name));
		assertEquals("010-61000102", text(detail, R.id.tx_tel));
		assertEquals("8:30-21:30", text(detail, R.id.tx_bus_time));
		assertEquals("北京市朝阳区东三环中路2号", text(detail, R.id.tx_address));
	}

	@Test
	public void noReplyListsNoBranches() throws Throwable {
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				// Opened directly with the extras MarketCompare would pass; with no reply the
				// adapter is still set, just empty.
				Activity branches = open(StoreBranch.class,
						extras("sid", "1", "cityid", "1", "code", "6923644223458", "marketName", "惠民超市"));
				assertEquals(0, listed(branches).getAdapter().getCount());
			}
		});
	}
}
