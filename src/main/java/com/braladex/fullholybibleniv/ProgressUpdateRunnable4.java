/*
 * One tick of the progress display: reads the service position into the seek bar and time label,
 * then reposts itself a second later while playing.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio85736 audio;

    ProgressUpdateRunnable4(Audio85736 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio85736.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Once playback stops, or the service or seek bar is null, no repost happens and
                // the chain ends until progressTick is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressTick, 1000);
                    return;
                }
                return;
            }
        }
    }
}
