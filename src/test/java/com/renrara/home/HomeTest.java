/*
 * Checks the home screen: its two menu lists, the bottom bar, the options menu with its exit
 * dialog, and the city chooser. Each tap is followed by next() to read the intent it started, so
 * one intent per tap is expected, in order. Product search appears only under a Chinese locale,
 * which is why the screen is opened again after setQualifiers.
 */
package com.renrara.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.favoured.FavouredInfoMain;
import com.renrara.mall.MallSearchMain;
import com.renrara.market.MarketSearchMain;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.NetworkError;
import com.renrara.module.shop.ScanPage;
import com.renrara.scanwhat.ScanWhathMain;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.PrefsUtil;
import com.renrara.util.PubVariable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppCase {

	@Test
	public void listsBottomBarAndMenuOpenTheirScreens() throws Exception {
		// The first open uses the default qualifiers.
		ListView primary = (ListView) open(home.class, new Intent()).findViewById(R.id.menu_primary_list_list);
		assertEquals(3, rows(primary).size()); // product search only for Chinese
		assertFalse(rows(primary).toString().contains("商品搜索"));

		// Qualifiers apply to activities created afterwards, so the screen is opened again.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		home screen = open(home.class, new Intent());
		assertEquals("主页", text(screen, R.id.title_view_id));
		primary = (ListView) screen.findViewById(R.id.menu_primary_list_list);
		assertTrue(rows(primary).get(1).startsWith("商品搜索"));
		// The rows open, in order, the scan page, market search, mall search and the scan page
		// again.
		tap(primary, ScanPage.class, MarketSearchMain.class, MallSearchMain.class, ScanPage.class);
		tap((ListView) screen.findViewById(R.id.menu_list_list), ScanWhathMain.class, FavouredInfoMain.class);
		// bar[k] must open barScreens[k], so the two arrays keep the same length and order.
		int[] bar = {R.id.bottom_navigation_scan, R.id.bottom_navigation_home, R.id.bottom_navigation_more};
		Class<?>[] barScreens = {ScanPage.class, home.class, moreFun.class};
		for (int k = 0; k < bar.length; k++) {
			screen.findViewById(bar[k]).performClick();
			assertEquals(barScreens[k].getName(), next().getComponent().getClassName());
		}

		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Five items: the four navigation items tested in order, and exit, which is handled
		// separately because it shows a dialog first.
		assertEquals(5, menu.size());
		int[] items = {R.id.menu_home, R.id.menu_scan, R.id.menu_more, R.id.menu_help};
		Class<?>[] itemScreens = {home.class, ScanPage.class, moreFun.class, HelpActivity.class};
		for (int k = 0; k < items.length; k++) {
			screen.onOptionsItemSelected(new RoboMenuItem(items[k]));
			Intent started = next();
			assertEquals(itemScreens[k].getName(), started.getComponent().getClassName());
			// Only the help item, k == 3, carries a url extra, the help address from CommInfoUtil.
			if (k == 3) assertEquals(CommInfoUtil.getHelpUrl(), started.getStringExtra("url"));
		}
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		// Confirming exit starts StartPage with isexit "yes".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent exit = next();
		assertEquals(StartPage.class.getName(), exit.getComponent().getClassName());
		assertEquals("yes", exit.getStringExtra("isexit"));
	}

	@Test
	public void cityChooserOpenedByServerSavesAndShowsTheChoice() throws Throwable {
		PubVariable.soft_update = 0; // the version check brings city_open
		final home screen = open(home.class, new Intent());
		// Both the city label and the change icon must be visible before either can be tapped.
		assertTrue(shown(screen, R.id.tx_city) && shown(screen, R.id.img_change_city));
		final Spinner spinner = (Spinner) screen.findViewById(R.id.city_spinner_id);
		offline(() -> {
			screen.findViewById(R.id.tx_city).performClick();
			assertEquals(NetworkError.class.getName(), next().getComponent().getClassName()); // no reply, no cities
		});
		// The failed load leaves the spinner without cities.
		assertEquals(0, spinner.getCount());

		screen.findViewById(R.id.img_change_city).performClick();
		// The icon loads the two cities into the spinner, whose dropdown is the latest
		// AlertDialog.
		until("the cities", () -> spinner.getCount() == 2);
		ListView cities = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("[北京, 上海]", rows(cities).toString());
		// Position 1 is 上海, whose id is "2"; it is stored in PubVariable.city and in the
		// preferences, so a fresh home screen shows it too.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		until("the chosen city", () -> "上海".equals(text(screen, R.id.tx_city)));
		assertEquals("2", PubVariable.city);
		assertEquals("2", PrefsUtil.getCityByPrefs(screen, "city"));
		assertEquals("上海", text(open(home.class, new Intent()), R.id.tx_city));
	}

	/**
	 * Clicks rows 0 to screens.length-1 and expects row k to open screens[k]; a real row view is
	 * passed so the click handler gets a row, as it would from the list.
	 */
	private static void tap(ListView list, Class<?>... screens) throws Exception {
		for (int k = 0; k < screens.length; k++) {
			list.performItemClick(list.getAdapter().getView(k, null, list), k, 0);
			assertEquals(screens[k].getName(), next().getComponent().getClassName());
		}
	}
}
