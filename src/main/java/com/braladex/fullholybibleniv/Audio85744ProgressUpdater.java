/*
 * A Runnable that copies the audio service's position into the seek bar and the current-time
 * label. While playback is playing, it posts itself again through the seek bar every 1000 ms. Once
 * playback is not playing, the loop ends until something posts it again.
 */
package com.braladex.fullholybibleniv;

final class Audio85744ProgressUpdater implements java.lang.Runnable {

    final Audio85744 player;

    Audio85744ProgressUpdater(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        if(this.player.audioService != null) {
            if(this.player.seekBar != null) {
                int position = this.player.audioService.getCurrentPosition();
                // A position of -1 means no track is loaded. The bar is still set to -1 and the
                // label shows 0:00.
                if(position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime("0:00");
                }

                if(this.player.audioService.isPlaying()) {
                    // It reposts player.progressUpdater rather than this, so that field must hold
                    // the runnable for the loop to continue.
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
                }
            }
        }
    }
}
