/*
 * Opens InfoShow and NoTdcode directly with their intent extras and checks what they show.
 * InfoShow posts the code to the server, then fills in the company title and loads the company
 * page in a WebView. NoTdcode shows the text, format and scan time, turns the text into a link of
 * its kind, and searches it on the web.
 */
package com.renrara.tdcode;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrara.AppCase;
import com.renrara.android.R;
import com.renrara.util.CommInfoUtil;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of a scanned 2D code: InfoShow (registered) and NoTdcode (unknown). */
public class TdcodeTest extends AppCase {

	@Test
	public void registeredCodeShowsCompanyAndItsPage() throws Exception {
		Activity info = open(InfoShow.class, extras("dmcode", "MSS1001"));
		until("the company", () -> text(info, R.id.title_view_id).length() > 0);
		assertEquals("示例科技(北京)", text(info, R.id.title_view_id));
		WebView web = (WebView) info.findViewById(R.id.web_view);
		// The page address is the server's content address followed by tdcode/1.html for this
		// code.
		assertEquals(CommInfoUtil.getServerContent() + "tdcode/1.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noReplyLeavesInfoShowEmpty() throws Throwable {
		offline(new ThrowingRunnable() {
			public void run() throws Throwable {
				Activity info = open(InfoShow.class, extras("dmcode", "MSS1001"));
				// The HttpPostUtil log entry marks the end of the failed request, so the empty
				// title is checked only after nothing more can fill it.
				until("the failed post", () -> !ShadowLog.getLogsForTag("HttpPostUtil").isEmpty());
				assertEquals("", text(info, R.id.title_view_id));
			}
		});
	}

	private static Activity unknown(String text) {
		// A fixed time shows that the screen displays the time it was passed, not the current
		// time.
		return open(NoTdcode.class, extras("dmcode", text, "format", "QR_CODE", "time", "2024-05-01 10:20:30"));
	}

	/** The link that the shown text became, or "" if none. */
	private static String link(Activity a) {
		CharSequence shown = ((TextView) a.findViewById(R.id.content)).getText();
		// Plain text carries no spans, so only Spanned text is searched, and the first URLSpan is
		// the one taken.
		URLSpan[] spans = shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), URLSpan.class) : new URLSpan[0];
		return spans.length == 0 ? "" : spans[0].getURL();
	}

	@Test
	public void unknownCodeShowsTextFormatTimeAndSearches() throws Exception {
		Activity a = unknown("13812345678");
		assertEquals("13812345678", text(a, R.id.content));
		assertEquals("QR_CODE", text(a, R.id.codeformat));
		assertEquals("2024-05-01 10:20:30", text(a, R.id.scantime));
		assertEquals("tel:13812345678", link(a));
		assertTrue(shown(a, R.id.adLayout));
		a.findViewById(R.id.button_s_google_normal).performClick();
		Intent search = next();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://www.google.com.hk/m/search?q=13812345678", search.getDataString());
	}

	/** 15x phone numbers, e-mail and web text become links, other text stays plain. */
	@Test
	public void textBecomesTheLinkOfItsKind() throws Exception {
		assertEquals("tel:15912345678", link(unknown("15912345678")));
		// Ten digits are one too few for a phone number, so no link is made.
		assertEquals("", link(unknown("1591234567")));
		assertEquals("mailto:info@example.com", link(unknown("info@example.com")));
		assertEquals("http://www.example.com", link(unknown("www.example.com")));
		Activity plain = unknown("纯牛奶 250ml");
		assertEquals("", link(plain));
	}
}
