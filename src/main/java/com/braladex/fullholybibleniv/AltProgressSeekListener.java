/*
 * Handles drags on the Audio85726 seek bar. A user move seeks the bound audio service, but only
 * when that service is playing this screen's playlist. The time label follows the thumb either
 * way.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85726 player;
    
    AltProgressSeekListener(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes made in code, such as ProgressUpdater2's setProgress calls, arrive with fromUser
        // false and are ignored, so they never seek the service back.
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTimeText(Audio85726.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
