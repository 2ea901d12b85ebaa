/*
 * Checks that the share screen encodes the right text as a QR code by decoding its own image
 * through the app's scanner. scanned copies the shown bitmap into a zxing BitMatrix and hands it
 * to ScanPage through ScanPageTest.show. ScanPage then opens NoTdcode with the decoded text as
 * dmcode. The screen starts with the app's about link and switches to the clipboard text when its
 * button is tapped.
 */
package com.renrara.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.client.android.share.ShareActivity;
import com.google.zxing.common.BitMatrix;
import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.module.shop.ScanPage;
import com.renrara.module.shop.ScanPageTest;
import com.renrara.tdcode.NoTdcode;
import com.renrara.util.CommInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ShareTest extends AppCase {

	/** The text that ScanPage reads from the QR code the screen shows. */
	private static String scanned(Activity share) throws Exception {
		Bitmap image = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		// Only exactly black pixels become set modules and any other colour counts as light, so
		// the check relies on the code being drawn in pure black.
		BitMatrix code = new BitMatrix(image.getWidth(), image.getHeight());
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getPixel(x, y) == Color.BLACK) code.set(x, y);
		ScanPageTest.show(Robolectric.buildActivity(ScanPage.class).setup().get(), code);
		Intent read = next();
		// The decoded text is not read as a barcode, so it lands in NoTdcode as the dmcode extra.
		assertEquals(NoTdcode.class.getName(), read.getComponent().getClassName());
		return read.getStringExtra("dmcode");
	}

	@Test
	public void shareShowsTheAppLinkOrTheClipboardAsQrCode() throws Exception {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is filled before the screen opens, but its text is shown only after the
		// clipboard button is tapped.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "纯牛奶 ¥2.30"));
		// A null intent is passed, since moreFun is read here without extras.
		Activity more = open(moreFun.class, null);
		((ListView) more.findViewById(R.id.menu_list_list)).performItemClick(null, 0, 0);
		Activity share = follow(next());
		assertEquals(ShareActivity.class, share.getClass());
		String link = CommInfoUtil.getAboutUrl();
		assertEquals(link, text(share, R.id.contents_text_view));
		assertEquals(link, scanned(share));

		share.findViewById(R.id.clipboard_button).performClick();
		assertEquals("纯牛奶 ¥2.30", text(share, R.id.contents_text_view));
		assertEquals("纯牛奶 ¥2.30", scanned(share));
	}
}
