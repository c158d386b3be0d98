/*
 * Refreshes the seek bar and current time label from the audio service's position, then reposts
 * the activity's seekUpdater after 1000 ms while the service reports playing. Once playback stops,
 * no further update is posted.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio85701 audio;

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                }
                else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // Without a repost, the progress display freezes until something posts the updater
                // again.
                if(audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }

    ProgressUpdateRunnable13(Audio85701 activity) {
        super();
        audio = activity;
    }
}
