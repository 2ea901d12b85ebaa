/*
 * Stand-in for com.kyview.interstitial.AdInstlManager of the AdView ad SDK (an ad service, not served by
 * any registry). requestad() shows a plain placeholder dialog with no network: onDisplayAd when shown,
 * onClickAd when the ad is tapped, onAdDismiss when it is closed.
 */
package com.kyview.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdInstlManager {
	private final Activity activity;
	private AdInstlInterface adInstlInterface;

	/**
	 * The key is dropped and requestad loads nothing over the network, while the AdView SDK uses
	 * the key to fetch the app's interstitial.
	 */
	public AdInstlManager(Activity activity, String key) {
		this.activity = activity;
	}

	public void setAdViewInterface(AdInstlInterface adInstlInterface) {
		this.adInstlInterface = adInstlInterface;
	}

	public void requestad() {
		TextView ad = new TextView(activity);
		ad.setText("广告");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(0xFFFFFFFF);
		ad.setBackgroundColor(0xFF3366CC);
		ad.setMinHeight((int) (200 * activity.getResources().getDisplayMetrics().density));
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adInstlInterface != null) {
					adInstlInterface.onClickAd();
				}
			}
		});
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(ad).setNegativeButton("关闭", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (adInstlInterface != null) {
					adInstlInterface.onAdDismiss();
				}
			}
		});
		dialog.show();
		if (adInstlInterface != null) {
			adInstlInterface.onDisplayAd();
		}
	}
}
