/*
 * Stand-in for the AdMob ad service's listener interface, which can't be had here.
 */
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
