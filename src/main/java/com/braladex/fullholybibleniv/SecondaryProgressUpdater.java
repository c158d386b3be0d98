/*
 * Updates Audio85689's seek bar and current time label from the audio service's position, and
 * posts progressUpdater again one second later while playback continues.
 */
package com.braladex.fullholybibleniv;

final class SecondaryProgressUpdater implements Runnable {
	final Audio85689 audio;

	SecondaryProgressUpdater(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int currentPosition = audio.audioService.getCurrentPosition();
				// A position of -1 is still passed to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if (currentPosition != -1) {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTime("0:00");
				}
				// Once the service stops playing, nothing is posted, and updates stop until
				// progressUpdater is posted again.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
