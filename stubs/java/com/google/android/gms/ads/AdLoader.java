/*
 * Stand-in for Google Mobile Ads' native AdLoader (play-services-ads is not served here): every
 * load reports no-fill to its listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {
	private final String adUnitId;
	private final AdListener listener;

	private AdLoader(String adUnitId, AdListener listener) {
		this.adUnitId = adUnitId;
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.load("native", adUnitId, request, listener);
	}

	public static class Builder {
		private final String adUnitId;
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
			this.adUnitId = adUnitId;
		}

		/**
		 * The listener is dropped here, unlike the SDK, which hands it each loaded ad.
		 */
		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(adUnitId, listener);
		}
	}
}
