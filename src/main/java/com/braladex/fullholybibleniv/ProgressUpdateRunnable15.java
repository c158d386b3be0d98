package com.braladex.fullholybibleniv;

// Playback progress ticker.
// Reads position from audio service and updates seek bar + time label.
final class ProgressUpdateRunnable15 implements Runnable {
	final Audio85704 audio;

	ProgressUpdateRunnable15(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.progressBar != null) {
				int position = audio.audioService.getCurrentPosition();
				// -1 means no position; the label then shows "0:00" while the bar still gets -1.
				if (position != -1) {
					audio.progressBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					audio.progressBar.setProgress(position);
					audio.setCurrentTimeText("0:00");
				}
				// Posts itself again only while isPlaying() holds, so the ticker stops on its own and must
				// be restarted when playback resumes.
				if (audio.audioService.isPlaying()) audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
			}
		}
	}
}
