package com.braladex.fullholybibleniv;

final class BlinkRunnable21 implements Runnable {

	BlinkRunnable21(Audio85713 context) {
		activity = context;
	}

	/**
	 * Each run flips the view between VISIBLE (0) and INVISIBLE (4); rescheduling happens
	 * elsewhere.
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

	private final Audio85713 activity;
}
