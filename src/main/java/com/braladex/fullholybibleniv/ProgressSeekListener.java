/*
 * Handles drags on the Audio85725 seek bar. A user move seeks the bound service only while that
 * service plays this screen's playlist. The time label updates either way, formatted by
 * TimeFormatter.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85725 player;
    
    ProgressSeekListener(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic changes, such as ProgressUpdater's setProgress calls, have fromUser false
        // and are skipped, so they never seek back.
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
