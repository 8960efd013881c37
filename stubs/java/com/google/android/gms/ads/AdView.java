/*
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served here): an empty
 * view whose loads are logged and never filled.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	// The stand-in banner never holds an ad, so it takes no room
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * The size is ignored here; the SDK sizes the banner by it.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		AdRequest.load("banner", adUnitId, request, null);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
