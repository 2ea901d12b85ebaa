/*
 * Sets up the shared title bar and a zoomable WebView, then loads the start address. Subclasses
 * such as HelpActivity choose the title by adding its extra to the intent before calling onCreate
 * here.
 */
package com.renrara.comm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrara.android.R;

/**
 * 通用浏览器: loads the extra "url" in a WebView under the title whose string id is the int
 * extra "titleResid".
 */
public class CommBrowser extends Activity {

	private WebView mWebView = null;
	private TextView title_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		// The custom title must be requested before setContentView and its layout set after it,
		// and title_view can only be found once that layout is in place, so these calls keep this
		// order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.comm_browser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		title_view = (TextView)findViewById(R.id.title_view_id);
		title_view.setText(bundle.getInt("titleResid"));

		mWebView = (WebView)findViewById(R.id.commwebview);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Loading the link here and returning true keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(bundle.getString("url"));
	}
}
