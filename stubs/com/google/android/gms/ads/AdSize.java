/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the package
 * registries here do not serve. Only the classes and members the app calls. It never has an ad:
 * every load reports failure.
 */
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {}
}
