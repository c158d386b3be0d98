/*
 * Runnable that copies the service's playback position into the seek bar and time label, then
 * reposts progressUpdater after 1000 ms while audio is playing, so polling ends once playback
 * stops.
 */
package com.braladex.fullholybibleniv;

final class Audio85684ProgressUpdateTask implements Runnable {
    private final Audio85684 activity;

    Audio85684ProgressUpdateTask(Audio85684 activity) { this.activity = activity; }

    @Override
    public final void run() {
        if (activity.audioService == null) return;

        if (activity.seekBar != null) {
            final int pos = activity.audioService.getCurrentPosition();
            // A position of -1 shows 0:00 in the label, while the bar still receives -1.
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
};
