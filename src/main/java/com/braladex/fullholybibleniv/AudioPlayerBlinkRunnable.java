package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Blink step for the current-time view, used to show paused playback.
 */
final class AudioPlayerBlinkRunnable implements Runnable {

	final Audio85708 activity;

	AudioPlayerBlinkRunnable(Audio85708 activity) {
		this.activity = activity;
	}

	// Toggles the time view's visibility on each run
	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			// The blinkOn flag records that the view is hidden, so the next run shows it again.
			if (activity.blinkOn) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
