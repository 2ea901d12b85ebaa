package com.renrara;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.util.CommInfoUtil;
import com.renrara.util.PubVariable;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the server stand-in; screens are started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@BeforeClass
	public static void startServer() {
		BackendServer.start();
	}

	/** The defaults a fresh process has, in city 1 with a Chinese locale; the version check already done. */
	@Before
	public void freshProcess() {
		PubVariable.city = "1";
		PubVariable.city_open = "0";
		PubVariable.LANGUAGE = "zh";
		PubVariable.GS1DataSource = "GS1Service";
		PubVariable.isUsedCustomAd = "0";
		PubVariable.customAdApp = "";
		PubVariable.customAdImg = "";
		PubVariable.mobile_start = 0;
		PubVariable.soft_update = 1;
		PubVariable.InsertScreen = 0;
	}

	/** Runs body with the server out of reach (the app's server address on a closed port), as when the network is down. */
	protected static void offline(ThrowingRunnable body) throws Throwable {
		Field server = CommInfoUtil.class.getDeclaredField("server");
		server.setAccessible(true);
		String address = CommInfoUtil.getServer();
		try (ServerSocket closed = new ServerSocket(0)) {
			server.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		try {
			body.run();
		} finally {
			server.set(null, address);
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** An intent with string extras given as name, value, name, value... */
	protected static Intent extras(String... pairs) {
		Intent i = new Intent();
		for (int k = 0; k < pairs.length; k += 2) i.putExtra(pairs[k], pairs[k + 1]);
		return i;
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void until(String what, Callable<Boolean> condition) throws Exception {
		for (int k = 0; k < 200; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The next screen the app started. */
	protected static Intent next() throws Exception {
		final Intent[] started = new Intent[1];
		until("a started screen", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Opens the screen that the intent names, as Android would. */
	protected static Activity follow(Intent intent) throws Exception {
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Each row's texts, joined by "|". */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int k = 0; k < adapter.getCount(); k++) {
			out.add(texts(adapter.getView(k, null, list)));
		}
		return out;
	}

	protected static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				String t = texts(g.getChildAt(k));
				if (t.length() > 0) b.append(b.length() > 0 ? "|" : "").append(t);
			}
		}
		return b.toString();
	}
}
