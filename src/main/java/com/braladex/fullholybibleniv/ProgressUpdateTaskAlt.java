/*
 * Runnable that moves the seek bar and time label to the service's playback position. While the
 * service is playing, it posts the activity's progressUpdater again after 1000 ms, so updates stop
 * once playback stops.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateTaskAlt implements Runnable {
    private final Audio85685 activity;

    ProgressUpdateTaskAlt(Audio85685 activity) { this.activity = activity; }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }
};
