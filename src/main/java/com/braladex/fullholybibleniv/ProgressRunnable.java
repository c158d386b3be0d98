/*
 * Copies the player position into the Audio85728 seek bar and time label, then reposts itself
 * every 1000 ms while playing; once playback stops, no further update is posted.
 */
package com.braladex.fullholybibleniv;

final class ProgressRunnable implements Runnable {
	final Audio85728 activity;

	ProgressRunnable(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void run() {
		if (this.activity.mAudio != null) {
			if (this.activity.mSeekBar != null) {
				final int pos = this.activity.mAudio.getCurrentPosition();

				// A position of -1 is still passed to the seek bar, but the label shows 0:00.
				if (pos != -1) {
					this.activity.mSeekBar.setProgress(pos);
					this.activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
					this.activity.mSeekBar.setProgress(pos);
					this.activity.setCurrentTime("0:00");
				}

				// If we're still playing, schedule another update
				if (this.activity.mAudio.isPlaying()) {
					// This posts the activity's progressRunnable field, not necessarily this
					// instance.
					this.activity.mSeekBar.postDelayed(this.activity.progressRunnable, 1000);
				}

			}

		}

	}

}
