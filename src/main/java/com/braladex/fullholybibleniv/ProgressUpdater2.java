/*
 * Copies the service's playback position into Audio85726's seek bar and time label. It schedules
 * another run one second later while the service is playing, so updates stop once playback does.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdater2 implements Runnable {
    final Audio85726 player;
    
    ProgressUpdater2(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                final int position = this.player.audioService.getCurrentPosition();
                // A position of -1 reaches the bar as is, while the label falls back to 0:00.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTimeText(Audio85726.formatTime(position));
                }
                else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTimeText("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // The repost uses the player's seekUpdater field, so the next tick runs
                    // whatever that field currently holds.
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000L);
                }
            }
        }
    }
}
