package com.braladex.fullholybibleniv;

/**
 * Refreshes the seek bar and time label once per second while playing.
 */
final class ProgressRunnable2 implements Runnable {
	final Audio85729 activity;

	ProgressRunnable2(final Audio85729 instance) {
		this.activity = instance;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {

				final int pos = this.activity.audioService.getCurrentPosition();

				// A position of -1 shows as 0:00 instead of being formatted as a time.
				if (pos != -1) {
					this.activity.seekBar.setProgress(pos);
					this.activity.setCurrentTime(Audio85729.secondsToTime(pos));
				} else {
					this.activity.seekBar.setProgress(pos);
					this.activity.setCurrentTime("0:00");
				}

				// If we're still playing, schedule another update
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
				}

			} else {
				this.activity.debug();
			}

		}

	}

}
