/*
 * Copies the player's current position into the seek bar and time label. While the player is
 * playing, it posts itself again on the seek bar after 1000 ms, so the loop stops once playback
 * stops.
 */
package com.braladex.fullholybibleniv;

/**
 * Updates the progress bar and elapsed time from the player and reschedules
 * itself every second while playing.
 */
final class ProgressUpdateRunnable5 implements Runnable {
    final Audio85739 activity;

    ProgressUpdateRunnable5(Audio85739 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a service or seek bar, the runnable neither updates nor reposts itself.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int upper = activity.audioService.getCurrentPosition();
            // A position of -1 is still written to the bar, but the label shows 0:00 instead of a
            // formatted time.
            if (upper != -1) {
                activity.seekBar.setProgress(upper);
                String label = Audio85739.formatTime(upper);
                activity.setCurrentTime(label);
            } else {
                activity.seekBar.setProgress(upper);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
            return;
        }

    }
}
