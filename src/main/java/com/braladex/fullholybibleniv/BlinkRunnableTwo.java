package com.braladex.fullholybibleniv;

final class BlinkRunnableTwo implements Runnable {

	BlinkRunnableTwo(Audio85714 context) {
		activity = context;
	}

	/**
	 * Flips the view between VISIBLE (0) and INVISIBLE (4) on each run.
	 */
	public final void run() {
	if (activity.currentTimeView != null) {
		if (activity.blinkOn) {
			activity.currentTimeView.setVisibility(0);
		}
		else {
			activity.currentTimeView.setVisibility(4);
		}
		activity.blinkOn = !activity.blinkOn;
		}
	}

	private final Audio85714 activity;
}
