/*
 * Copies the audio service's playback position into the seek bar and time text of Audio85708.
 * While playback continues, it reposts the activity's progressUpdater one second later, so
 * repeated runs form a polling loop that ends once playback stops.
 */
package com.braladex.fullholybibleniv;

final class AudioPlayerProgressRunnable implements Runnable {

	final Audio85708 activity;

	AudioPlayerProgressRunnable(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Until both the service and the seek bar exist, nothing is shown and nothing is
		// rescheduled.
		if (activity.audioService == null) {
			return;
		}
		if (activity.seekBar == null) {
			return;
		}
		int position = activity.audioService.getCurrentPosition();
		// A position of -1 shows the text 0:00 instead of a formatted time.
		if (position != -1) {
			activity.seekBar.setProgress(position);
			activity.setCurrentTimeText(TimeFormatter.format(position));
		} else {
			activity.seekBar.setProgress(position);
			activity.setCurrentTimeText("0:00");
		}
		// Runs again every second while playing
		if (activity.audioService.isPlaying()) {
			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
		}
	}
}
