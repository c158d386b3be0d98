/*
 * Copies the player's position into the seek bar and time text. While the player keeps playing, it
 * reposts the activity's progressRunnable with a 1000 ms delay, which keeps the updates running.
 */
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
		if (activity.mAudio == null) return;

		if (activity.mSeekBar != null) {
			int seekPosition = activity.mAudio.getCurrentPosition();
			// When the position is -1 the bar is still given -1, while the text reads 0:00.
			if (seekPosition != -1) {
				activity.mSeekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			} else {
				activity.mSeekBar.setProgress(seekPosition);
				activity.setCurrentTime("0:00");
			}

			if (activity.mAudio.isPlaying()) {
				activity.mSeekBar.postDelayed(activity.progressRunnable, 1000);
			}
		}
	}
}
