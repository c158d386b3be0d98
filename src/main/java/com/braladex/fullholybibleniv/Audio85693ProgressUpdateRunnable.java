/*
 * One polling step that copies the service position into the seek bar and the current-time label,
 * then reposts positionUpdater after 1000 ms while the service is playing; a missing service ends
 * the loop.
 */
package com.braladex.fullholybibleniv;

final class Audio85693ProgressUpdateRunnable implements Runnable {

	private final Audio85693 audio;

	Audio85693ProgressUpdateRunnable(Audio85693 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.audioService == null) return;

		// Without a seek bar there is nothing to draw, and no repost happens.
		if (audio.seekBar == null) {
			return;
		}

		int currentPosition = audio.audioService.getCurrentPosition();
		
		// A position of -1 shows 0:00 instead of a formatted value, while the bar still gets -1.
		if (currentPosition != -1) {
			audio.seekBar.setProgress(currentPosition);
			audio.setCurrentTime(TimeFormatter.format(currentPosition));
		} else {
			audio.seekBar.setProgress(currentPosition);
			audio.setCurrentTime("0:00");
		}
		
		if (audio.audioService.isPlaying()) {
			audio.seekBar.postDelayed(audio.positionUpdater, 1000);
		}
	}
}
