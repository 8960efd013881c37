/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (play-services-ads is not served here). The
 * stand-in network never fills, so no instance is ever made; it holds what the app reads.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAppInstallAd {
	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	public abstract Object getVideoController();

	public abstract CharSequence getHeadline();

	public abstract CharSequence getCallToAction();

	public abstract Image getIcon();

	public abstract List<Image> getImages();

	public abstract CharSequence getPrice();

	public abstract Double getStarRating();
}
