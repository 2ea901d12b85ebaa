/*
 * Stand-in for com.google.zxing.client.android.PreferencesActivity of zxing's Android app (Barcode
 * Scanner), which no registry serves. No row of the app reaches it today: the plainest preferences screen.
 */
package com.google.zxing.client.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.renrara.android.R;

public final class PreferencesActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.preferences_name);
		// Shows an empty screen, where zxing's own screen loads its scanner settings.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
	}
}
