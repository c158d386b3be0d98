/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the package
 * registries here do not serve. Only the classes and members the app calls. It never has an ad:
 * every load reports failure.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * One request for an ad. Here it never finds one.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {}

	/**
	 * Tells the listener, on the main thread as the SDK does, that no ad was found.
	 */
	void reportNoFill(final AdListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
		}
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
