/*
 * Refreshes the seek bar and current-time text from the service's playback position. While
 * playing, it reposts the activity's progressUpdater on the seek bar one second later, so updates
 * repeat until playback stops or the service is gone.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateTask4 implements Runnable {
    ProgressUpdateTask4(final Audio85706 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // do active service check so this doesn't run after service is destroyed:
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }

    private final Audio85706 activity;
}
