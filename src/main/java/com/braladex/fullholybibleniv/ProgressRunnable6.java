/*
 * Copies the player position into the seek bar and time label of Audio85713, then posts itself
 * again after 1000 ms while playback continues.
 */
package com.braladex.fullholybibleniv;

final class ProgressRunnable6 implements Runnable {

	ProgressRunnable6(Audio85713 context) {
		activity = context;
	}

	public final void run() {
	if (activity.audioService != null) {
		if (activity.seekBar != null) {
			int position = activity.audioService.getCurrentPosition();

			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
			else {
				// A position of -1 is still passed to setProgress, while the label shows 0:00.
				activity.seekBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}
			if (activity.audioService.isPlaying()) {
				// Posting only while playing ends the loop on pause or stop, so it needs a new
				// post to start again.
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
			}
		}
	}
	}

	private final Audio85713 activity;
}
