/* Stand-in for Google Analytics (play-services-analytics is not served here). */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// A new object each call, unlike the SDK's single shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
