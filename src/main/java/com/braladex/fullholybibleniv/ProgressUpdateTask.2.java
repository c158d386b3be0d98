package com.braladex.fullholybibleniv;

/**
 * Refreshes the seek bar and time label from the playing position, rescheduling itself once a
 * second while playback continues.
 */
final class ProgressUpdateTask implements Runnable {
    private final Audio85684 activity;

    ProgressUpdateTask(Audio85684 activity) { this.activity = activity; }

    @Override
    public final void run() {
        if (activity.audioService == null) return;

        if (activity.progressBar != null) {
            final int pos = activity.audioService.getPosition();
            // A position of -1 still goes to the bar, but the label falls back to "0:00".
            if (pos != -1) {
                activity.progressBar.setProgress(pos);
                activity.setTimeText(Audio85684.formatTime(pos));
            } else {
                activity.progressBar.setProgress(pos);
                activity.setTimeText("0:00");
            }
            // Stops rescheduling when playback is not running, so a paused or stopped track ends
            // the loop.
            if (activity.audioService.isPlaying()) {
                activity.progressBar.postDelayed(activity.progressUpdater, 1000);
            }
        } else {
            // With no progress bar there is nothing to update, so the controls are refreshed
            // instead.
            Audio85684.updateControls();
        }
    }
};
