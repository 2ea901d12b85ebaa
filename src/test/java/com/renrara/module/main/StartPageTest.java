/*
 * Covers StartPage, the manifest's launcher activity. On its first launch it reports the device to
 * BackendServer once, copies the city's config into static PubVariable fields, and opens home
 * after its timer. On the exit path it sends the home-screen intent and ends the process.
 * MobileStart, called directly through push, sets PubVariable.OPEN_PUSH from the city and
 * Soft_Version. PubVariable is shared static state, so each test sets the fields it reads and
 * restores Soft_Version in a finally block.
 */
package com.renrara.module.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.renrara.AppCase;
import com.renrara.home.home;
import com.renrara.util.PrefsUtil;
import com.renrara.util.PubVariable;

import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPageTest extends AppCase {

	@Test
	public void launcherReportsDeviceOnceAppliesCityConfigAndOpensHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets the test find the device's row in BackendServer by deviceid
		// afterwards.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
		PrefsUtil.setCityBySpin(app, "city", "2");
		// The placeholder key must be replaced by the key that the config reply carries, checked
		// below.
		PubVariable.ADViewKey = "YOUR_ADVIEW_KEY";
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		Activity start = follow(launch);
		assertTrue(start instanceof StartPage);
		assertEquals("扫码比价|正在加载...", texts(start.findViewById(android.R.id.content)));
		assertEquals(home.class.getName(), next().getComponent().getClassName());
		assertEquals("STUBADVIEWKEY0001", PubVariable.ADViewKey);
		assertEquals("GS1OrgWeb", PubVariable.GS1DataSource);
		assertEquals("1", PubVariable.isUsedCustomAd);
		assertTrue(PubVariable.customAdImg.endsWith("/mssapp/ad/custom.png"));
		Map<String, String> device = BackendServer.find("device", "deviceid", "start-device");
		assertEquals("2", device.get("mycityid"));
		assertEquals(Build.MODEL, device.get("model"));
		assertEquals("1", device.get("starts"));
		// a second launch before the first screen is destroyed reports nothing
		follow(launch);
		// This consumes the home intent of the second screen, so it is not left behind for later
		// checks.
		next();
		assertEquals("1", device.get("starts"));
	}

	@Test
	@SuppressWarnings("removal")
	public void exitGoesToTheHomeScreenAndEndsTheProcess() {
		final int[] status = {-1};
		SecurityManager previous = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException after recording the code, so the
		// test JVM keeps running. checkPermission is left empty so that installing the manager
		// blocks nothing else.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		// Set to 1 so that the exit path's reset to 0 can be seen.
		PubVariable.mobile_start = 1;
		try {
			// The exception thrown by checkExit escapes the activity start as a RuntimeException
			// and is swallowed here. The finally block restores the previous manager in every
			// case.
			open(StartPage.class, extras("isexit", "yes"));
		} catch (RuntimeException ended) {
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals(0, status[0]);
		assertEquals(0, PubVariable.mobile_start);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The exit starts exactly one activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void configPiecesAndPushSwitch() throws Throwable {
		PubVariable.mobile_start = 1; // the launch's own report is done: its timer only opens home
		final StartPage page = open(StartPage.class, new Intent());
		PubVariable.ADViewKey = "KEY";
		PubVariable.customAdApp = "app";
		PubVariable.customAdImg = "img";
		try {
			// city 3: adViewKey~null, a blank image, a value holding "~" and one holding "#" keep the old values
			assertEquals(0, push(page, "3", "Normal"));
			assertEquals("KEY", PubVariable.ADViewKey);
			assertEquals("GS1Service", PubVariable.GS1DataSource);
			assertEquals("app", PubVariable.customAdApp);
			assertEquals("img", PubVariable.customAdImg);
			assertEquals("1", PubVariable.isUsedCustomAd);
			// no reply: everything kept, push on
			offline(() -> assertEquals(1, push(page, "1", "Normal")));
			assertEquals("KEY", PubVariable.ADViewKey);
			assertEquals("1", PubVariable.isUsedCustomAd);
			assertEquals(1, push(page, "1", "Normal"));
			assertEquals("0", PubVariable.isUsedCustomAd);
			assertEquals(0, push(page, "1", "NOSupportPush")); // market switch 0
			assertEquals(1, push(page, "2", "NOSupportPush")); // market switch 1
			assertEquals(1, push(page, "1", "Other"));
		} finally {
			PubVariable.Soft_Version = "Normal";
		}
		// The timer of the page opened above still opens home once after all these calls.
		assertEquals(home.class.getName(), next().getComponent().getClassName());
	}

	private static int push(StartPage page, String city, String softVersion) {
		PubVariable.city = city;
		PubVariable.Soft_Version = softVersion;
		// Reset to -1 before each call, so a call in which MobileStart sets nothing returns -1 and
		// fails the compare.
		PubVariable.OPEN_PUSH = -1;
		page.MobileStart();
		return PubVariable.OPEN_PUSH;
	}
}
