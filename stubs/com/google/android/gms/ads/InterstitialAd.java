/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the package
 * registries here do not serve. Only the classes and members the app calls. It never has an ad:
 * every load reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It is never loaded, so show() has nothing to show.
 */
public final class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.reportNoFill(listener);
	}

	/**
	 * Always false here; the SDK's turns true once loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {}
}
