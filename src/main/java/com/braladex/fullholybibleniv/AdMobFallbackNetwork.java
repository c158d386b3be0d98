/*
 * Adds a standard-size AdMob banner to the given panel and starts its request. If the ad fails,
 * the listener passes the failed view to the manager's attachToView so another network can take
 * its place.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banners. A banner that fails to load asks the manager that picked this network for the
 * next network, which takes the banner's place.
 */
final class AdMobFallbackNetwork extends AbstractPanelHandler {
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected final boolean isAvailable() {
		return true;
	}

	@Override
	public final boolean loadInto(final Activity activity, final ViewGroup panelView, final ScrollDirection scrollDirection) {
		final AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				manager.attachToView(activity, adView);
			}
		});
		panelView.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		// True only means the request was sent; a failure arrives later through onAdFailedToLoad.
		return true;
	}

	@Override
	protected final boolean fillFallbackView(final Activity activity, final View view) {
		// The inflated fallback view must be a ViewGroup, or the cast throws ClassCastException.
		return loadInto(activity, (ViewGroup) view, ScrollDirection.NONE);
	}

	@Override
	protected final int getFallbackLayoutId() {
		return R.layout.ad_banner;
	}
}
