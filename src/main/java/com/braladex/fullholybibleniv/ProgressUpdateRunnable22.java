/*
 * Copies the service's position into the seek bar and the time label. It then posts the activity's
 * seekUpdater one second later, but only while the service is playing, so the loop ends once
 * playback stops.
 */
package com.braladex.fullholybibleniv;

class ProgressUpdateRunnable22 implements Runnable {
    
    private final Audio85742 activity;
    
    ProgressUpdateRunnable22(Audio85742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int position = activity.audioService.getCurrentPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 rather than a
            // formatted -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
