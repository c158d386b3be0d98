package com.braladex.fullholybibleniv;

/**
 * The ads' share of the activity lifecycle that AdManager releases with the rest.
 */
final class AdLifecycle {
	/**
	 * Empty: this class has no state for AdManager to release.
	 */
	void clear() {}
}
