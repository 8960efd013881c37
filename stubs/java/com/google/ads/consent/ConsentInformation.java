/*
 * Stand-in for the Consent SDK's ConsentInformation (consent-library is not served here). There
 * is no consent server here, so the request's location is unknown, which counts as in the EEA;
 * the status is kept in the app's SharedPreferences and is UNKNOWN until set.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final String STATUS = "consent_status";
	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		preferences = context.getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context.getApplicationContext());
	}

	/** Answers with the stored status, posted to the main thread as the SDK's callback is. */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		// The publisher IDs are ignored and failure is never reported, unlike the SDK, which
		// queries its server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(getConsentStatus());
			}
		});
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public void setConsentStatus(ConsentStatus status) {
		preferences.edit().putString(STATUS, status.name()).commit();
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
	}
}
