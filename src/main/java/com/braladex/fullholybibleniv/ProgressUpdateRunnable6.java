/*
 * Copies the service's playback position to the seek bar and time label of an Audio85740 screen.
 * While the service is playing, it posts the screen's positionUpdater again after 1000 ms, so the
 * refresh stops once playback stops.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio85740 audio;

    ProgressUpdateRunnable6(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar == null) {
            return;
        }
        int position = audio.audioService.getCurrentPosition();
        // A position of -1 is still passed to setProgress, but the label shows 0:00 instead of a
        // formatted time.
        if (position != -1) {
            audio.seekBar.setProgress(position);
            audio.setCurrentTime(TimeFormatter.format(position));

        } else {
            audio.seekBar.setProgress(position);
            audio.setCurrentTime("0:00");
        }
        if (audio.audioService.isPlaying()) {
            audio.seekBar.postDelayed(audio.positionUpdater, 1000);
            return;
        }
    }
}
