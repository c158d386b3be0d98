package com.braladex.fullholybibleniv;

/**
 * Runnable that updates the seek bar progress periodically during playback.
 */
final class ProgressRunnable3 implements Runnable {

	final Audio85733 activity;

	ProgressRunnable3(Audio85733 act) {
		activity = act;
	}

	public final void run() {
		if (activity.audioService == null) return;

		if (activity.seekBar != null) {
			int seekPosition = activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, while the time text is set to "0:00".
			if (seekPosition != -1) {
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeText(activity.formatPlaybackTime(seekPosition));
			} else {
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeText("0:00");
			}

			// Repeats once a second only while playing; a pause or stop ends the loop.
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
			}
		} else {
			// With no seek bar yet, controls are refreshed and nothing is scheduled.
			activity.refreshControls();
		}
	}
}
