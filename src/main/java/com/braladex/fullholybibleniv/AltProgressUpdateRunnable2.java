package com.braladex.fullholybibleniv;

final class AltProgressUpdateRunnable2 implements Runnable {
	final Audio85705 audio;

	AltProgressUpdateRunnable2(Audio85705 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.progressBar != null) {
				int progress = audio.audioService.getCurrentPosition();
				// -1 means no position; the label then shows "0:00" while the bar still gets -1.
				if (progress != -1) {
					audio.progressBar.setProgress(progress);
					audio.setCurrentTimeText(TimeFormatter.format(progress));
				} else {
					audio.progressBar.setProgress(progress);
					audio.setCurrentTimeText("0:00");
				}
				// Posts itself again only while isPlaying() holds, so the ticker stops on its own and must
				// be restarted when playback resumes.
				if (audio.audioService.isPlaying()) audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
			}
		}
	}
}
