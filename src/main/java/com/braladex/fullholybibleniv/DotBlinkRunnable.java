package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Creates a blinking effect for the current time display
 * by alternating its visibility on each run.
 */
final class DotBlinkRunnable implements Runnable {

	/** Reference to activity for accessing the current time view */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	DotBlinkRunnable(Audio85695 activity) {
		// The activity holds both the view and the blinkOn toggle state.
		this.activity = activity;
	}

	/**
	 * Toggles the visibility of the current time view to create a blinking effect.
	 */
	@Override
	public final void run() {
		// Only execute if the time view exists
		if(activity.timeCurrentView != null) {
			// Each run applies the current flag and then flips it, so successive runs alternate
			// visible and invisible.
			if(activity.blinkOn)
				// When visible flag is true, show the time display
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				// When visible flag is false, hide the time display
				activity.timeCurrentView.setVisibility(View.INVISIBLE);

			// Toggle visibility state for next update
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
