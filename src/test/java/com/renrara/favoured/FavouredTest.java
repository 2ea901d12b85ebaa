/*
 * Checks FavouredInfoMain, the offers list for the current city and language, and the CommBrowser
 * page that a row opens. The list's items are maps whose image entry is filled in after the rows
 * appear, so the test waits for that bitmap before comparing rows.
 */
package com.renrara.favoured;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.comm.CommBrowser;
import com.renrara.module.shop.NetworkError;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.PubVariable;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavouredTest extends AppCase {

	/** City 1 in Chinese: the valid offer only, with its image; a tap shows its page under the offer title. */
	@Test
	public void offerRowOpensItsPage() throws Exception {
		FavouredInfoMain screen = open(FavouredInfoMain.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.favoured_info_list);
		// The 16-pixel width separates the loaded offer image from whatever the row holds before
		// it arrives.
		until("the offer image", () -> list.getAdapter() != null
				&& ((Bitmap) ((Map) list.getAdapter().getItem(0)).get("Favoured_Info_Image")).getWidth() == 16);
		// Only one row is expected, the offer valid for its date range, shown as
		// "title|text|validity".
		assertEquals(Arrays.asList("纯牛奶特价|惠民超市纯牛奶买一送一|2020-01-01至2099-12-31"), rows(list));

		list.performItemClick(null, 0, 0);
		CommBrowser page = (CommBrowser) follow(next());
		// The page title is the offer-detail string, and the page URL is the server content base
		// plus the offer's path.
		assertEquals(screen.getString(R.string.favoured_detail_title), text(page, R.id.title_view_id));
		assertEquals(CommInfoUtil.getServerContent() + "offer/1.html",
				shadowOf((WebView) page.findViewById(R.id.commwebview)).getLastLoadedUrl());
	}

	@Test
	public void noOffersOpensNetworkError() throws Exception {
		// With French no offers come back, and the screen opens NetworkError instead of showing an
		// empty list.
		PubVariable.LANGUAGE = "fr";
		open(FavouredInfoMain.class, new Intent());
		assertEquals(NetworkError.class.getName(), next().getComponent().getClassName());
	}
}
