/*
 * Picks one interstitial helper by weighted random choice among WeightedNetwork entries.
 * selectInterstitial builds a fresh list on every call, holding one AdMob entry with adMobWeight.
 * A single entry is used directly without drawing a random number. With more entries, negative
 * weights become an automatic share of 100 / count, totalWeight sums all weights, and the running
 * total is walked until it passes the roll. The chosen helper is marked active.
 */
package com.braladex.fullholybibleniv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class AdNetworkSelector {

	private static int slot1 = -1;
	private static int slot2 = -1;

	private static int slot3 = -1;

	// AdMob weight
	private static int adMobWeight = -1;

	private static int slot5 = -1;
	private static int slot6 = -1;
	private static int slot7 = -1;
	private static int slot8 = -1;
	private static int slot9 = -1;
	private static int slot10 = -1;
	private static int slot11 = -1;

	private static int slot12 = -1;

	private static Random random = new Random();

	static void reset() {}

	/**
	 * A null list gives 0. Negative weights count as automaticWeight, matching the scan in
	 * selectInterstitial.
	 */
	private static int totalWeight(List<WeightedNetwork> weightedNetworks, int automaticWeight) {
		int total = 0;
		if (weightedNetworks != null) {
			Iterator iterator = weightedNetworks.iterator();
			while(iterator.hasNext()) {
				WeightedNetwork network = (WeightedNetwork)iterator.next();
				if (network.weight < 0) {
					total += automaticWeight;
				} else {
					total += network.weight;
				}
			}
		}

		return total;
	}


	public static InterstitialHelperBase selectInterstitial() {
		InterstitialHelperBase helper = null;
		List<WeightedNetwork> weightedNetworks = new ArrayList<>();
		weightedNetworks.add(new AdMobWeightedNetwork(adMobWeight, "AdMob"));
		if (weightedNetworks.size() > 1) {
			int automaticWeight = 100 / weightedNetworks.size();
			// Example: weights -1 and 30 give automatic 50 and a total of 80, so rolls 0..49 pick
			// the first entry and 50..79 the second. The total must be positive, because nextInt
			// throws for 0 or less.
			int randomValue = random.nextInt(totalWeight(weightedNetworks, automaticWeight));
			int cumulative = 0;
			Iterator iterator = weightedNetworks.iterator();

			while(iterator.hasNext()) {
				WeightedNetwork network = (WeightedNetwork)iterator.next();
				// -1 == automatic weight
				if (network.weight < 0) {
					cumulative += automaticWeight;
				} else {
					cumulative += network.weight;
				}

				if (randomValue < cumulative) {
					helper = network.createInterstitial();
					break;
				}
			}
		} else if (weightedNetworks.size() == 1) {
			// only one network, run this, don't even create a structure for the random
			WeightedNetwork network = weightedNetworks.get(0);
			helper = network.createInterstitial();
		}

		if (helper != null) helper.active = true;

		return helper;
	}

}
