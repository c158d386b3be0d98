package com.braladex.fullholybibleniv;

import android.view.View;

/** Blink animation for loading indicator. */
final class BlinkRunnable7 implements Runnable {

	final Audio85733 activity;
	BlinkRunnable7(Audio85733 act) { activity = act;}

	public final void run() {
		// Each run shows or hides the current time and flips the flag for next time. It does not
		// reschedule itself.
		if (activity.mCurrentTime != null) {
			if (activity.blinkOn) {
				activity.mCurrentTime.setVisibility(View.VISIBLE);
			} else {
				activity.mCurrentTime.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
