package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable21 implements Runnable {

	BlinkRunnable21(Audio85713 context) {
		activity = context;
	}

	/**
	 * Each run flips the view between VISIBLE and INVISIBLE; rescheduling happens
	 * elsewhere.
	 */
	public final void run() {
	if (activity.timeCurrentView != null) {
		if (activity.blinkOn) {
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
		else {
			activity.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		activity.blinkOn = !activity.blinkOn;
		}
	}

	private final Audio85713 activity;
}
