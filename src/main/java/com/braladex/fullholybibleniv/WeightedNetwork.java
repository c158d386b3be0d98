/*
 * Pairs a name and a selection weight, where a negative weight means an automatic share, with an
 * interstitial factory.
 */
package com.braladex.fullholybibleniv;

abstract class WeightedNetwork {
	final int weight;
	final String name;

	public WeightedNetwork(int weight, String name) {
		this.weight = weight;
		this.name = name;
	}

	abstract InterstitialHelperBase createInterstitial();
}
