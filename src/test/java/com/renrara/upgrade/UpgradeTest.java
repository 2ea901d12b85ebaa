/*
 * Checks the upgrade flow against the stub server. Home and BasicUpgradeActivity ask for the
 * newest version and offer it in an AlertDialog. On yes, they download the APK into the app's
 * files folder and start the installer. The server's answer depends on Build.MODEL, set through
 * ShadowBuild. A date stored in the dateInfo preferences limits the optional check to once a day.
 * The dialog helper waits for the newest dialog, the toast helper waits for a toast count, and
 * assertInstaller compares the downloaded file byte for byte with the file the server serves.
 */
package com.renrara.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.renrara.AppCase;
import com.renrara.base.BasicUpgradeActivity;
import com.renrara.home.home;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.PubVariable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppCase {

	@Test
	public void homeOffersNewerVersionDownloadsAndOpensInstaller() throws Exception {
		PubVariable.soft_update = 0;
		open(home.class, new Intent());
		assertEquals(1, PubVariable.soft_update);
		AlertDialog offer = dialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本:2.0 Code:2 此次更新内容:新版本2.0：比价更快"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstaller(next(), "renrara_2.apk");
	}

	@Test
	public void optionalUpdateOnceADayDownloadsAndOpensInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BasicUpgradeActivity check = open(BasicUpgradeActivity.class, new Intent());
		// Reports 10000 free blocks for the files folder, so the StatFs space check made for the
		// download passes.
		ShadowStatFs.registerStats(check.getFilesDir(), 10000, 10000, 10000);
		AlertDialog offer = dialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		assertEquals("发现新版本，是否现在更新？", shadowOf(offer).getMessage());
		// The date is stored when the optional offer is made, and it is what skips the check later
		// the same day.
		assertNotEquals("", check.getSharedPreferences("dateInfo", Context.MODE_PRIVATE).getString("date", ""));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstaller(next(), "renrara_2.apk");
		// checked today already: no request, no dialog
		AlertDialog progress = dialog();
		BasicUpgradeActivity checked = open(BasicUpgradeActivity.class, new Intent());
		// Half a second gives a request that should not happen time to show a dialog, since until
		// cannot wait for something that must not occur.
		Thread.sleep(500);
		assertSame(progress, dialog());
		// a manual check then compares with this build's version
		ShadowBuild.setModel("RR-NEW"); // version 1 is its newest
		// The method is private, so reflection runs the manual check on the screen opened just
		// above.
		Method manual = BasicUpgradeActivity.class.getDeclaredMethod("showNewVersionAndInstall");
		manual.setAccessible(true);
		manual.invoke(checked);
		toast(1);
	}

	@Test
	public void versionCheckForcedUpToDateAndNoReply() throws Throwable {
		ShadowBuild.setModel("RR-OLD"); // the server holds a forced update for this model
		BasicUpgradeActivity check = open(BasicUpgradeActivity.class, new Intent());
		AlertDialog forced = dialog();
		assertEquals("发现新版本，需更新后才能继续使用，是否现在更新？", shadowOf(forced).getMessage());
		assertEquals("是", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// A forced offer leaves the date empty, unlike the optional offer above.
		assertEquals("", check.getSharedPreferences("dateInfo", Context.MODE_PRIVATE).getString("date", ""));
		ShadowBuild.setModel("RR-NEW"); // version 1 is its newest
		open(BasicUpgradeActivity.class, new Intent());
		toast(1);
		offline(() -> {
			open(BasicUpgradeActivity.class, new Intent());
			// Toast counts add up within one test: 1 came from the up-to-date check, and 2 comes
			// from this request with no reply.
			until("toast 2", () -> ShadowToast.shownToastCount() == 2);
		});
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// a web page for a reply
		Field server = CommInfoUtil.class.getDeclaredField("server");
		server.setAccessible(true);
		String address = CommInfoUtil.getServer();
		// Whatever the app appends to the server address now follows the ?, so the reply is the
		// help page rather than version data. The finally block puts the address back for later
		// tests.
		server.set(null, address + "mssapp/help.html?");
		try {
			open(BasicUpgradeActivity.class, new Intent());
			until("toast 3", () -> ShadowToast.shownToastCount() == 3);
		} finally {
			server.set(null, address);
		}
		// A reply that is not version data gives the same network toast as no reply.
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog dialog() throws Exception {
		until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void toast(int count) throws Exception {
		until("toast " + count, () -> ShadowToast.shownToastCount() == count);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	private static void assertInstaller(Intent install, String served) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), apk.getParentFile()); // the app's own folder
		// The expected bytes come from the test resources under /files/download, read under the
		// name the server serves.
		try (InputStream in = UpgradeTest.class.getResourceAsStream("/files/download/" + served)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}
}
