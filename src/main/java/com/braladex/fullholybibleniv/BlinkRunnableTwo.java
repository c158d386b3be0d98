/*
 * Makes the current-time view of an Audio85714 screen blink, using the screen's shared blinkOn
 * flag; nothing here posts it again.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {

	BlinkRunnableTwo(Audio85714 context) {
		activity = context;
	}

	/**
	 * Flips the view between VISIBLE and INVISIBLE on each run.
	 */
	public final void run() {
	if (activity.currentTimeView != null) {
		if (activity.blinkOn) {
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
		else {
			activity.currentTimeView.setVisibility(View.INVISIBLE);
		}
		// Flipping the flag after use makes the next run take the other branch, so true shows now
		// and hides next time.
		activity.blinkOn = !activity.blinkOn;
		}
	}

	private final Audio85714 activity;
}
