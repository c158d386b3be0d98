/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the package
 * registries here do not serve. Only the classes and members the app calls. It never has an ad:
 * every load reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. It stays empty, since no ad ever loads.
 */
public final class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports no fill; the SDK requests an ad.
	 */
	public void loadAd(AdRequest request) {
		request.reportNoFill(listener);
	}
}
