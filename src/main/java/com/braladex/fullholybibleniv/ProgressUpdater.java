/*
 * Copies the service's playback position into Audio85725's seek bar and time label. It reposts
 * itself every second while the service is playing, so the loop ends on its own once playback
 * stops.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdater implements Runnable {
    final Audio85725 player;
    
    ProgressUpdater(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                final int position = this.player.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // The next tick posts whatever progressUpdater holds, not necessarily this
                    // instance.
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
                }
            }
        }
    }
}
