/*
 * Drives ScanPage, whose camera preview decodes codes through CaptureActivity. The show helper
 * draws a zxing code into a blank preview frame and passes it to the camera shadow's preview
 * callback. A 1D barcode opens MarketCompare. A 2D code is looked up on the server and opens
 * InfoShow or NoTdcode. The menu lists open their screens. A page decodes only once per resume, so
 * the tests pause and resume the controller before showing the next code.
 */
package com.renrara.module.shop;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.compare.MarketCompare;
import com.renrara.favoured.FavouredInfoMain;
import com.renrara.mall.MallSearchMain;
import com.renrara.market.MarketSearchMain;
import com.renrara.scanwhat.ScanWhathMain;
import com.renrara.tdcode.InfoShow;
import com.renrara.tdcode.NoTdcode;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanPageTest extends AppCase {

	/** Shows the code to the camera of a resumed ScanPage, as one 640x480 preview frame (Y plane). */
	public static void show(ScanPage page, BitMatrix code) {
		// Only the Y plane is filled: one luminance byte per pixel, white everywhere until the
		// code is drawn in.
		byte[] frame = new byte[640 * 480];
		Arrays.fill(frame, (byte) 0xFF);
		// Centres the code in the frame. For example, the 400x120 EAN-13 below starts at left 120
		// and top 180, and a 300x300 QR code at left 170 and top 90. The code must fit inside
		// 640x480.
		int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) frame[(top + y) * 640 + left + x] = 0;
		// The camera is a private field, read by name through reflection from the page or one of
		// its superclasses.
		Camera cam = ReflectionHelpers.getField(page, "camera");
		shadowOf(cam).invokePreviewCallback(frame);
	}

	private static BitMatrix qr(String text) throws Exception {
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
	}

	@Test
	public void barcodeOpensPriceComparison() throws Exception {
		ScanPage page = Robolectric.buildActivity(ScanPage.class).setup().get();
		show(page, new EAN13Writer().encode("6923644223458", BarcodeFormat.EAN_13, 400, 120, new Hashtable()));
		Intent compare = next();
		assertEquals(MarketCompare.class.getName(), compare.getComponent().getClassName());
		assertEquals("6923644223458", compare.getStringExtra("dmcode"));
	}

	/** Registered codes open InfoShow; unknown ones, and any code when no reply comes, NoTdcode; one result per resume. */
	@Test
	public void twoDCodesAreLookedUp() throws Throwable {
		ActivityController<ScanPage> c = Robolectric.buildActivity(ScanPage.class).setup();
		show(c.get(), qr("MSS1001"));
		Intent info = next();
		assertEquals(InfoShow.class.getName(), info.getComponent().getClassName());
		assertEquals("MSS1001", info.getStringExtra("dmcode"));
		show(c.get(), qr("MSS2001"));
		// A second code within the same resume is ignored, so no activity is started.
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());

		// Pausing releases the camera, and resuming opens it again and turns decoding back on, so
		// the next frame is read.
		c.pause().resume();
		show(c.get(), qr("13812345678"));
		Intent unknown = next();
		assertEquals(NoTdcode.class.getName(), unknown.getComponent().getClassName());
		assertEquals("13812345678", unknown.getStringExtra("dmcode"));
		assertEquals("QR_CODE", unknown.getStringExtra("format"));
		// The scan time is passed as text in the yyyy-MM-dd HH:mm:ss form.
		assertTrue(unknown.getStringExtra("time"), unknown.getStringExtra("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		final ActivityController<ScanPage> again = c.pause().resume();
		// Even a registered code opens NoTdcode when the lookup gets no reply.
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				show(again.get(), qr("MSS1001"));
				assertEquals(NoTdcode.class.getName(), next().getComponent().getClassName());
			}
		});
	}

	@Test
	public void menuListsOpenTheirScreens() throws Exception {
		ScanPage page = Robolectric.buildActivity(ScanPage.class).setup().get();
		ListView primary = (ListView) page.findViewById(R.id.menu_primary_list_list);
		// Item k of the primary menu must start the class at index k, and items 0 and 3 both
		// reopen ScanPage.
		Class<?>[] primaryTargets = { ScanPage.class, MarketSearchMain.class, MallSearchMain.class, ScanPage.class };
		for (int k = 0; k < primaryTargets.length; k++) {
			// A null view is passed, so the listener is run by position alone.
			primary.performItemClick(null, k, 0);
			assertEquals(primaryTargets[k].getName(), next().getComponent().getClassName());
		}
		ListView aid = (ListView) page.findViewById(R.id.menu_list_list);
		Class<?>[] aidTargets = { ScanWhathMain.class, FavouredInfoMain.class };
		for (int k = 0; k < aidTargets.length; k++) {
			aid.performItemClick(null, k, 0);
			assertEquals(aidTargets[k].getName(), next().getComponent().getClassName());
		}
	}
}
