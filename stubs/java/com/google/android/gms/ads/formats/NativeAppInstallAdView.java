/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAdView (play-services-ads is not served here):
 * a FrameLayout that layouts can inflate and that remembers its asset views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the asset view each setter gets, but setNativeAd ignores the ad here, unlike the real
 * view, which registers it for tracking.
 */
public class NativeAppInstallAdView extends FrameLayout {
	private View headlineView, callToActionView, iconView, priceView, starRatingView;

	public NativeAppInstallAdView(Context context) {
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View view) {
		headlineView = view;
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setCallToActionView(View view) {
		callToActionView = view;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setIconView(View view) {
		iconView = view;
	}

	public View getIconView() {
		return iconView;
	}

	public void setPriceView(View view) {
		priceView = view;
	}

	public View getPriceView() {
		return priceView;
	}

	public void setStarRatingView(View view) {
		starRatingView = view;
	}

	public View getStarRatingView() {
		return starRatingView;
	}

	public void setNativeAd(NativeAppInstallAd ad) {
	}
}
