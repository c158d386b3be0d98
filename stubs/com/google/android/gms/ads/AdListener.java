/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the package
 * registries here do not serve. Only the classes and members the app calls. It never has an ad:
 * every load reports failure.
 */
package com.google.android.gms.ads;

/**
 * Hears how an ad's load and display went; every call does nothing unless overridden.
 */
public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLoaded() {}
}
