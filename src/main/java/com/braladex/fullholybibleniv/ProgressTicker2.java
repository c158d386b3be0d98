/*
 * Updates the seek bar and the current-time text from the service's position. While the service is
 * playing it reposts seekBarUpdater one second later, so updates stop when playback stops. It does
 * nothing without a service or a seek bar.
 */
package com.braladex.fullholybibleniv;

final class ProgressTicker2
implements Runnable {
    final Audio85697 audio;
    ProgressTicker2(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 instead of going through formatPosition.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio85697.formatPosition(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
                }
            }
        }
    }
}
