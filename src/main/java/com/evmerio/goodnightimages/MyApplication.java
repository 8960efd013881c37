package com.evmerio.goodnightimages;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";
	private Tracker mTracker;

	// One tracker for the whole app, made on the first call
	public synchronized Tracker getTracker() {
		// The lock makes the check and the assignment one step, so first calls from two threads
		// still share one tracker.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
