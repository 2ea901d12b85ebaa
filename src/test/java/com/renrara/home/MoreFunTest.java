/*
 * Walks the moreFun screen. The share row opens the zxing ShareActivity, and the about list opens
 * Cooperate and then the help and about pages in HelpActivity. The bottom bar and the options menu
 * open the same screens as on home. Every tap is followed by next(), so each tap must start
 * exactly one activity, in the order checked. Exit goes through a confirmation dialog before
 * starting StartPage with the isexit flag.
 */
package com.renrara.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.client.android.share.ShareActivity;
import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.business.Cooperate;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.main.StartPage;
import com.renrara.module.shop.ScanPage;
import com.renrara.util.CommInfoUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreFunTest extends AppCase {

	@Test
	public void shareCooperationHelpAboutBottomBarAndMenu() throws Exception {
		moreFun screen = open(moreFun.class, new Intent());
		assertEquals("更多功能", text(screen, R.id.title_view_id));
		ListView share = (ListView) screen.findViewById(R.id.menu_list_list);
		// Rows render as "title|subtitle", and a row without a subtitle as the title alone.
		assertEquals("[分享|用二维码把内容分享给朋友]", rows(share).toString());
		share.performItemClick(share.getAdapter().getView(0, null, share), 0, 0);
		assertEquals(ShareActivity.class.getName(), next().getComponent().getClassName());

		ListView about = (ListView) screen.findViewById(R.id.menu_about_list_list);
		assertEquals("[商务合作|合作推广与联系方式, 帮助, 关于]", rows(about).toString());
		about.performItemClick(about.getAdapter().getView(0, null, about), 0, 0);
		assertEquals(Cooperate.class.getName(), next().getComponent().getClassName());
		// urls[k - 1] pairs about rows 1 and 2 with the help and about addresses; row 0 is
		// Cooperate, checked above.
		String[] urls = {CommInfoUtil.getHelpUrl(), CommInfoUtil.getAboutUrl()};
		for (int k = 1; k <= 2; k++) {
			about.performItemClick(about.getAdapter().getView(k, null, about), k, 0);
			HelpActivity page = (HelpActivity) follow(next());
			// The page loads its url into the web view, which is read back from the view's shadow.
			assertEquals(urls[k - 1], shadowOf((WebView) page.findViewById(R.id.commwebview)).getLastLoadedUrl());
		}

		int[] bar = {R.id.bottom_navigation_scan, R.id.bottom_navigation_home, R.id.bottom_navigation_more};
		Class<?>[] barScreens = {ScanPage.class, home.class, moreFun.class};
		for (int k = 0; k < bar.length; k++) {
			screen.findViewById(bar[k]).performClick();
			assertEquals(barScreens[k].getName(), next().getComponent().getClassName());
		}
		// Unlike on home, the help intent's url extra is not checked here.
		int[] items = {R.id.menu_home, R.id.menu_scan, R.id.menu_more, R.id.menu_help};
		Class<?>[] itemScreens = {home.class, ScanPage.class, moreFun.class, HelpActivity.class};
		for (int k = 0; k < items.length; k++) {
			screen.onOptionsItemSelected(new RoboMenuItem(items[k]));
			assertEquals(itemScreens[k].getName(), next().getComponent().getClassName());
		}
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent exit = next();
		assertEquals(StartPage.class.getName(), exit.getComponent().getClassName());
		assertEquals("yes", exit.getStringExtra("isexit"));
	}
}
