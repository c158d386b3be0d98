/*
 * Moves the seek bar and the current time label to the audio service's position, and schedules
 * activity.seekBarUpdater again after 1000 ms while playback continues.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable18 implements Runnable {
    final Audio85715 activity;

    ProgressUpdateRunnable18(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void run() {
        // Without a service or a seek bar nothing is updated and nothing is rescheduled.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio85715.formatPosition(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // When playback is paused or stopped no new update is posted, so the loop ends
                // until the updater is posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
