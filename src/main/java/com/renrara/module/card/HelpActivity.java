package com.renrara.module.card;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrara.android.R;

/**
 * 帮助: shows the page of the extra "url" (help, about or a mall product page) in a WebView.
 */
public class HelpActivity extends Activity {

	private WebView mWebView = null;
	private TextView title_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		title_view = (TextView)findViewById(R.id.title_view_id);
		title_view.setText(R.string.help_activity_title);

		mWebView = (WebView)findViewById(R.id.help_contents);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
