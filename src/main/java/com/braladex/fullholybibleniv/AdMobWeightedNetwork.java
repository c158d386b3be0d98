/*
 * Weighted selector entry whose createInterstitial returns a new AdMobInterstitialHelper for a
 * fixed ad unit id on every call.
 */
package com.braladex.fullholybibleniv;

final class AdMobWeightedNetwork extends WeightedNetwork {

	AdMobWeightedNetwork(int weight, String name) {
		super(weight, name);
	}

	@Override
	final InterstitialHelperBase createInterstitial() {
		AdMobInterstitialHelper interstitial = new AdMobInterstitialHelper("ca-app-pub-0000000000000000/0000000000");
		return interstitial;
	}
}
