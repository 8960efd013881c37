/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here): a load
 * reports no-fill to its listener on the main thread, so it is never loaded and never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loading;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		AdRequest.load("interstitial", adUnitId, request, new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				loading = false;
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}
		});
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
