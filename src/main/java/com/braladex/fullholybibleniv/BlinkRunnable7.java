package com.braladex.fullholybibleniv;

/** Blink animation for loading indicator. */
final class BlinkRunnable7 implements Runnable {

	final Audio85733 activity;
	BlinkRunnable7(Audio85733 act) { activity = act;}

	public final void run() {
		// Each run shows or hides the indicator (0 visible, 4 invisible) and flips the flag for
		// next time. It does not reschedule itself.
		if (activity.loadingIndicator != null) {
			if (activity.showIndicatorNext) {
				activity.loadingIndicator.setVisibility(0);
			} else {
				activity.loadingIndicator.setVisibility(4);
			}
			activity.showIndicatorNext = !activity.showIndicatorNext;
		}
	}
}
