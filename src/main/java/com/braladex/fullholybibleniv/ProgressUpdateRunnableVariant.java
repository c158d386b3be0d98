/*
 * Refreshes the seek bar and current time text of the Audio85702 activity from the audio service's
 * position. It then reposts progressUpdater after 1000 ms while the service reports playing. Once
 * playback stops, no further update is posted.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnableVariant implements Runnable {
    final Audio85702 audio;

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                }
                else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Without a repost, the progress display freezes until something posts the updater
                // again.
                if(audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }

    ProgressUpdateRunnableVariant(Audio85702 activity) {
        super();
        audio = activity;
    }
}
