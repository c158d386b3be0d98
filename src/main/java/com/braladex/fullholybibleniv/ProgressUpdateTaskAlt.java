package com.braladex.fullholybibleniv;

/**
 * Refreshes the seek bar and time label from the position, rescheduling itself once a second while
 * playback continues.
 */
final class ProgressUpdateTaskAlt implements Runnable {
    private final Audio85685 activity;

    ProgressUpdateTaskAlt(Audio85685 activity) { this.activity = activity; }

    @Override
    public final void run() {
        // With no audio service bound there is nothing to read, so the run does nothing.
        if (activity.audioService != null) {
            if (activity.progressBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label falls back to "0:00".
                if (pos != -1) {
                    activity.progressBar.setProgress(pos);
                    activity.setTimeText(Audio85685.formatTime(pos));
                } else {
                    activity.progressBar.setProgress(pos);
                    activity.setTimeText("0:00");
                }
                // Stops rescheduling when playback is not running, ending the loop.
                if (activity.audioService.isPlaying()) {
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                Audio85685.updateControls();
            }
        }
    }
};
