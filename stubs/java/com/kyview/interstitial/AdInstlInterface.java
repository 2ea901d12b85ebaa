/*
 * Stand-in for com.kyview.interstitial.AdInstlInterface of the AdView ad SDK (an ad service, not served
 * by any registry). The callbacks that AdInstlManager calls on the screen that requests an interstitial.
 */
package com.kyview.interstitial;

public interface AdInstlInterface {
	void onAdDismiss();

	void onClickAd();

	void onDisplayAd();
}
