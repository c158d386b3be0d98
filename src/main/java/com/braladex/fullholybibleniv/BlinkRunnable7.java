package com.braladex.fullholybibleniv;

/** Blink animation for loading indicator. */
final class BlinkRunnable7 implements Runnable {

	final Audio85733 activity;
	BlinkRunnable7(Audio85733 act) { activity = act;}

	public final void run() {
		// Each run shows or hides the current time (0 visible, 4 invisible) and flips the flag for
		// next time. It does not reschedule itself.
		if (activity.mCurrentTime != null) {
			if (activity.blinkOn) {
				activity.mCurrentTime.setVisibility(0);
			} else {
				activity.mCurrentTime.setVisibility(4);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
