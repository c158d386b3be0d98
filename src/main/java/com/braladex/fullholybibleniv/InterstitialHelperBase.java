package com.braladex.fullholybibleniv;

import android.app.Activity;

/**
 * Base of the interstitial networks that AdNetworkSelector picks from.
 */
abstract class InterstitialHelperBase {
	/** Set for a network that must hear onStart; AdMob need not. */
	static boolean lifecycleCallbacksEnabled;

	/** Set on the network AdNetworkSelector picked. */
	boolean active;

	abstract boolean isReady();

	/**
	 * Shows the loaded ad and takes over the callback: it runs exactly once, when the ad closes, or
	 * at once when no ad could be shown.
	 */
	abstract boolean showInterstitial(Activity activity, Runnable onComplete);

	/**
	 * Starts loading an ad for the activity; false when the network cannot.
	 */
	abstract boolean initializeInterstitial(Activity activity);

	abstract void onDestroy(Activity activity);

	static void onPause(Activity activity) {}

	static void onStart(Activity activity) {}
}
