package com.renrara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kyview.AdViewLayout;
import com.renrara.android.R;
import com.renrara.business.Cooperate;
import com.renrara.comm.CommBrowser;
import com.renrara.compare.BranchDetail;
import com.renrara.compare.CompanyDetail;
import com.renrara.compare.GoogleSearch;
import com.renrara.compare.MarketCompare;
import com.renrara.compare.MarketDetail;
import com.renrara.compare.NoBarcode;
import com.renrara.compare.ProductDetail;
import com.renrara.compare.ProductSearch;
import com.renrara.compare.StoreBranch;
import com.renrara.favoured.FavouredInfoMain;
import com.renrara.home.home;
import com.renrara.mall.MallProdDetail;
import com.renrara.mall.MallSearchMain;
import com.renrara.mall.MallSearchProd;
import com.renrara.market.MarketSearchMain;
import com.renrara.module.card.HelpActivity;
import com.renrara.module.shop.NetworkError;
import com.renrara.scanwhat.ScanWhathMain;
import com.renrara.test.testtiaoyong;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherScreensTest extends AppCase {

	@Test
	public void networkTroubleOpensNetworkErrorWithItsText() throws Throwable {
		final Intent[] tip = new Intent[1];
		offline(() -> {
			open(MarketSearchMain.class, new Intent());
			tip[0] = next();
		});
		assertEquals(NetworkError.class.getName(), tip[0].getComponent().getClassName());
		Activity error = follow(tip[0]);
		assertEquals("网络错误", text(error, R.id.title_textview));
		assertEquals("网络连接失败，或没有查询到数据，请稍后再试。", text(error, R.id.error_info));
		error.findViewById(R.id.title_back_imageview).performClick();
		assertTrue(error.isFinishing());
	}

	@Test
	public void screensStartedWithTheirExtras() throws Throwable {
		final Intent market = extras("sid", "1", "code", "6923644223458", "marketName", "惠民超市", "marketPrice", "2.3",
				"prodname", "纯牛奶", "standard", "250ml", "factory", "示例乳业有限公司");
		MarketDetail detail = open(MarketDetail.class, market);
		assertEquals("商场详情", text(detail, R.id.title_view_id));
		assertEquals("惠民超市|纯牛奶|6923644223458|250ml", text(detail, R.id.marketName) + "|" + text(detail, R.id.prodname)
				+ "|" + text(detail, R.id.code) + "|" + text(detail, R.id.standard));
		assertEquals("¥2.30", text(detail, R.id.marketPrice));
		until("the description", () -> text(detail, R.id.marketIntrod).length() > 0);
		assertEquals("惠民超市是一家连锁超市，主营食品和日用品。", text(detail, R.id.marketIntrod));
		offline(() -> {
			MarketDetail noReply = open(MarketDetail.class, market);
			assertEquals("", text(noReply, R.id.marketIntrod));
			assertEquals("惠民超市", text(noReply, R.id.marketName));
		});

		GoogleSearch google = open(GoogleSearch.class, extras("searchInfo", "纯牛奶 250ml"));
		assertEquals("http://www.google.com.hk/m/search?q=%E7%BA%AF%E7%89%9B%E5%A5%B6+250ml", loaded(google, R.id.googleWebView));
		Intent offer = extras("url", CommInfoUtil.getServerContent() + "offer/1.html").putExtra("titleResid", R.string.favoured_detail_title);
		CommBrowser browser = open(CommBrowser.class, offer);
		assertEquals("优惠详情", text(browser, R.id.title_view_id));
		assertEquals(CommInfoUtil.getServerContent() + "offer/1.html", loaded(browser, R.id.commwebview));
		HelpActivity help = open(HelpActivity.class, extras("url", CommInfoUtil.getAboutUrl()));
		assertEquals("帮助", text(help, R.id.title_view_id));
		assertEquals(CommInfoUtil.getAboutUrl(), loaded(help, R.id.commwebview));
		Cooperate cooperate = open(Cooperate.class, new Intent());
		assertEquals("商务合作", text(cooperate, R.id.title_view_id));
		assertEquals(CommInfoUtil.getCooperateUrl(), loaded(cooperate, R.id.web_view));

		testtiaoyong sample = open(testtiaoyong.class, extras("dmcode", "6923644223458"));
		assertEquals("码：6923644223458, 基准价格：2.5商场：1, 码：6923644223458, 价格：2.5商场：16, 码：6923644223458, 价格：2.6",
				text(sample, R.id.EditText01));
	}

	@Test
	public void bannerAndInterstitialCallTheScreensBack() throws Exception {
		home screen = open(home.class, new Intent());
		assertFalse(shown(screen, R.id.custom_Ad));
		LinearLayout banner = (LinearLayout) screen.findViewById(R.id.adLayout);
		assertTrue(banner.isShown() && banner.getChildAt(0) instanceof AdViewLayout);
		banner.getChildAt(0).performClick();
		assertEquals("[onDisplayAd, onClickAd]", adCalls().toString());

		MallProdDetail detail = open(MallProdDetail.class, extras("prodName", "纯牛奶 250ml*24盒", "prodPrice", "55.0",
				"prodUrl", CommInfoUtil.getServerContent() + "mall/0.html"));
		detail.findViewById(R.id.mall_Prod_detail_buy_id).performClick(); // the first buy brings the interstitial
		assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
		AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(interstitial).getView().performClick();
		interstitial.dismiss();
		assertFalse(interstitial.isShowing());
		// the banner of the detail screen, then the interstitial shown and tapped
		assertEquals("[onDisplayAd, onClickAd, onDisplayAd, onDisplayAd, onClickAd]", adCalls().toString());
	}

	@Test
	public void customAdShowsItsImageAndATapInstallsTheApp() throws Exception {
		PubVariable.isUsedCustomAd = "1";
		PubVariable.customAdImg = CommInfoUtil.getServerContent() + "ad/custom.png";
		PubVariable.customAdApp = CommInfoUtil.getServerContent() + "download/tuiguang.apk";
		home screen = open(home.class, new Intent());
		assertFalse(shown(screen, R.id.adLayout));
		final ImageView image = (ImageView) screen.findViewById(R.id.custom_Image_Ad);
		until("the ad image", () -> image.getDrawable() != null);
		screen.findViewById(R.id.custom_Ad).performClick();
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream in = getClass().getResourceAsStream("/files/download/tuiguang.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
		// every screen's custom ad keeps the package in the app's own folder, which no other app can write
		assertEquals(screen.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		Intent[] screens = { extras("dmcode", "6923644223458"), extras("store_name", "惠民超市"),
				extras("sid", "1", "cityid", "1", "code", "6923644223458", "marketName", "惠民超市"),
				extras("dmcode", "6923644223458", "isShowTaoGoogle", "0"), extras("dmcode", "6923644223458", "isShowTaoGoogle", "0"),
				extras("prod_info", "", "dmcode", "6923644223458"), extras("searchInfo", "牛奶"), extras("prodName", "纯牛奶"),
				extras("searchInfo", "牛奶"), new Intent(), new Intent(), new Intent(), new Intent(), new Intent() };
		Class<?>[] kinds = { MarketCompare.class, BranchDetail.class, StoreBranch.class, NoBarcode.class,
				CompanyDetail.class, ProductDetail.class, ProductSearch.class, MallProdDetail.class, MallSearchProd.class,
				MallSearchMain.class, MarketSearchMain.class, FavouredInfoMain.class, ScanWhathMain.class, Cooperate.class };
		for (int k = 0; k < kinds.length; k++) {
			Activity other = open(kinds[k].asSubclass(Activity.class), screens[k]);
			other.findViewById(R.id.custom_Ad).performClick();
			do install = next(); while (!Intent.ACTION_VIEW.equals(install.getAction()));
			assertEquals(kinds[k].getName(), other.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		}
	}

	private static String loaded(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	private static List<String> adCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdViewSample")) calls.add(item.msg);
		return calls;
	}
}
