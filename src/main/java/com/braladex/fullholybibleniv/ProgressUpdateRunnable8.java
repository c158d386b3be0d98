/*
 * Copies the service's playback position into the seek bar and time label. It reposts itself on
 * the seek bar every 1000 ms while the service is playing, so once playback stops the loop ends
 * and must be posted again.
 */
package com.braladex.fullholybibleniv;

/**
 * Updates the seek bar and current time, repeating while playing.
 * 
 */
final class ProgressUpdateRunnable8 implements Runnable {
  final Audio85679 audio;

  ProgressUpdateRunnable8(final Audio85679 audio) {
    this.audio = audio;
  }

  public final void run() {
    if (this.audio.audioService != null) {
      if (this.audio.seekBar != null) {
        final int currentTime = this.audio.audioService.getCurrentPosition();
        // A position of -1 is still passed to the seek bar, but the label shows 0:00.
        if (currentTime != -1) {
          this.audio.seekBar.setProgress(currentTime);
          this.audio.setCurrentTime(TimeFormatter.format(currentTime));
        } else {
          this.audio.seekBar.setProgress(currentTime);
          this.audio.setCurrentTime("0:00");
        }

        if (this.audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
        }
      }
    }
  }
}
