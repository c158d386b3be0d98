package com.braladex.fullholybibleniv;

/**
 * Runnable that updates the seek bar progress periodically during playback.
 */
final class ProgressUpdater3 implements Runnable {

	final Audio85732 activity;

	ProgressUpdater3(Audio85732 act) {
		activity = act;
	}

	public final void run() {
		if (activity.audioService == null) return;

		if (activity.seekBar != null) {
			int seekPosition = activity.audioService.getPosition();
			// A position of -1 is still sent to the seek bar, but the time text shows "0:00"
			// instead of formatting -1.
			if (seekPosition != -1) {
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeText(activity.formatPlaybackTime(seekPosition));
			} else {
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				// Re-posts itself once a second only while playing, so the updates stop by
				// themselves when playback pauses or ends.
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
			}
		} else {
			// With no seek bar yet, the controls are refreshed instead and no repeat is scheduled.
			activity.refreshControls();
		}
	}
}
