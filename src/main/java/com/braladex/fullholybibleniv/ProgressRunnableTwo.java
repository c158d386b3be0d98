/*
 * Copies the player position into the seek bar and the current-time label of Audio85714, then
 * posts seekBarUpdater again after 1000 ms while playback continues.
 */
package com.braladex.fullholybibleniv;

final class ProgressRunnableTwo implements Runnable {

	ProgressRunnableTwo(Audio85714 context) {
		activity = context;
	}

	public final void run() {
	if (activity.audioService != null) {
		if (activity.seekBar != null) {
			int position = activity.audioService.getCurrentPosition();

			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(Audio85714.formatPosition(position));
			}
			else {
				// With position -1, the bar still gets -1 and the label reads 0:00.
				activity.seekBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}
			if (activity.audioService.isPlaying()) {
				// Once playback stops or pauses, no post is made, so the loop ends until something
				// posts it again.
				activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
			}
		}
	}
	}

	private final Audio85714 activity;
}
