/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here. Ad services are
 * not rebuilt: this stand-in network never fills a request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
		Log.i(AdRequest.TAG, "initialize " + applicationCode);
	}
}
