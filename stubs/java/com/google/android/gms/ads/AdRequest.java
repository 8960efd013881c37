/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here): it only
 * carries the network extras, so a load can tell a non-personalized request apart.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	static final String TAG = "Ads";
	/** The error code of a request that the network answered with no ad. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	/** Logs the load; the stand-in network never fills, so the listener, if any, hears no-fill. */
	static void load(String what, String adUnitId, AdRequest request, final AdListener listener) {
		// Only the log uses the npa extra; the SDK would pass it to the ad network.
		boolean npa = false;
		for (Bundle extras : request.networkExtras.values()) {
			npa |= "1".equals(extras.getString("npa"));
		}
		Log.i(TAG, what + " requested for " + adUnitId + (npa ? ", non-personalized" : ""));
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			});
		}
	}

	public static class Builder {
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<Class<?>, Bundle>(networkExtras));
		}
	}
}
