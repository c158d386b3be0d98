/*
 * Refreshes the Audio85678 seek bar and elapsed-time text from the service's playback position. It
 * reposts seekBarUpdater one second later only while the service reports playing, so the updates
 * stop when playback stops. Without a service or seek bar it does nothing.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio85678 activity;

    ProgressUpdateRunnable7(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the time text shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
