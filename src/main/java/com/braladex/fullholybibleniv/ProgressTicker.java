/*
 * Updates the seek bar and the current-time text from the service's position. While the service is
 * playing it reposts seekBarUpdateTask one second later, so the ticking stops by itself once
 * playback ends. Without a service or a seek bar it does nothing.
 */
package com.braladex.fullholybibleniv;

final class ProgressTicker
implements Runnable {
    final Audio85696 audio;
    ProgressTicker(Audio85696 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 instead of being formatted.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdateTask, 1000L);
                }
            }
        }
    }
}
