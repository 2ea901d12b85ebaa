/*
 * Opens an empty screen that shows only the shared title bar with its own title text.
 */
package com.renrara.commusesoft;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrara.android.R;

/**
 * 常用软件: a screen under its own title; it has no content of its own yet.
 */
public class CommUseSoftMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// An empty LinearLayout still gives the window a content view, keeping the order the
		// custom title needs: request the feature, set the content view, then set the title
		// layout.
		setContentView(new LinearLayout(this));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView title_view = (TextView)findViewById(R.id.title_view_id);
		title_view.setText(R.string.title_comm_use_soft);
	}
}
