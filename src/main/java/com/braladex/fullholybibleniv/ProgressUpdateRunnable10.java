/*
 * Polls the audio service for the playback position, updates the seek bar and time label, and
 * re-posts the screen's progressUpdater every second while playback continues.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable10
implements Runnable {
    final Audio85686 audio;

    ProgressUpdateRunnable10(Audio85686 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent("0:00");
                }
                // Polling stops as soon as playback is not running, so the updater must be posted
                // again to resume.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
