/*
 * Opens CommBrowser's page with a fixed help title.
 */
package com.renrara.module.card;

import android.os.Bundle;

import com.renrara.android.R;
import com.renrara.comm.CommBrowser;

/**
 * 帮助: shows the page of the extra "url" (help, about or a mall product page) under the help title.
 */
public class HelpActivity extends CommBrowser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra must be put in before super.onCreate, because CommBrowser reads titleResid
		// from the intent there; any titleResid the caller sent is replaced.
		getIntent().putExtra("titleResid", R.string.help_activity_title);
		super.onCreate(savedInstanceState);
	}
}
