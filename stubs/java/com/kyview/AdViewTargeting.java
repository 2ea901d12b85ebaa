/*
 * Stand-in for com.kyview.AdViewTargeting of the AdView ad SDK (an ad service, not served by any registry).
 * It only keeps the channel the screens set; the placeholder banner serves no ads.
 */
package com.kyview;

public class AdViewTargeting {
	public enum Channel { ADVIEW, GOOGLEMARKET }

	private static Channel channel;

	public static void setChannel(Channel c) {
		channel = c;
	}
}
