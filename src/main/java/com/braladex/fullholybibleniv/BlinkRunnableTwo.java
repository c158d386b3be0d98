package com.braladex.fullholybibleniv;

final class BlinkRunnableTwo implements Runnable {

	BlinkRunnableTwo(Audio85714 context) {
		activity = context;
	}

	/**
	 * Flips the view between VISIBLE (0) and INVISIBLE (4) on each run.
	 */
	public final void run() {
	if (activity.blinkView != null) {
		if (activity.blinkVisible) {
			activity.blinkView.setVisibility(0);
		}
		else {
			activity.blinkView.setVisibility(4);
		}
		activity.blinkVisible = !activity.blinkVisible;
		}
	}

	private final Audio85714 activity;
}
