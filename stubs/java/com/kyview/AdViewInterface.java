/*
 * Stand-in for com.kyview.AdViewInterface of the AdView ad SDK (an ad service, not served by any registry).
 * The callbacks that AdViewLayout calls on the screen that shows the banner.
 */
package com.kyview;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();
}
