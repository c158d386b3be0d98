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
	if (activity.timeCurrentView != null) {
		if (activity.blinkOn) {
			activity.timeCurrentView.setVisibility(0);
		}
		else {
			activity.timeCurrentView.setVisibility(4);
		}
		activity.blinkOn = !activity.blinkOn;
		}
	}

	private final Audio85713 activity;
}
