/*
 * Sets the seek bar and time text from the player's position. While playback continues, it posts
 * the activity's progressRunnable again one second later, so updates repeat until playback stops.
 */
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
		if (activity.mAudio == null) return;

		if (activity.mSeekBar != null) {
			int seekPosition = activity.mAudio.getCurrentPosition();
			// A position of -1 still goes to the bar as -1, and the text shows 0:00.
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
