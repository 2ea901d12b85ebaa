/*
 * Stand-in for com.kyview.AdViewLayout of the AdView ad SDK (an ad service, not served by any registry).
 * A plain placeholder banner with no network: it calls onDisplayAd when it is shown in a window and
 * onClickAd when it is tapped.
 */
package com.kyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdViewLayout extends FrameLayout {
	private AdViewInterface adViewInterface;

	/**
	 * The key is never read and nothing is fetched, while the AdView SDK uses the key to load the
	 * app's ads.
	 */
	public AdViewLayout(Activity activity, String key) {
		super(activity);
		TextView banner = new TextView(activity);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(0xFFFFFFFF);
		banner.setBackgroundColor(0xFF3366CC);
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		addView(banner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adViewInterface != null) {
					adViewInterface.onClickAd();
				}
			}
		});
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adViewInterface != null) {
			adViewInterface.onDisplayAd();
		}
	}
}
