/*
 * Updates the seek bar and the elapsed-time label from the audio service's position. It reposts
 * itself every second for as long as playback continues.
 */
package com.braladex.fullholybibleniv;

/**
 * Runnable to update progress bar during playback
 */
final class ProgressUpdateRunnable implements Runnable {

    final Audio85720 audio;

    ProgressUpdateRunnable(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // The service reports -1 when no position is known; the bar is still set to it,
                // but the label shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // The chain stops once playback is paused or stopped, so it must be posted again
                // from outside to resume updates.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
