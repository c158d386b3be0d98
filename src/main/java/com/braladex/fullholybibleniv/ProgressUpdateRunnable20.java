/*
 * Updates the seek bar and current-time label from the playback position, then, while playing,
 * schedules audio.progressUpdater again after one second. With no service or seek bar nothing
 * happens and nothing is rescheduled.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable20
implements Runnable {
    final Audio85718 audio;

    ProgressUpdateRunnable20(Audio85718 audio) {
        this.audio = audio;
    }

    public final void run() {
        String time;
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    time = TimeFormatter.format(position);
                    this.audio.setTimeCurrent(time);
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent("0:00");
                }
                boolean playing = this.audio.audioService.isPlaying();
                if (playing) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
