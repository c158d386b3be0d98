package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitials: one ad is loaded ahead for the current activity, shown on request, and
 * the next one loaded when it closes.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {
	/** Loads tried again in a row after failures, until the next initialization. */
	private static final int MAX_RETRIES = 3;

	private final String adUnitId;
	InterstitialAd interstitialAd;
	private Activity activity;
	private Runnable onComplete;
	private int retries;

	AdMobInterstitialHelper(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	private void load() {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	final boolean initializeInterstitial(Activity activity) {
		this.activity = activity;
		// The activity is replaced on every call, but an ad already held is kept and not reloaded
		// for the new activity.
		retries = 0;
		if (interstitialAd == null) {
			load();
		}
		return true;
	}

	@Override
	final boolean isReady() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	@Override
	final boolean showInterstitial(Activity activity, Runnable onComplete) {
		if (!isReady()) {
			// The callback runs at once when no ad is ready, so callers go on either way.
			if (onComplete != null) {
				onComplete.run();
			}
			return false;
		}
		this.onComplete = onComplete;
		pauseAudio(activity);
		interstitialAd.show();
		return true;
	}

	/**
	 * Runs the callback of the ad that closed, once, and loads the next ad.
	 */
	final void onAdDismissed() {
		Runnable callback = onComplete;
		onComplete = null;
		if (callback != null) {
			callback.run();
		}
		if (activity != null) {
			load();
		}
	}

	/**
	 * Logs which ad unit answered a load.
	 */
	final void checkPoolId() {
		Log.d("AdMobInterstitialHelper", "ad unit: " + adUnitId);
	}

	final void retryLoad() {
		// retries counts up even when no load follows. From 0 the calls load at 0, 1 and 2; the
		// fourth call and every later one do nothing.
		if (activity != null && retries++ < MAX_RETRIES) {
			load();
		}
	}

	@Override
	final void onDestroy(Activity activity) {
		interstitialAd = null;
		this.activity = null;
	}
}
