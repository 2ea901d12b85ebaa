/*
 * Shows a Google mobile search for the "searchInfo" extra inside an embedded WebView. Links open
 * in the same view, and the Back key steps back through its history before it leaves the activity.
 */
package com.renrara.compare;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrara.android.R;

import java.net.URLEncoder;

public final class GoogleSearch extends Activity {
	private WebView googleWebView;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle bundle = getIntent().getExtras();		
		final String searchInfo = bundle.getString("searchInfo");
		setContentView(R.layout.googlesearch);
		
		googleWebView = (WebView) findViewById(R.id.googleWebView);  
		googleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to a browser.
		googleWebView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		view.loadUrl(url);
	    		return true;
	    	}
		});
	
		String strUrl = "";
		String query = searchInfo;
		// If UTF-8 encoding throws, the raw text goes into the query unchanged.
		try {
			query = URLEncoder.encode(searchInfo, "utf-8");
		} catch (Exception e) {
		}
		strUrl = "http://www.google.com.hk/m/search?q="+query;
		googleWebView.loadUrl(strUrl);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the previous page while there is one; on the first page the key falls
        // through and closes the activity.
        if (googleWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
        {
        	googleWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
